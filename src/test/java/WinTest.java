/*
 * Forces a win and follows it to the end. The last stage is marked cleared with a score of 42,
 * then the test moves through the name box and the high score table back to the same menu.
 * GameController.state is checked on each screen, and a freshly built HighScores confirms that the
 * name and score were stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class WinTest {
    @Test
    public void clearingTheLastStageLeadsThroughTheNameBoxToTheTableAndMenu() {
        MenuCanvas menu = Harness.launch();
        Harness.race();
        GameScreen.score = 42;
        // Setting level to targetCount with stageCleared makes the next check see the final stage
        // as done.
        GameScreen.level = GameScreen.targetCount;
        GameScreen.stageCleared = true;
        Harness.await(() -> GameScreen.gameWon);
        Harness.press(Harness.RIGHT_SOFT);
        Harness.await(() -> Harness.current() instanceof ScoreEntryBox);
        assertEquals(14, GameController.state);

        ScoreEntryBox box = (ScoreEntryBox) Harness.current();
        box.setString("Ace");
        // Runs the box's OK command directly, as a press of OK would.
        box.commandAction((Command) Harness.get(box, "okCommand"), box);
        Harness.await(() -> Harness.current() instanceof HighScoreScreen);
        assertEquals(11, GameController.state);
        // lastEntry 0 means the new score took the table's first row.
        assertEquals(0, GameController.lastEntry);
        HighScores table = new HighScores(Harness.controller());
        assertEquals("Ace", table.getName(0));
        assertEquals(42, table.getScore(0));
        Harness.paint(Harness.current());

        Harness.press(Harness.RIGHT_SOFT);
        Harness.await(() -> Harness.current() == menu);
        assertEquals(12, GameController.state);
        // After the return to the menu, the race-in-progress flag is cleared.
        assertFalse((Boolean) Harness.get(MenuCanvas.class, "raceInProgress"));
        Harness.paint(menu);
    }
}
