/*
 * Checks SaveStore's packing helpers and its records. Ints become four big-endian bytes at an
 * offset, and strings become two bytes per char. Records written through one instance are seen by
 * a new instance opened under the same name.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveStoreTest {
    @BeforeClass
    public static void device() {
        Harness.device();
    }

    @Test
    public void intsArePackedBigEndianAtTheStart() {
        byte[] buffer = new byte[8];
        // 258 is 0x0102, so offset 4 gets 0,0,1,2 and the first four bytes stay zero.
        SaveStore.encodeInt(258, buffer, 4);
        assertArrayEquals(new byte[] {0, 0, 1, 2, 0, 0, 0, 0}, buffer);
        // -2 in two's complement is 0xFFFFFFFE, which packs as -1,-1,-1,-2.
        SaveStore.encodeInt(-2, buffer, 0);
        assertArrayEquals(new byte[] {-1, -1, -1, -2}, new byte[] {buffer[0], buffer[1], buffer[2], buffer[3]});
    }

    @Test
    public void stringsArePackedAsCharPairsAfterTheHeader() {
        byte[] buffer = new byte[10];
        // Three chars take six bytes, high byte first: 'a' becomes 0,'a' and 0xdd becomes
        // 0,(byte)0xdd.
        assertEquals(6, SaveStore.encodeString("a\u00ddz", buffer, 4));
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 'a', 0, (byte) 0xdd, 0, 'z'}, buffer);
        assertEquals("a\u00ddz", SaveStore.decodeString(buffer, 4, 6));
        // Five bytes hold only two whole pairs, so the odd trailing byte is dropped.
        assertEquals("a\u00dd", SaveStore.decodeString(buffer, 4, 5));
        assertEquals(0, SaveStore.encodeString("", buffer, 4));
        assertEquals(0, SaveStore.encodeString(null, buffer, 4));
    }

    @Test
    public void recordsRoundTripThroughTheStore() {
        SaveStore store = new SaveStore("Round");
        assertEquals(0, store.getRecordCount());
        assertEquals(1, store.addRecord(new byte[] {1, 2, 3}, 0, 3));
        // Only the first 2 of the 4 bytes are written, and reading returns exactly those 2.
        store.writeRecord(1, new byte[] {7, 8, 9, 10}, 0, 2);
        assertArrayEquals(new byte[] {7, 8}, store.readRecord(1));
        // A fresh instance with the same name still counts the record, so the data lives in the
        // store rather than in the object.
        assertEquals(1, new SaveStore("Round").getRecordCount());
        assertNull(store.readRecord(5));
    }
}
