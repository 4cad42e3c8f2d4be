/*
 * Checks PagedText's word wrap using the device's small font. Lines must fit the width less 4 and,
 * joined, must equal the input. A newline must break the line, and a character followed by '.'
 * must wrap together with it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class PagedTextTest {
    private static Font font;

    @BeforeClass
    public static void device() {
        Harness.device();
        font = DisplayConstants.smallFont;
    }

    /**
     * Lays out text in a panel 200 high and returns the wrapped lines. No panel is shown.
     */
    private static Vector layout(int width, String text) {
        PagedText panel = new PagedText();
        panel.layout(2, 2, width, 200, text, font, false);
        return panel.lines;
    }

    private static String joined(Vector lines) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            all.append(lines.elementAt(i));
        }
        return all.toString();
    }

    @Test
    public void linesWrapToTheWidthAndKeepEveryCharacter() {
        // Capitals are wider than the sample that estimates the characters a line holds.
        String[] texts = {"the quick brown fox jumps over the lazy dog and runs home again",
            "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW"};
        for (String text : texts) {
            Vector lines = layout(80, text);
            assertTrue(lines.size() > 2);
            for (int i = 0; i < lines.size(); i++) {
                // Every line must be no wider than 76, which is 80 less 4.
                assertTrue(font.stringWidth((String) lines.elementAt(i)) <= 80 - 4);
            }
            // Joining the lines must give back the input exactly, so no space or character is
            // dropped or added at a break.
            assertEquals(text, joined(lines));
        }
    }

    @Test
    public void anEmbeddedNewlineEndsTheLine() {
        // The newline ends the first line and is not kept in either line.
        Vector lines = layout(100, "ab\ncd");
        assertEquals(2, lines.size());
        assertEquals("ab", lines.elementAt(0));
        assertEquals("cd", lines.elementAt(1));
    }

    @Test
    public void punctuationTakesTheLastCharacterDownWithIt() {
        // fit is the largest count of 'i' that still measures no more than 76.
        int fit = 1;
        while (font.stringWidth(repeat(fit + 1)) <= 76) {
            fit++;
        }
        // With fit 'i's and then ".jj", the '.' would start the second line, so the last 'i' moves
        // down with it. The first line holds fit - 1 'i's and the second is "i.jj".
        String text = repeat(fit) + ".jj";
        Vector lines = layout(80, text);
        assertEquals(repeat(fit - 1), lines.elementAt(0));
        assertEquals("i.jj", lines.elementAt(1));
    }

    private static String repeat(int count) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < count; i++) {
            text.append('i');
        }
        return text.toString();
    }
}
