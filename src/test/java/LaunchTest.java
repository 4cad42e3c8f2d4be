import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LaunchTest {
    @Test
    public void splashPlaysThenMainMenuShowsWithItsMusicPlayer() {
        // start rather than launch, so the splash can be seen before the menu.
        Harness.start();
        Harness.await(() -> Harness.current() instanceof SplashScreen);
        Harness.await(() -> Harness.current() instanceof MenuCanvas);
        // The splash ran its three frames (logo, loading bar, end) before handing over.
        assertEquals(3, SplashScreen.frameCounter);
        assertEquals(2, GameController.state);
        assertNotNull(MenuCanvas.musicPlayer);
    }
}
