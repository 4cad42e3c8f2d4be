import javax.microedition.lcdui.Image;

final class ImageHolder
{
    public Image image;
    
    /**
     * The offset argument is not stored.
     */
    public ImageHolder(final Image img, final int offset) {
        this.image = img;
    }
}
