/*
 * Turns the sound on in Options, sets a score and chooses Quit. It then checks that the music
 * stopped, that the MIDlet ended and what the "ScreenFactory" store holds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import org.junit.Test;

public class QuitTest {
    @Test
    public void quitStopsTheMusicSavesTheScoresAndEndsTheMidlet() throws Exception {
        Harness.launch();
        Harness.menuKey(Harness.LEFT);
        Harness.menuKey(Harness.LEFT);
        Harness.menuKey(Harness.FIRE);
        // In Options, left and a save start the music, which the quit must then stop.
        Harness.press(Harness.LEFT);
        Harness.press(Harness.RIGHT_SOFT);
        Player music = MenuCanvas.musicPlayer;
        assertEquals(Player.STARTED, music.getState());
        Harness.press(Harness.LEFT_SOFT);

        // A score of 300 is set before quitting so that the saved table shows it.
        GameController.score = 300;
        for (int i = 0; i < 3; i++) {
            Harness.menuKey(Harness.RIGHT);
        }
        Harness.menuKey(Harness.FIRE);
        assertEquals(9, GameController.state);
        assertNotEquals(Player.STARTED, music.getState());
        // The emulator has moved on from the ended MIDlet to its launcher.
        assertNotSame(KarTing.midlet, MIDletBridge.getCurrentMIDlet());

        RecordStore store = RecordStore.openRecordStore("ScreenFactory", false);
        // Record 1 reads as the big-endian int 1.
        assertArrayEquals(new byte[] {0, 0, 0, 1}, store.getRecord(1));
        byte[] table = store.getRecord(2);
        // The first saved score is 300, which is 0x012C, so its bytes are 0, 0, 1, 44.
        assertArrayEquals(new byte[] {0, 0, 1, 44}, new byte[] {table[0], table[1], table[2], table[3]});
    }
}
