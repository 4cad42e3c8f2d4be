/*
 * Holds the default 176 by 208 screen size, a small plain system font and an initially empty
 * player name as static values.
 */
import javax.microedition.lcdui.Font;

public final class DisplayConstants {
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    public static final Font smallFont;
    public static String playerName;

    static {
        smallFont = Font.getFont(0, 0, 8);
        playerName = "";
    }
}
