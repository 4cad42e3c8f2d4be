import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class LoseTest {
    @Test
    public void keyZeroRestartsALostRaceAndRightSoftKeyReturnsToAWorkingMenu() {
        MenuCanvas menu = Harness.launch();
        GameScreen race = Harness.race();
        GameScreen.timeLeft = -1;
        Harness.await(() -> GameScreen.gameOver);
        Harness.press('0');
        assertFalse(GameScreen.gameOver);
        Harness.await(() -> (Boolean) Harness.get(race, "raceStarted"));
        assertEquals(12, GameScreen.lives);

        GameScreen.timeLeft = -1;
        Harness.await(() -> GameScreen.gameOver);
        Harness.press(Harness.RIGHT_SOFT);
        Harness.await(() -> Harness.current() == menu);
        assertFalse((Boolean) Harness.get(MenuCanvas.class, "activeVal"));
        Harness.paint(menu);
        assertNotSame(race, Harness.race());
    }
}
