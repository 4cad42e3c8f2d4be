/*
 * Entry point of the MIDlet. The constructor stores itself in the static `midlet`, creates a
 * `ScreenFactory` as the controller and sets the start state. `startApp` starts the controller.
 * `destroyApp` releases it and resets the splash and menu statics, so a new launch starts from the
 * beginning.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class KarTing extends MIDlet
{
    private GameController screen;
    public static StringBuffer log = new StringBuffer();
    public static NamedImage banner = null;
    public static MIDlet midlet;
    
    public KarTing()
    {
        KarTing.midlet = this;
        Display.getDisplay(this);
        this.screen = new ScreenFactory(this);
        // The launch plays the intro splash, which hands over to the menu (state 2).
        GameController.state = 1;
    }
    
    protected void startApp() {
        if (this.screen != null) {
            this.screen.start();
        }
    }
    
    protected void pauseApp()
    {
    }
    
    protected void destroyApp(final boolean unconditional) {
        this.screen.release();
        this.screen = null;
        SplashScreen.frameCounter = 0;
        SplashScreen.gameOver = false;
        MenuCanvas.musicPlayer = null;
    }
}
