/*
 * Runs a full-screen animation loop on its own thread until `stopped` becomes true, then calls
 * `onExit` on that same thread. Each pass measures the milliseconds since the last pass, passes
 * that delta to the `update` hook and then requests a repaint; a pass with `paused` set does
 * neither. The constructor copies the screen size into the shared `DisplayConstants` fields, so
 * other classes can read that size once a canvas exists. When `GameController.state` is 2 the loop
 * runs at a steady pace; in any other state it paces a splash sequence through
 * `SplashScreen.frameCounter` and `SplashScreen.gameOver`.
 */
import javax.microedition.lcdui.Canvas;

public abstract class AnimationCanvas extends Canvas implements Runnable
{
    protected int width;
    protected int halfWidth;
    protected int height;
    protected boolean paused;
    protected boolean stopped;
    
    public AnimationCanvas() {
        // Full-screen mode is switched on before the width and height are read, so the stored
        // sizes describe the full-screen drawing area.
        this.setFullScreenMode(true);
        DisplayConstants.screenWidth = this.getWidth();
        DisplayConstants.screenHeight = this.getHeight();
        this.paused = false;
        this.stopped = false;
        this.width = DisplayConstants.screenWidth;
        this.halfWidth = this.width / 2;
        this.height = DisplayConstants.screenHeight;
    }
    
    /**
     * This only clears `paused`, and nothing in this class sets it to true, so subclasses decide
     * when to pause.
     */
    public final void resume() {
        this.paused = false;
    }
    
    /**
     * The loop calls this once per pass with the milliseconds elapsed since the previous pass; by
     * default it does nothing.
     */
    protected void update(final long deltaTime) {
    }
    
    protected void onExit() {
    }
    
    public void reset() {
    }
    
    public void showNotify() {
        System.gc();
    }
    
    public void hideNotify() {
        System.gc();
    }
    
    public void run() {
        long lastTime = System.currentTimeMillis();
        while (!this.stopped) {
            final long time = System.currentTimeMillis();
            // On the first pass `lastTime` was taken just before, so the delta is close to 0.
            final long deltaTime = time - lastTime;
            lastTime = time;
            // A paused frame in state 2 still sleeps 10 ms, so the loop doesn't spin the processor
            // while idle.
            if (GameController.state == 2) {
                if (!this.paused) {
                    this.update(deltaTime);
                    this.repaint();
                }
                try {
                    Thread.sleep(10L);
                }
                catch (InterruptedException ex) {}
            }
            else {
                // An interrupt only ends the current pass; the loop keeps running until `stopped`
                // is set.
                try {
                    if (!this.paused) {
                        // `frameCounter` values 1, 2 and 3 each hold the thread for one second
                        // before the update. Value 3 also sets `gameOver`, which skips these
                        // delays on later passes. Because of the pause, the next delta includes
                        // that second.
                        if (!SplashScreen.gameOver) {
                            switch (SplashScreen.frameCounter) {
                                case 1: {
                                    Thread.sleep(1000L);
                                    break;
                                }
                                case 2: {
                                    Thread.sleep(1000L);
                                    break;
                                }
                                case 3: {
                                    Thread.sleep(1000L);
                                    SplashScreen.gameOver = true;
                                    break;
                                }
                            }
                        }
                        this.update(deltaTime);
                        this.repaint();
                    }
                    // `wait` must be called while holding the monitor, hence the `synchronized`
                    // block; the 1 ms timeout keeps the pause short.
                    synchronized (this) {
                        this.wait(1L);
                    }
                    continue;
                }
                catch (InterruptedException ex) {}
            }
        }
        // This runs only after the loop sees `stopped` set, for example from a key handler.
        this.onExit();
    }
}
