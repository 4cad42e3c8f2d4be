/*
 * Changes difficulty and sound on the Options screen and checks the saved bytes. It then checks
 * that the music keeps playing and that the next race takes the saved difficulty.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class OptionsTest {
    /**
     * Only the first three bytes of record 1 are compared: the third test's pattern suggests
     * difficulty is byte 1.
     */
    private static byte[] savedOptions() {
        byte[] record = new SaveStore("Options").readRecord(1);
        return new byte[] {record[0], record[1], record[2]};
    }

    @Test
    public void savedDifficultyAndSoundReachTheStoreTheMusicAndTheNextRace() {
        Harness.launch();
        Harness.menuKey(Harness.LEFT);
        Harness.menuKey(Harness.LEFT);
        Harness.menuKey(Harness.FIRE);
        assertEquals(6, MenuCanvas.screenState);
        // Up, then two rights, then the right soft key saves {0, 2, 1}.
        Harness.press(Harness.UP);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.RIGHT_SOFT);
        assertArrayEquals(new byte[] {0, 2, 1}, savedOptions());
        // Down and a second save set the third byte to 0, and the music is still playing.
        Harness.press(Harness.DOWN);
        Harness.press(Harness.RIGHT_SOFT);
        assertArrayEquals(new byte[] {0, 2, 0}, savedOptions());
        assertEquals(Player.STARTED, MenuCanvas.musicPlayer.getState());

        // The left soft key leaves Options, and two right moves reach Start, so the race uses
        // difficulty 2 and begins at level 4.
        Harness.press(Harness.LEFT_SOFT);
        Harness.menuKey(Harness.RIGHT);
        Harness.menuKey(Harness.RIGHT);
        Harness.race();
        assertEquals(2, GameScreen.difficulty);
        assertEquals(4, GameScreen.level);
    }
}
