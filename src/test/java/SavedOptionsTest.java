/*
 * Builds a second MenuCanvas beside the running one. It checks that the new menu loads the saved
 * options record into pendingOptions, that the music is playing, and that the kart grid's frame
 * starts fresh instead of keeping the first menu's position.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The emulator's store does not outlive a second start, so a second menu stands for a relaunch. */
public class SavedOptionsTest {
    @BeforeClass
    public static void launch() {
        Harness.launch();
    }

    @Test
    public void aRelaunchedMenuShowsTheSavedOptionsAndPlaysTheMusic() {
        SaveStore store = new SaveStore("Options");
        // Record 1 of "Options" holds 0,2,0, which the new menu's constructor is expected to read
        // into pendingOptions.
        store.writeRecord(1, new byte[] {0, 2, 0}, 0, 3);
        MenuCanvas relaunched = new MenuCanvas(Harness.controller());
        assertArrayEquals(new int[] {0, 2, 0}, (int[]) Harness.get(relaunched, "pendingOptions"));
        assertEquals(Player.STARTED, MenuCanvas.musicPlayer.getState());
        // Building the menu leaves the count at 1, so loading the options adds no record.
        assertEquals(1, store.getRecordCount());
    }

    @Test
    public void aRelaunchedMenuStartsTheKartGridOnItsFirstCell() {
        // Moves the running menu onto its kart grid and one cell right, so there is a moved frame
        // that the new menu could wrongly inherit.
        Harness.menuKey(Harness.FIRE);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.RIGHT);
        MenuCanvas relaunched = new MenuCanvas(Harness.controller());
        // Two FIRE presses bring the new menu to its kart grid.
        Harness.call(relaunched, "keyPressed", Harness.FIRE);
        Harness.call(relaunched, "keyPressed", Harness.FIRE);
        int firstCell = (Integer) Harness.get(relaunched, "kartFrameX");
        Harness.call(relaunched, "keyPressed", Harness.RIGHT);
        // One RIGHT moves the frame 85 pixels from where the new grid started.
        assertEquals(firstCell + 85, Harness.get(relaunched, "kartFrameX"));
    }
}
