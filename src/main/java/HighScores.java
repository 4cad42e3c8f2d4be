/**
 * Keeps a ten-entry score table in a `SaveStore` named "SkateBoard", with records 1 to 10 held in
 * rank order. Each record is a 4-byte big-endian score followed by an encoded name. The
 * constructor tops the store up to ten records and then loads them. `checkScore` opens a
 * `ScoreEntryBox` for a score that beats the last entry; otherwise it sets
 * `GameController.lastEntry` and state 11. `insertScore` ranks a new entry and rewrites every
 * record.
 */
public final class HighScores
{
    private String tableName;
    private String[] names;
    private int[] scores;
    private SaveStore store;
    private int count;
    public GameController manager;
    
    public HighScores(final GameController m) {
        this.manager = m;
        this.tableName = "SkateBoard";
        this.names = new String[10];
        this.scores = new int[10];
        for (int idx = 0; idx < 10; ++idx) {
            this.scores[idx] = 0;
            this.names[idx] = null;
        }
        // A negative count leaves every name null and every score 0, in a table of ten.
        this.store = new SaveStore(this.tableName);
        this.count = this.store.getRecordCount();
        if (this.count < 0) {
            this.count = 10;
            return;
        }
        // A store with, say, 3 records gets 7 placeholders added, because `resetRecords` starts
        // from the current count.
        if (this.count < 10) {
            this.resetRecords();
        }
        this.count = 10;
        for (int idx = 0; idx < this.count; ++idx) {
            final byte[] record = this.store.readRecord(idx + 1);
            // The 4 bytes are joined big-endian, and masking each with 0xFF stops sign extension:
            // bytes 0, 0, 1, 0 give 256.
            this.scores[idx] = ((0xFF & record[0]) << 24 | (0xFF & record[1]) << 16 | (0xFF & record[2]) << 8 | (0xFF & record[3]));
            this.names[idx] = SaveStore.decodeString(record, 4, record.length - 4);
        }
    }
    
    public final int getScore(final int record) {
        return this.scores[record];
    }
    
    public final String getName(final int record) {
        return this.names[record];
    }
    
    public final boolean checkScore(final int score) {
        // Only a score strictly above the tenth entry qualifies, so a tie with the lowest score is
        // rejected.
        if (score > this.scores[this.count - 1]) {
            final ScoreEntryBox se = new ScoreEntryBox(this, score);
            this.manager.showScreen(se);
            return true;
        }
        GameController.lastEntry = 101;
        this.manager.changeState(11);
        return false;
    }
    
    /**
     * The new entry overwrites the last slot and then swaps upward only while it is strictly
     * greater, so an older equal score stays above it. For example, with 50, 40, 30, … a new 45
     * rises to index 1 and 1 is returned. The returned place is 0-based.
     */
    protected final int insertScore(final String nm, final int score) {
        int place = this.count - 1;
        this.scores[this.count - 1] = score;
        this.names[this.count - 1] = nm;
        for (int pos = this.count - 1; pos > 0 && this.scores[pos] > this.scores[pos - 1]; --pos) {
            int tmp = this.scores[pos];
            this.scores[pos] = this.scores[pos - 1];
            this.scores[pos - 1] = tmp;
            String tmpName = this.names[pos];
            this.names[pos] = this.names[pos - 1];
            this.names[pos - 1] = tmpName;
            place = pos - 1;
        }
        // One 100-byte buffer is reused; each write stores only the 4 score bytes plus the encoded
        // name length.
        final byte[] dataBuffer = new byte[100];
        for (int i = 0; i < this.count; ++i) {
            SaveStore.encodeInt(this.scores[i], dataBuffer, 0);
            final int size = 4 + SaveStore.encodeString(this.names[i], dataBuffer, 4);
            this.store.writeRecord(i + 1, dataBuffer, 0, size);
        }
        return place;
    }
    
    /**
     * Each placeholder has score 0 and the name " ", written once per missing record from `count`
     * up to 10.
     */
    private void resetRecords() {
        byte[] buffer = new byte[100];
        SaveStore.encodeInt(0, buffer, 0);
        int offset = 4 + SaveStore.encodeString(" ", buffer, 4);
        for (int i = this.count; i < 10; ++i) {
            this.store.addRecord(buffer, 0, offset);
        }
    }
}
