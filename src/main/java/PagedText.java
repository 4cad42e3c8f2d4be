/*
 * Wraps a string into lines that fit a pixel width, and draws a page of them with a
 * "current/total" counter. `layout` must run before `paint`, because `paint` reads `lines`,
 * `linesPerPage` and `fontHeight`. When scrolling is on, each `paint` call moves the text up by
 * one pixel, and once a full line height has passed, `firstLine` advances by one.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PagedText
{
    public Vector lines;
    public int firstLine;
    private int textX;
    private int textY;
    private int textWidth;
    private int textHeight;
    private boolean scrolling;
    private Font font;
    private int linesPerPage;
    private int usableHeight;
    private int fontHeight;
    private String text;
    private int scrollOffset;
    
    /**
     * Text always starts at (2, 2) inside the clip. Any exception during wrapping is swallowed,
     * which leaves `lines` as it was before the call.
     */
    public final void layout(final int x, final int y, final int width, final int height, final String aText, final Font aFont, final boolean scroll) {
        this.scrolling = scroll;
        this.textX = 2;
        this.textY = 2;
        this.textWidth = width;
        this.textHeight = height;
        this.text = aText;
        this.font = aFont;
        try {
            this.firstLine = 0;
            this.fontHeight = this.font.getHeight();
            // One line height plus 2 px is kept back for the page counter. With height 200 and
            // font height 16, usable height is 182 and `linesPerPage` is 182 / 18 = 10.
            this.usableHeight = this.textHeight - 1 * (2 + this.fontHeight);
            this.linesPerPage = this.usableHeight / (this.fontHeight + 2);
            final int maxWidth = this.textWidth - this.textX - 2;
            final String msgText = this.text;
            final Vector lines = new Vector();
            // The characters per line are estimated from the pixel width of the sample's first
            // four characters. For example, `maxWidth` 236 with 40 px for four characters gives
            // 23; the minimum is 1.
            final int subChars = Math.min(4, "ChineseExample".length());
            final int subCharPixels = font.stringWidth("ChineseExample".substring(0, subChars));
            final int charactersPerLine = Math.max(1, maxWidth * subChars / subCharPixels);
            int firstIndex = 0;
            final int msgLength = msgText.length();
            final StringBuffer sb = new StringBuffer();
            int inSegment = 0;
            int pixelSize = 0;
            int segmentEnd;
            while (firstIndex < msgLength) {
                sb.setLength(0);
                inSegment = charactersPerLine;
                // Text remaining within the estimate is taken whole.
                if (firstIndex + inSegment >= msgLength) {
                    sb.append(msgText.substring(firstIndex));
                    inSegment = msgLength - firstIndex;
                }
                else {
                    sb.append(msgText.substring(firstIndex, firstIndex + inSegment));
                    // 10 is the newline character, so a line ends just after the first newline
                    // within the estimate.
                    segmentEnd = sb.toString().indexOf(10);
                    if (segmentEnd != -1) {
                        inSegment = segmentEnd + 1;
                        sb.setLength(inSegment);
                    }
                    else {
                        pixelSize = font.stringWidth(sb.toString());
                        if (pixelSize < maxWidth) {
                            // Grow the line one character at a time until it fills the width
                            do {
                                // Growth stops at the text end, after an appended newline, at an
                                // exact width match, or on overflow, which drops the last added
                                // character.
                                final char lastChar = msgText.charAt(firstIndex + inSegment);
                                sb.append(lastChar);
                                ++inSegment;
                                if (lastChar == '\n') {
                                    break;
                                }
                                pixelSize = font.stringWidth(sb.toString());
                                if (pixelSize > maxWidth) {
                                    --inSegment;
                                    sb.setLength(inSegment);
                                    break;
                                }
                            } while (pixelSize != maxWidth && firstIndex + inSegment < msgLength);
                        }
                    }
                }
                // Characters wider than the sample's shorten the line until it fits.
                while (inSegment > 1 && font.stringWidth(sb.toString()) > maxWidth) {
                    --inSegment;
                    sb.setLength(inSegment);
                }
                // Text before a newline becomes the line. A newline at the start gives a blank " "
                // line, and a newline at or next to the end of the text adds a trailing blank
                // line. `inSegment` then also consumes the newline.
                segmentEnd = sb.toString().indexOf(10);
                if (segmentEnd != -1) {
                    if (segmentEnd > 0) {
                        sb.setLength(segmentEnd);
                        lines.addElement(sb.toString());
                        if (firstIndex + segmentEnd >= msgLength - 1) {
                            lines.addElement(" ");
                        }
                    }
                    else if (segmentEnd == 0) {
                        lines.addElement(" ");
                    }
                    inSegment = segmentEnd + 1;
                }
                else {
                    // If the next character is one of ",.!:?'", the line's last character moves
                    // down with it, so the punctuation doesn't start the next line alone. A line
                    // ending in an apostrophe likewise gives that apostrophe to the next line.
                    if (firstIndex + inSegment < msgLength && ",.!:?'".indexOf(msgText.charAt(firstIndex + inSegment)) != -1) {
                        --inSegment;
                        sb.setLength(inSegment);
                    }
                    if ("'".indexOf(msgText.charAt(firstIndex + inSegment - 1)) != -1) {
                        --inSegment;
                        sb.setLength(inSegment);
                    }
                    lines.addElement(sb.toString());
                    // A newline directly after the line is consumed, unless it is the last
                    // character of the text.
                    if (firstIndex + inSegment + 1 < msgLength && msgText.charAt(firstIndex + inSegment) == '\n') {
                        ++inSegment;
                    }
                }
                firstIndex += inSegment;
            }
            this.lines = lines;
        }
        catch (Exception e) {}
    }
    
    public final void paint(final Graphics g) {
        g.setClip(this.textX, this.textY, this.textWidth, DisplayConstants.screenHeight);
        if (this.scrolling) {
            ++this.scrollOffset;
        }
        // After `fontHeight` + 2 one-pixel steps, the offset resets and the page starts one line
        // later, capped at the line count.
        if (this.scrollOffset >= this.fontHeight + 2) {
            this.scrollOffset = 0;
            ++this.firstLine;
            if (this.firstLine >= this.lines.size()) {
                this.firstLine = this.lines.size();
            }
        }
        int y = this.textY;
        // At most `linesPerPage` lines are drawn from `firstLine`, each shifted up by
        // `scrollOffset`.
        for (int out = this.lines.size() - this.firstLine, groupIdx = this.firstLine; out > 0; --out, ++groupIdx) {
            if (groupIdx >= this.lines.size()) {
                return;
            }
            if (groupIdx >= this.firstLine + this.linesPerPage) {
                break;
            }
            g.drawString((String)this.lines.elementAt(groupIdx), this.textX, y - this.scrollOffset, 20);
            y += this.fontHeight + 2;
        }
        final String str = "" + (this.firstLine + 1) + "/" + this.lines.size();
        // Anchor 33 is HCENTER|BOTTOM, so the counter sits centred on the screen's bottom edge.
        g.drawString(str, DisplayConstants.screenWidth >> 1, DisplayConstants.screenHeight, 33);
        g.setClip(0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight);
    }
}
