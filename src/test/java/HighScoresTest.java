/*
 * Tests the name-and-score table stored in "SkateBoard" against the running game's controller. It
 * checks the seeding of blank rows, where inserts land, and which screen a final score opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoresTest {
    @BeforeClass
    public static void launch() {
        Harness.launch();
    }

    @Test
    public void tenBlankRecordsAreSeededAndScoresInsertInOrderWithTiesBelow() {
        HighScores table = new HighScores(Harness.controller());
        // A new table with no saved rows seeds ten, each with name " " and score 0.
        assertEquals(10, new SaveStore("SkateBoard").getRecordCount());
        assertEquals(" ", table.getName(9));
        assertEquals(0, table.getScore(0));

        // insertScore returns the row it used. B's 70 goes to row 0 above A's 50, and C's 50 ties
        // A and so goes below it, in row 2.
        assertEquals(0, table.insertScore("A", 50));
        assertEquals(0, table.insertScore("B", 70));
        assertEquals(2, table.insertScore("C", 50));
        // A second table reads the same order back from the store.
        HighScores reread = new HighScores(Harness.controller());
        String[] names = {"B", "A", "C", " "};
        int[] scores = {70, 50, 50, 0};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], reread.getName(i));
            assertEquals(scores[i], reread.getScore(i));
        }
    }

    @Test
    public void onlyAScoreAboveTheLowestOpensTheNameBox() {
        HighScores table = new HighScores(Harness.controller());
        int lowest = table.getScore(9);
        // A score equal to the lowest does not qualify. checkScore returns false, sets lastEntry
        // to 101 and state to 11, and shows the score table.
        assertFalse(table.checkScore(lowest));
        assertEquals(101, GameController.lastEntry);
        assertEquals(11, GameController.state);
        Harness.await(() -> Harness.current() instanceof HighScoreScreen);

        // One point more opens the name entry box.
        assertTrue(table.checkScore(lowest + 1));
        Harness.await(() -> Harness.current() instanceof ScoreEntryBox);
    }
}
