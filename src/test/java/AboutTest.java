/*
 * Opens About through the menu with two right moves and fire, which is screen state 8. It then
 * scrolls the text panel past both ends and checks that the right soft key returns to state 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest {
    @Test
    public void upAndDownScrollWithinTheTextAndRightSoftKeyGoesBack() {
        MenuCanvas menu = Harness.launch();
        Harness.menuKey(Harness.RIGHT);
        Harness.menuKey(Harness.RIGHT);
        Harness.menuKey(Harness.FIRE);
        assertEquals(8, MenuCanvas.screenState);
        PagedText text = (PagedText) Harness.get(menu, "textPanel");
        // One press more than there are lines shows that firstLine stops at the last line and does
        // not run past it.
        for (int i = 0; i <= text.lines.size(); i++) {
            Harness.press(Harness.DOWN);
        }
        assertEquals(text.lines.size() - 1, text.firstLine);
        Harness.paint(menu);
        for (int i = 0; i <= text.lines.size(); i++) {
            Harness.press(Harness.UP);
        }
        assertEquals(0, text.firstLine);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(0, MenuCanvas.screenState);
    }
}
