import javax.microedition.lcdui.Image;

/**
 * Pairs an image with a text label.
 */
public final class NamedImage {
    public String label;
    public Image image;

    public NamedImage(String str, Image image) {
        this.label = str;
        this.image = image;
    }
}
