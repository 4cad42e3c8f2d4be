/*
 * Loses a race by running its time out, then restarts it with key '0'. It loses again and leaves
 * with the right soft key, checking that the menu has dropped the race and that Start builds a new
 * GameScreen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class LoseTest {
    /** Runs the stage's time out; the race's own thread also writes timeLeft, so it is set until seen. */
    private static void timeOut() {
        Harness.await(() -> {
            GameScreen.timeLeft = -1;
            return GameScreen.gameOver;
        });
    }

    @Test
    public void keyZeroRestartsALostRaceAndRightSoftKeyReturnsToAWorkingMenu() {
        MenuCanvas menu = Harness.launch();
        GameScreen race = Harness.race();
        timeOut();
        // Key '0' clears gameOver and starts the countdown again with lives reset to 12.
        Harness.press('0');
        assertFalse(GameScreen.gameOver);
        Harness.await(() -> (Boolean) Harness.get(race, "raceStarted"));
        assertEquals(12, GameScreen.lives);

        timeOut();
        Harness.press(Harness.RIGHT_SOFT);
        Harness.await(() -> Harness.current() == menu);
        // Leaving a lost race clears raceInProgress, so the next Start creates a different
        // GameScreen.
        assertFalse((Boolean) Harness.get(MenuCanvas.class, "raceInProgress"));
        Harness.paint(menu);
        assertNotSame(race, Harness.race());
    }
}
