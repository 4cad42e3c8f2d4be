/*
 * Wraps one record store, opened and created if absent under the given name, and offers byte-array
 * helpers for storing ints and strings. Each access method checks that the store opened and
 * swallows record-store errors, reporting them through its return value: getRecordCount() gives -2
 * when no store is open and -1 on error, readRecord() gives null and addRecord() gives 0.
 * encodeInt() fills the four header bytes, and the string helpers place two big-endian bytes per
 * character after them.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

final class SaveStore {
    private RecordStore store;
    private String storeName;

    public SaveStore(String storeName) {
        try {
            this.storeName = storeName;
            this.store = RecordStore.openRecordStore(this.storeName, true);
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        }
    }

    public final int getRecordCount() {
        int n = 0;

        try {
            if (this.store != null) {
                n = this.store.getNumRecords();
            } else {
                n = -2;
            }
        } catch (RecordStoreException e) {
            n = -1;
        }

        return n;
    }

    public final byte[] readRecord(int n) {
        byte[] recordData = null;

        try {
            if (this.store != null) {
                recordData = this.store.getRecord(n);
            }
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        }

        return recordData;
    }

    public final void writeRecord(int n, byte[] writeBuffer, int offset, int length) {
        try {
            if (this.store != null) {
                this.store.setRecord(n, writeBuffer, 0, length);
            }
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        }

    }

    public final int addRecord(byte[] array, int n, int n2) {
        int n3 = 0;

        try {
            if (this.store != null) {
                n3 = this.store.addRecord(array, 0, n2);
            }
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        }

        return n3;
    }

    public static void encodeInt(int n, byte[] array, int offset) {
        array[0] = (byte) (n >> 24);
        array[1] = (byte) (n >> 16 & 255);
        array[2] = (byte) (n >> 8 & 255);
        array[3] = (byte) n;
    }

    // characters are stored as big-endian pairs after the 4-byte header
    public static String decodeString(byte[] array, int offset, int n) {
        // n is a byte count: n = 4 reads bytes 4 to 7 and yields two characters, and an odd n
        // drops its last byte.
        char[] value = new char[n / 2];

        for (int i = 0; i < value.length; ++i) {
            value[i] = (char) ((char) ((char) (255 & array[i * 2 + 4 + 0]) << 8) | (char) (255
                    & array[i * 2 + 4 + 1]));
        }

        return new String(value);
    }

    public static int encodeString(String string, byte[] array, int offset) {
        // Null or empty strings write nothing and report 0 bytes.
        if (string == null || string.length() < 1) {
            return 0;
        } else {
            int n = 0;

            // For "AB", bytes 4 to 7 become 0, 65, 0, 66 and 4 is returned, so the array must hold
            // 4 + 2 × length bytes.
            for (int i = 0; i < string.length(); ++i) {
                byte b = (byte) (string.charAt(i) >> 8 & 255);
                byte b2 = (byte) string.charAt(i);
                array[i * 2 + 4 + 0] = b;
                array[i * 2 + 4 + 1] = b2;
                n += 2;
            }

            return n;
        }
    }
}
