import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class SavedOptionsTest {
    /** The emulator's store does not outlive a second start, so a second menu stands for a relaunch. */
    @Test
    public void aRelaunchedMenuShowsTheSavedOptionsAndPlaysTheMusic() {
        Harness.launch();
        SaveStore store = new SaveStore("Options");
        store.writeRecord(1, new byte[] {0, 2, 0}, 0, 3);
        MenuCanvas relaunched = new MenuCanvas(Harness.controller());
        assertArrayEquals(new int[] {0, 2, 0}, (int[]) Harness.get(relaunched, "pendingOptions"));
        assertEquals(Player.STARTED, MenuCanvas.musicPlayer.getState());
        assertEquals(1, store.getRecordCount());
    }
}
