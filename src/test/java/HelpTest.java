/*
 * Opens Help with one left move and fire, which is screen state 5. The right soft key turns
 * subState from page 0 to page 1, painting each page, and the left soft key returns to state 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest {
    @Test
    public void rightSoftKeyTurnsThePageAndLeftSoftKeyGoesBack() {
        MenuCanvas menu = Harness.launch();
        Harness.menuKey(Harness.LEFT);
        Harness.menuKey(Harness.FIRE);
        assertEquals(5, MenuCanvas.screenState);
        assertEquals(0, Harness.get(menu, "subState"));
        Harness.paint(menu);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(1, Harness.get(menu, "subState"));
        Harness.paint(menu);
        Harness.press(Harness.LEFT_SOFT);
        assertEquals(0, MenuCanvas.screenState);
    }
}
