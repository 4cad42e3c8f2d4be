/*
 * Shows the saved ten-entry high-score table on an `AnimationCanvas`. Construction loads the names
 * from `HighScores` and prefixes each with its rank. `paint` draws the background, the title
 * (image or text fallback), six ranked rows with their scores, and a button image. The soft key -7
 * drops the images and data, stops the animation loop and asks the `GameController` for state 2,
 * or for state 12 when a highlight index was given.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class HighScoreScreen extends AnimationCanvas
{
    private Image title;
    private Image button;
    private Image background;
    private String titleText;
    private HighScores scores;
    private String[] menuItems;
    private int cursor;
    private int highlight;
    private int contentY;
    private GameController navigator;
    
    /**
     * Images that fail to load stay null and are skipped when drawing. The second title argument
     * is the text drawn when the title image fails to load.
     */
    public HighScoreScreen(final String titleName, final String aTitle, final GameController m) {
        this.scores = null;
        this.cursor = 0;
        this.contentY = 0;
        this.titleText = aTitle;
        // Ten slots match the size of the `HighScores` table, and ranks 1 to 10 are passed to
        // `formatScore`.
        this.menuItems = new String[10];
        this.navigator = m;
        this.scores = new HighScores(this.navigator);
        try {
            this.background = Image.createImage("/bg.png");
            this.button = Image.createImage("/button.png");
        }
        catch (IOException ex) {}
        for (int idx = 0; idx < 10; ++idx) {
            // A name the store left null is still concatenated, so that row reads like " 1. null".
            this.menuItems[idx] = formatScore(idx + 1, this.scores.getName(idx));
        }
        try {
            this.title = Image.createImage(titleName);
        }
        catch (IOException ex2) {}
        // -1 means no entry is highlighted; `keyPressed` then returns to state 2 instead of 12.
        this.highlight = -1;
    }
    
    /**
     * This works like the other constructor but keeps the given highlight. `paint` only treats 0
     * specially, while any value of 0 or more makes `keyPressed` go to state 12.
     */
    public HighScoreScreen(final String titleName, final String aTitle, final int highlight, final GameController m) {
        this.scores = null;
        this.cursor = 0;
        this.contentY = 0;
        this.titleText = aTitle;
        this.menuItems = new String[10];
        this.navigator = m;
        this.scores = new HighScores(this.navigator);
        for (int idx = 0; idx < 10; ++idx) {
            this.menuItems[idx] = formatScore(idx + 1, this.scores.getName(idx));
        }
        try {
            this.background = Image.createImage("/bg.png");
            this.button = Image.createImage("/button.png");
        }
        catch (IOException ex) {}
        try {
            this.title = Image.createImage(titleName);
        }
        catch (IOException ex2) {}
        this.highlight = highlight;
    }
    
    /**
     * Single-digit ranks get a leading space so they line up with "10.": 3 gives " 3. name" and 10
     * gives "10. name".
     */
    private static String formatScore(final int number, final String name) {
        final String output;
        if (number < 10) {
            output = " " + number + ". " + name;
        }
        else {
            output = "" + number + ". " + name;
        }
        return output;
    }
    
    public final void paint(final Graphics g) {
        g.setFont(DisplayConstants.smallFont);
        final int shadowCol = 16777215;
        final int titleCol = 16433413;
        final int textCol = 16448005;
        g.setClip(0, 0, this.width, this.height);
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        // Anchor 3 is HCENTER|VCENTER, which centres the background on the screen.
        g.drawImage(this.background, DisplayConstants.screenWidth >> 1, DisplayConstants.screenHeight >> 1, 3);
        // Without the title image, titleText is drawn in its place.
        if (this.title == null) {
            // The font is proportional, bold and medium; the shadow copy is drawn 2 px right and 1
            // px down first, so the coloured text lies on top of it. Anchor 17 is HCENTER|TOP.
            final Font tfont = Font.getFont(64, 1, 0);
            g.setFont(tfont);
            g.setColor(shadowCol);
            g.drawString(this.titleText, this.halfWidth + 2, 11, 17);
            g.setColor(titleCol);
            g.drawString(this.titleText, this.halfWidth, 10, 17);
            this.contentY = 10 + tfont.getHeight() + 5;
        }
        else {
            g.drawImage(this.title, DisplayConstants.screenWidth >> 1, 5, 17);
            // The title image is centred 5 px from the top, and `contentY` ends 5 px below it.
            this.contentY = 5 + this.title.getHeight() + 5;
        }
        this.contentY += 10;
        g.setColor(textCol);
        g.setFont(Font.getFont(32, 0, 8));
        // A highlight of 0 uses fixed columns at x 30 and 130 and a button right-aligned at (226,
        // 188) with anchor 24 (RIGHT|TOP), then returns. Every other value, -1 included, falls
        // through to the layout below.
        if (this.highlight >= 0) {
            if (this.highlight == 0) {
                g.setColor(0);
                g.setFont(Font.getFont(64, 1, 16));
                // `length - 4` limits drawing to six rows, at y 45, 65, …, 145.
                for (int i = 0; i < this.menuItems.length - 4; ++i) {
                    g.drawString(this.menuItems[i], 30, 45 + i * 20, 20);
                    g.drawString(String.valueOf(this.scores.getScore(i)), 130, 45 + i * 20, 20);
                }
                g.drawImage(this.button, 226, 188, 24);
                return;
            }
        }
        g.setColor(0);
        g.setFont(Font.getFont(64, 1, 16));
        // These columns scale with the screen: on a screen 240 px wide, names start at x 60 and
        // scores at x 180.
        final int leftMargin = DisplayConstants.screenWidth / 4;
        for (int i = 0; i < this.menuItems.length - 4; ++i) {
            g.drawString(this.menuItems[i], leftMargin, 45 + i * 20, 20);
            g.drawString(String.valueOf(this.scores.getScore(i)), leftMargin * 3, 45 + i * 20, 20);
        }
        // The clip limits the button image to a 28×14 area, 27 px from the right edge and 17 px
        // from the bottom. The full-screen clip is restored afterwards.
        final int buttonX = DisplayConstants.screenWidth - 27;
        final int buttonY = DisplayConstants.screenHeight - 17;
        if (this.button != null) {
            g.setClip(buttonX, buttonY, 28, 14);
            g.drawImage(this.button, buttonX, buttonY, 20);
            g.setClip(0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight);
        }
    }
    
    /**
     * Only key code -7 is handled. It releases references under the canvas lock, and setting
     * `stopped` makes the run loop exit and call `onExit`.
     */
    @Override
    protected final void keyPressed(final int ch) {
        switch (ch) {
            case -7: {
                synchronized (this) {
                    this.title = null;
                    this.background = null;
                    this.button = null;
                    if (this.scores != null) {
                        this.scores = null;
                    }
                    this.menuItems = null;
                    this.stopped = true;
                    if (this.highlight < 0) {
                        this.navigator.changeState(2);
                    }
                    else {
                        this.navigator.changeState(12);
                    }
                }
                break;
            }
        }
    }
}
