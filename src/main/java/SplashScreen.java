/*
 * Runs both the start-up splash, which paints a logo and then a loading bar, and a game-over
 * picture with a blinking prompt that shows while the static gameOver flag is set. update counts
 * down two-second phases and advances animFrames. paint draws by step or by the gameOver flag, and
 * keyPressed ends the game-over screen once its phase has run out. onExit frees the images and
 * then quits or switches state.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashScreen extends AnimationCanvas {
    private long timer;
    private boolean exitOnDone;
    private long phasesLeft;
    private Image backgroundImage;
    private Image logoImage;
    public static boolean gameOver;
    public static int frameCounter = 0;
    private int step;
    private int animFrames;
    private int loadCounter;
    private boolean active;
    private GameController controller;

    public SplashScreen(String str, boolean exitOnDone, GameController gameController) {
        // phasesLeft counts two-second periods: two for the splash, which has no background, and
        // one for game-over. If an image fails to load, it stays 0.
        this.timer = 2000L;
        gameOver = false;
        this.controller = gameController;
        this.phasesLeft = 0L;
        this.exitOnDone = exitOnDone;
        this.step = 0;
        this.animFrames = 0;
        try {
            this.logoImage = Image.createImage("/logo.png");
            if (str != null) {
                this.backgroundImage = Image.createImage(str);
                this.phasesLeft = 1L;
            } else {
                this.phasesLeft = 2L;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.active = true;
    }

    protected final void update(long elapsed) {
        // When phasesLeft reaches zero, the return skips the animFrames increment for that tick
        // only; later ticks restart the countdown and keep taking phasesLeft below zero.
        if (gameOver || this.active) {
            this.timer -= elapsed;
            if (this.timer <= 0) {
                this.timer = 2000L;
                this.phasesLeft -= 1L;
                if (this.phasesLeft <= 0) {
                    return;
                }
            }
        }
        this.animFrames++;
    }

    protected final void paint(Graphics graphics) {
        graphics.setFont(DisplayConstants.smallFont);
        if (this.stopped || !this.active) {
            return;
        }
        if (gameOver) {
            if (this.backgroundImage == null) {
                this.stopped = true;
                return;
            } else {
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                // The prompt appears after 50 animation frames and swaps colour every 40 frames: 0
                // to 39 of each 80 use the first colour. Its y keeps a fixed distance from the
                // bottom, giving 170 on a 208-pixel screen.
                if (this.animFrames >= 50) {
                    // blink the prompt
                    if (this.animFrames % 80 <= 39) {
                        graphics.setColor(15730887);
                        graphics.drawString("Click AnyKey Continue...", this.width / 2, 170 + (DisplayConstants.screenHeight - 208), 17);
                        return;
                    } else {
                        graphics.setColor(15397385);
                        graphics.drawString("Click AnyKey Continue...", this.width / 2, 170 + (DisplayConstants.screenHeight - 208), 17);
                        return;
                    }
                }
                return;
            }
        }
        // Step 0 paints the logo once and step 1 leaves it up for one more paint. Step 2 redraws
        // the loading screen with the bar growing by 20 per paint, so five paints take it from 0
        // to 100. Steps from 3 on draw nothing.
        switch (this.step) {
            case 0:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight);
                graphics.drawImage(this.logoImage, DisplayConstants.screenWidth >> 1, DisplayConstants.screenHeight >> 1, 3);
                this.step++;
                frameCounter++;
                return;
            case 1:
                this.step++;
                frameCounter++;
                return;
            case 2:
                if (this.loadCounter < 100) {
                    this.loadCounter += 2 * 10;
                    graphics.setClip(0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight);
                    graphics.setColor(0, 34, 104);
                    graphics.fillRect(0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight);
                    graphics.setColor(0, 120, 40);
                    for (int lineX = 0; lineX < DisplayConstants.screenWidth; lineX += 5) {
                        graphics.drawLine(lineX, 0, lineX, DisplayConstants.screenHeight);
                    }
                    for (int lineY = 0; lineY < DisplayConstants.screenHeight; lineY += 5) {
                        graphics.drawLine(0, lineY, DisplayConstants.screenWidth, lineY);
                    }
                    graphics.setColor(16777215);
                    graphics.drawString(DisplayConstants.playerName, DisplayConstants.screenWidth / 2, (DisplayConstants.screenHeight / 2) - 33, 17);
                    graphics.drawString("Reading, Please Wait...", DisplayConstants.screenWidth / 2, (DisplayConstants.screenHeight / 2) - 15, 17);
                    graphics.setColor(16777215);
                    // The outline is 101 wide and the fill starts one pixel inside it, so a full
                    // width of 100 fits inside.
                    graphics.drawRect(((DisplayConstants.screenWidth / 2) - 50) + 1, (DisplayConstants.screenHeight / 2) + 10 + 1, 101, 5);
                    graphics.setColor(16711680);
                    graphics.fillRect(((DisplayConstants.screenWidth / 2) - 50) + 2, (DisplayConstants.screenHeight / 2) + 10 + 2, this.loadCounter, 4);
                }
                if (this.loadCounter >= 100) {
                    this.step++;
                    frameCounter++;
                    return;
                }
                return;
            default:
                return;
        }
    }

    protected final void keyPressed(int keyCode) {
        // A key ends the screen only after the game-over phase has expired; the splash has no
        // background image, so keys never end it.
        if (this.phasesLeft < 1 && this.backgroundImage != null) {
            this.stopped = true;
        }
    }

    /**
     * Images are released before leaving. The game-over screen quits; the others switch to state 2.
     */
    protected final void onExit() {
        this.logoImage = null;
        this.backgroundImage = null;
        System.gc();
        if (this.exitOnDone) {
            this.controller.exit();
        } else {
            this.controller.changeState(2);
        }
    }
}
