import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class HighScoreTableTest {
    @Test
    public void stateSevenShowsTheTenEntryTableAndRightSoftKeyReturns() {
        MenuCanvas menu = Harness.launch();
        // The track grid's frame is moved to the second track and left with the left soft key.
        Harness.menuKey(Harness.FIRE);
        // The frame position is static, so it outlives the grid being left.
        Object firstTrack = Harness.get(MenuCanvas.class, "trackFrameX");
        Harness.press(Harness.RIGHT);
        // The grid is left with the frame still on the second track.
        Harness.press(Harness.LEFT_SOFT);
        // Three steps left from Start reach High scores.
        for (int i = 0; i < 3; i++) {
            Harness.menuKey(Harness.LEFT);
        }
        Harness.menuKey(Harness.FIRE);
        Harness.await(() -> Harness.current() instanceof HighScoreScreen);
        assertEquals(7, GameController.state);
        // Ten records are seeded before the table is shown.
        assertEquals(10, new SaveStore("SkateBoard").getRecordCount());
        String[] rows = (String[]) Harness.get(Harness.current(), "menuItems");
        assertEquals(" 1.  ", rows[0]);
        assertEquals("10.  ", rows[9]);
        Harness.paint(Harness.current());
        // Without its title image the table draws its title text instead.
        Harness.set(Harness.current(), "title", null);
        Harness.paint(Harness.current());
        Harness.press(Harness.RIGHT_SOFT);
        Harness.await(() -> Harness.current() == menu);
        assertEquals(2, GameController.state);
        // Back on the menu, the grid's frame is on the first track with its counters.
        for (int i = 0; i < 3; i++) {
            // Three steps right lead back to Start.
            Harness.menuKey(Harness.RIGHT);
        }
        Harness.menuKey(Harness.FIRE);
        // Reopening the grid resets the frame to the first track, column 0.
        assertEquals(firstTrack, Harness.get(MenuCanvas.class, "trackFrameX"));
        assertEquals(0, MenuCanvas.trackColumn);
    }
}
