/*
 * Shows an image as a text item, sized by the image, so RowLayout wraps and spaces it like text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image placed in a RowLayout like a text. */
public class ItemStyle extends TextItem {
    private Image image;

    public ItemStyle(int rgb, Image image) {
        color = rgb;
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
    }

    public void paintContent(Graphics g) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
