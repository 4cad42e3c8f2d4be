/*
 * Draws a three-layer parallax strip. Each layer repeats one tile image across the screen on its
 * own row, and the layers scroll at different fixed-point speeds. The scheme byte chooses the sky
 * colour above and the ground colour below. Row positions depend on whether the screen is at least
 * 240 px wide. `scroll` moves the offsets, and `paint` draws the sky, the three tile rows and then
 * the ground bands.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScrollingBackground
{
    private int offset0;
    private int offset1;
    private int offset2;
    private int topColor;
    private int bottomColor;
    private int midY;
    private int topY;
    private int fillHeight;
    private int screenWidth;
    private final int speed0;
    private final int speed1;
    private final int speed2;
    Image[] tiles;
    
    ScrollingBackground(final Image[] tiles, final int screenWidth, final byte scheme) {
        // The speeds are 1/6, 1/3 and 1/2 in 16.16 form, so layer 0 moves slowest; 1/6 is 10922.
        this.speed0 = FixedMath.divFixed(1 << 16, 6 << 16);
        this.speed1 = FixedMath.divFixed(1 << 16, 3 << 16);
        this.speed2 = FixedMath.divFixed(1 << 16, 2 << 16);
        // A scheme outside 0 to 5 keeps -1, whose low 24 bits `setColor` reads as white.
        this.topColor = -1;
        this.bottomColor = -1;
        if (DisplayConstants.screenWidth >= 240) {
            this.midY = 200;
            this.topY = this.midY - 25;
        }
        else {
            this.midY = 130;
            this.topY = this.midY - 16;
        }
        this.tiles = tiles;
        this.screenWidth = screenWidth;
        switch (scheme) {
            case 0: {
                this.topColor = -6965546;
                this.bottomColor = -10079488;
                break;
            }
            case 1: {
                this.topColor = -5398328;
                this.bottomColor = -727128;
                break;
            }
            case 2: {
                this.topColor = -13409296;
                this.bottomColor = -13937646;
                break;
            }
            case 3: {
                this.topColor = -13409296;
                this.bottomColor = -13937646;
                break;
            }
            case 4: {
                this.topColor = -8805377;
                this.bottomColor = -2557704;
                break;
            }
            case 5: {
                this.topColor = -5717808;
                this.bottomColor = -4487934;
                break;
            }
        }
        if (DisplayConstants.screenWidth >= 240) {
            // The sky fill ends one tile height above the ground line; a 40 px tile on a wide
            // screen fills rows 0 to 162.
            this.fillHeight = 203 - this.tiles[0].getHeight();
        }
        else {
            this.fillHeight = 132 - this.tiles[0].getHeight();
        }
    }
    
    public final void scroll(final int dt) {
        // `dt` is multiplied as a 16.16 value: a `dt` of 65536 (1.0) moves layer 0 back by 10922,
        // about a sixth of a pixel.
        this.offset0 -= FixedMath.mulFixed(this.speed0, dt);
        this.offset1 -= FixedMath.mulFixed(this.speed1, dt);
        this.offset2 -= FixedMath.mulFixed(this.speed2, dt);
    }
    
    public final void paint(final Graphics g) {
        g.setColor(this.topColor);
        g.fillRect(0, 0, this.screenWidth, this.fillHeight);
        final int step0 = this.tiles[0].getWidth();
        // Java `%` keeps the sign of the dividend. An offset of -70 px with a 64 px tile gives -6;
        // a positive remainder such as 10 is shifted to -54, so the first tile always covers x 0.
        int x0 = this.offset0 >> 16;
        if ((x0 %= step0) > 0) {
            x0 -= step0;
        }
        while (x0 < this.screenWidth) {
            // Anchor 36 is LEFT|BOTTOM, so each tile's bottom edge rests on the row's y
            // coordinate.
            g.drawImage(this.tiles[0], x0, this.topY, 36);
            x0 += step0;
        }
        final int step2 = this.tiles[1].getWidth();
        int x2 = this.offset1 >> 16;
        if ((x2 %= step2) > 0) {
            x2 -= step2;
        }
        while (x2 < this.screenWidth) {
            g.drawImage(this.tiles[1], x2, this.midY, 36);
            x2 += step2;
        }
        final int step3 = this.tiles[2].getWidth();
        int x3 = this.offset2 >> 16;
        if ((x3 %= step3) > 0) {
            x3 -= step3;
        }
        // On wide screens the nearest layer rests on y 203, with ground bands filling below it
        // down to y 319. Narrow screens use y 132 and fill down to y 220.
        if (DisplayConstants.screenWidth >= 240) {
            while (x3 < this.screenWidth) {
                g.drawImage(this.tiles[2], x3, 203, 36);
                x3 += step3;
            }
            final int fc = this.bottomColor;
            g.setColor(fc);
            g.fillRect(0, 203, this.screenWidth, 2);
            g.setColor(fc);
            g.fillRect(0, 204, this.screenWidth, 3);
            g.setColor(this.bottomColor);
            g.fillRect(0, 207, this.screenWidth, 112);
        }
        else {
            while (x3 < this.screenWidth) {
                g.drawImage(this.tiles[2], x3, 132, 36);
                x3 += step3;
            }
            final int fc = this.bottomColor;
            g.setColor(fc);
            g.fillRect(0, 132, this.screenWidth, 1);
            g.setColor(fc);
            g.fillRect(0, 133, this.screenWidth, 2);
            g.setColor(this.bottomColor);
            g.fillRect(0, 135, this.screenWidth, 85);
        }
    }
}
