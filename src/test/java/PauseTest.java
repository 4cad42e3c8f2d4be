import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    /**
     * Pauses a race with the right soft key and checks that the menu offers it on index 1. Fire
     * returns to the same race and its timer keeps running. Pausing again and choosing Start
     * restarts that same GameScreen from its countdown.
     */
    @Test
    public void pauseOffersContinueWhichResumesAndStartBeginsANewRace() {
        MenuCanvas menu = Harness.launch();
        GameScreen race = Harness.race();
        Harness.press(Harness.RIGHT_SOFT);
        Harness.await(() -> Harness.current() == menu);
        Harness.paint(menu);
        // While a race is paused, raceInProgress is true and the menu sits on index 1.
        assertTrue((Boolean) Harness.get(MenuCanvas.class, "raceInProgress"));
        assertEquals(1, Harness.get(MenuCanvas.class, "menuIndex"));

        int timeLeft = GameScreen.timeLeft;
        // The timer must be seen falling below its paused value, which shows the race resumed
        // rather than stayed frozen.
        Harness.menuKey(Harness.FIRE);
        Harness.await(() -> Harness.current() == race);
        assertEquals(4, GameController.state);
        Harness.await(() -> GameScreen.timeLeft < timeLeft);

        Harness.press(Harness.RIGHT_SOFT);
        Harness.await(() -> Harness.current() == menu);
        // One right move from index 1 reaches Start. Three presses of fire then pass the menu,
        // track grid and kart grid.
        Harness.menuKey(Harness.RIGHT);
        Harness.menuKey(Harness.FIRE);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        // A new start is state 3, and raceStarted stays false until the countdown ends.
        assertEquals(3, GameController.state);
        assertFalse((Boolean) Harness.get(race, "raceStarted"));
        Harness.await(() -> Harness.current() == race && (Boolean) Harness.get(race, "raceStarted"));
    }
}
