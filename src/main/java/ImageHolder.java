import javax.microedition.lcdui.Image;

final class ImageHolder
{
    public Image image;
    
    /**
     * The frame delay is not stored.
     */
    public ImageHolder(final Image img, final int delay) {
        this.image = img;
    }
}
