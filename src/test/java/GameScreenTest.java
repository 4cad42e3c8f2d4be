/*
 * Runs GameScreen.update directly with chosen elapsed times to check the countdown, the
 * stage-clear step and the time-out. Level, timeLeft and the caps are static, so each screen built
 * here carries on from the state the previous one left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameScreenTest {
    @BeforeClass
    public static void normalDifficulty() {
        Harness.device();
        // The options record stores difficulty in its second byte, as OptionsTest also shows, so
        // here it is 1.
        new SaveStore("Options").addRecord(new byte[] {0, 1, 0, 0, 0}, 0, 5);
    }

    /** A new race whose ten loading frames have run. */
    private static GameScreen loaded() {
        GameScreen screen = new GameScreen(null);
        for (int i = 0; i < 10; i++) {
            screen.update(0);
        }
        return screen;
    }

    private static GameScreen started() {
        GameScreen screen = loaded();
        // 4001 ms after loading is enough to run the whole countdown.
        screen.update(4001);
        return screen;
    }

    @Test
    public void theCountdownShowsThreeTwoOneThenStartsTheStageTimer() {
        GameScreen screen = loaded();
        // 1500 ms shows 3, and each further 1000 ms shows 2 and then 1. Another 600 ms starts the
        // race.
        int[] elapsed = {1500, 1000, 1000};
        for (int i = 0; i < 3; i++) {
            screen.update(elapsed[i]);
            assertEquals(3 - i, Harness.get(screen, "countdown"));
            assertFalse((Boolean) Harness.get(screen, "raceStarted"));
        }
        screen.update(600);
        assertTrue((Boolean) Harness.get(screen, "raceStarted"));
        // The timer starts at 56000, which is 60000 less 2 * 2000.
        assertEquals(60000 - 2 * 2000, GameScreen.timeLeft);
    }

    @Test
    public void aClearedStageGrowsTheCapsAndResetsTheTimer() {
        // Each started race advances the shared static level, so the second one reaches level 2.
        started();
        GameScreen screen = started();
        assertEquals(2, GameScreen.level);
        GameScreen.level = 3;
        GameScreen.stageCleared = true;
        screen.update(10);
        assertFalse(GameScreen.stageCleared);
        assertFalse(GameScreen.gameOver);
        // From level 3 the caps become 6, 7, 5, 5 and 10, and the timer resets to 52500, which is
        // 60000 less 3 * 2500.
        assertEquals(3 + 3, GameScreen.powerAddCap);
        assertEquals(4 + 3, GameScreen.timeAddCap);
        assertEquals(2 + 3, GameScreen.autoPilotCap);
        assertEquals(2 + 3, GameScreen.lifeDownCap);
        assertEquals(10, GameScreen.powerDownCap);
        assertEquals(60000 - 3 * 2500, GameScreen.timeLeft);

        // Clearing the stage once level reaches targetCount wins the game and ends it.
        GameScreen.level = GameScreen.targetCount;
        GameScreen.stageCleared = true;
        screen.update(10);
        assertTrue(GameScreen.gameWon);
        assertTrue(GameScreen.gameOver);
    }

    @Test
    public void runningOutOfTimeEndsTheGameUnwon() {
        GameScreen screen = started();
        // Five ms left minus 10 ms elapsed goes below zero, which ends the game without a win.
        GameScreen.timeLeft = 5;
        screen.update(10);
        assertTrue(GameScreen.gameOver);
        assertFalse(GameScreen.gameWon);
    }
}
