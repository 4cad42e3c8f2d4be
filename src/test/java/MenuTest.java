import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    private static int menuPos() {
        return (Integer) Harness.get(MenuCanvas.class, "menuPos");
    }

    private static int menuIndex() {
        return (Integer) Harness.get(MenuCanvas.class, "menuIndex");
    }

    @Test
    public void leftAndRightSlideThroughTheSixEntriesAndWrapAround() {
        MenuCanvas menu = Harness.launch();
        // A loaded banner is drawn whole at the top centre, above the menu's clipped entries.
        int[] banner = new int[16 * 16];
        Arrays.fill(banner, 0xFF123456);
        KarTing.banner = new NamedImage("banner", Image.createRGBImage(banner, 16, 16, false));
        Image screen = Image.createImage(DisplayConstants.screenWidth, DisplayConstants.screenHeight);
        Harness.call(menu, "paint", screen.getGraphics());
        KarTing.banner = null;
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, DisplayConstants.screenWidth / 2, 8, 1, 1);
        assertEquals(0xFF123456, pixel[0]);
        // With no banner loaded, a key the menu does not use leaves the game running.
        Harness.press('1');
        // The current MIDlet is still KarTing, so the game did not end.
        assertSame(KarTing.midlet, MIDletBridge.getCurrentMIDlet());
        // Left walks Start, Help, Options, High scores, About, Quit (images 1a, 3a..7a) and wraps.
        int[] images = {2, 3, 4, 5, 6, 0};
        for (int i = 0; i < 6; i++) {
            Harness.menuKey(Harness.LEFT);
            assertEquals(images[i], menuPos());
            // The index wraps modulo 6 back to Start.
            assertEquals((i + 1) % 6, menuIndex());
        }
        // Right walks back from Start to Quit, then About.
        Harness.menuKey(Harness.RIGHT);
        assertEquals(6, menuPos());
        assertEquals(5, menuIndex());
        Harness.menuKey(Harness.RIGHT);
        assertEquals(5, menuPos());
        Harness.menuKey(Harness.FIRE);
        assertEquals(8, MenuCanvas.screenState);
    }
}
