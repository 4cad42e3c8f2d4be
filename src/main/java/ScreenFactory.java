import javax.microedition.midlet.MIDlet;

/**
 * Builds each screen for the controller's states. The "Options" store is opened at construction;
 * only its record count is read.
 */
public final class ScreenFactory extends GameController {

    public ScreenFactory(MIDlet midlet) {
        super(midlet);
        this.midlet = midlet;
        SaveStore saveStore = new SaveStore("Options");
        saveStore.getRecordCount();
    }

    public final AnimationCanvas createPlayScreen() {
        return new SplashScreen(null, false, this);
    }

    public final AnimationCanvas createRetryScreen() {
        return new SplashScreen("/gameover.png", true, this);
    }

    public final MenuCanvas createRootScreen() {
        return new MenuCanvas(this);
    }

    public final AnimationCanvas createOverScreen() {
        return new HighScoreScreen("/high.png", "High Score", this);
    }

    public final AnimationCanvas createIntroScreen() {
        return new HighScoreScreen("/high.png", "High Score", lastEntry, this);
    }

    public final AnimationCanvas createInfoScreen() {
        return new GameScreen(this);
    }
}
