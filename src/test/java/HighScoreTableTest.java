import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class HighScoreTableTest {
    @Test
    public void stateSevenShowsTheTenEntryTableAndRightSoftKeyReturns() {
        MenuCanvas menu = Harness.launch();
        for (int i = 0; i < 3; i++) {
            Harness.menuKey(Harness.LEFT);
        }
        Harness.menuKey(Harness.FIRE);
        Harness.await(() -> Harness.current() instanceof HighScoreScreen);
        assertEquals(7, GameController.state);
        assertEquals(10, new SaveStore("SkateBoard").getRecordCount());
        String[] rows = (String[]) Harness.get(Harness.current(), "menuItems");
        assertEquals(" 1.  ", rows[0]);
        assertEquals("10.  ", rows[9]);
        Harness.paint(Harness.current());
        Harness.press(Harness.RIGHT_SOFT);
        Harness.await(() -> Harness.current() == menu);
        assertEquals(2, GameController.state);
    }
}
