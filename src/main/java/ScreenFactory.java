/*
 * Builds each game screen on demand as a new object tied to this controller, so no screen object
 * is reused between visits. The splash and game-over screens share SplashScreen and differ in
 * their background image and in exitOnDone.
 */
import javax.microedition.midlet.MIDlet;

public final class ScreenFactory extends GameController {

    public ScreenFactory(MIDlet midlet) {
        super(midlet);
        this.midlet = midlet;
        // Opens the Options store and queries its record count before any screen is built.
        SaveStore saveStore = new SaveStore("Options");
        saveStore.getRecordCount();
    }

    public final AnimationCanvas createSplashScreen() {
        return new SplashScreen(null, false, this);
    }

    public final AnimationCanvas createGameOverScreen() {
        return new SplashScreen("/gameover.png", true, this);
    }

    public final MenuCanvas createRootScreen() {
        return new MenuCanvas(this);
    }

    public final AnimationCanvas createScoreScreen() {
        return new HighScoreScreen("/high.png", "High Score", this);
    }

    public final AnimationCanvas createNewScoreScreen() {
        return new HighScoreScreen("/high.png", "High Score", lastEntry, this);
    }

    public final AnimationCanvas createGameScreen() {
        return new GameScreen(this);
    }
}
