package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Point-in-rectangle tests, and numbers drawn from digit strips: a strip holds cells of equal
 * width, cell d showing digit d.
 */
public final class Collision
{
    /** True when (px, py) lies in the rectangle at (x, y) of size w x h. */
    public static boolean inRect(int px, int py, int x, int y, int w, int h)
    {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** True when (px, py) lies between the edges x1..x2 and y1..y2. */
    public static boolean intersects(int px, int py, int x1, int y1, int x2, int y2)
    {
        return px >= x1 && px < x2 && py >= y1 && py < y2;
    }

    public static void drawRegion(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h, int anchor)
    {
        g.drawRegion(image, sx, sy, w, h, 0, x, y, anchor);
    }

    /** Cell digit of a strip of cells cells. */
    public static void drawDigit(Image strip, int digit, int cells, int gap, int x, int y, int anchor)
    {
        int w = strip.getWidth() / cells;
        drawRegion(GameCanvas2.graphics, strip, x, y, digit * w, 0, w, strip.getHeight(), anchor);
    }

    /** The decimal number, its digits gap pixels apart, left to right from x. */
    public static void drawNumber(Image strip, int number, int cells, int gap, int x, int y, int anchor)
    {
        String digits = String.valueOf(Math.abs(number));
        int step = strip.getWidth() / cells + gap;
        for (int i = 0; i < digits.length(); i++)
            drawDigit(strip, digits.charAt(i) - '0', cells, gap, x + i * step, y, anchor);
    }
}
