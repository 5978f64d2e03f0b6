package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The base component of the community screens: a text in one colour at x, y in a box of width by
 * height.
 */
public class TextItem {
    public int x;
    public int y;
    public int width;
    public int height;
    public String text;
    public Font textFont;
    public int color;

    public TextItem() {
    }

    public TextItem(int rgb, String text) {
        color = rgb;
        this.text = text;
    }

    public TextItem(int rgb, String text, Font font) {
        this(rgb, text);
        textFont = font;
        width = font.stringWidth(text);
        height = font.getHeight();
    }

    public void paint(Graphics g) {
        paintContent(g);
    }

    public void paintContent(Graphics g) {
        if (text == null)
            return;
        if (textFont != null)
            g.setFont(textFont);
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    void fillBackground(Graphics g, int rgb) {
        StoreUtil.fillBox(g, rgb, x, y, width, height);
    }
}
