/*
 * Writes a best score and a five-entry score table into the "ScreenFactory" store. It saves a
 * score through state 9 and checks both where that score lands and that a fresh controller loads
 * the same values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameControllerTest {
    /**
     * Packs each int into four bytes with the most significant byte first, the layout the store's
     * records are compared against.
     */
    private static byte[] bigEndian(int... values) {
        byte[] bytes = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            bytes[i * 4] = (byte) (values[i] >> 24);
            bytes[i * 4 + 1] = (byte) (values[i] >> 16);
            bytes[i * 4 + 2] = (byte) (values[i] >> 8);
            bytes[i * 4 + 3] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void savedScoreIsInsertedIntoTheTableWhichANewControllerReadsBack() throws Exception {
        Harness.launch();
        RecordStore store = RecordStore.openRecordStore("ScreenFactory", false);
        // Record 1 holds the single best score. Record 2 holds five scores in descending order.
        store.setRecord(1, bigEndian(0x8180), 0, 4);
        store.setRecord(2, bigEndian(90, 70, 50, 30, 10), 0, 20);

        // Saving 60 puts it between 70 and 50 and pushes 10 off the end. Record 1 is left as it
        // was.
        GameController.score = 60;
        new ScreenFactory(KarTing.midlet).changeState(9);
        store = RecordStore.openRecordStore("ScreenFactory", false);
        assertArrayEquals(bigEndian(0x8180), store.getRecord(1));
        assertArrayEquals(bigEndian(90, 70, 60, 50, 30), store.getRecord(2));

        // Constructing a controller reads both records back into bestScore and highScores.
        GameController reread = new ScreenFactory(KarTing.midlet);
        assertEquals(0x8180, Harness.get(reread, "bestScore"));
        assertArrayEquals(new int[] {90, 70, 60, 50, 30}, (int[]) Harness.get(reread, "highScores"));
    }
}
