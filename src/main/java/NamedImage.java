import javax.microedition.lcdui.Image;

/**
 * Pairs an image with the URL that it links to.
 */
public final class NamedImage {
    public String url;
    public Image image;

    public NamedImage(String url, Image image) {
        this.url = url;
        this.image = image;
    }
}
