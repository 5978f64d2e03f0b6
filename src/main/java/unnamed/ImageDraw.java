package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static drawing helpers on the canvas's back buffer (GameCanvas2.graphics): image regions with a
 * Sprite.TRANS_* transform, frame tiles, translucent fills and scaled copies.
 */
public final class ImageDraw
{
    /** The transform of a tile once its frame is mirrored, by the tile's own transform. */
    private static final int[] mirrored = { 2, 3, 0, 1, 5, 4, 7, 6 };
    /**
     * A strip of 24 rows of ARGB pixels for the translucent fill, kept for the last colour and
     * alpha, as an image: the host blends drawn images, not drawRGB pixels.
     */
    private static Image fillImage;
    private static int fillArgb;

    public static void reset()
    {
        fillImage = null;
    }

    /** A copy scaled to percent of the size, nearest neighbour, keeping transparency. */
    public static Image scale(Image image, int percent)
    {
        int w = image.getWidth();
        int h = image.getHeight();
        int sw = Math.max(1, w * percent / 100);
        int sh = Math.max(1, h * percent / 100);
        int[] src = new int[w * h];
        image.getRGB(src, 0, w, 0, 0, w, h);
        int[] dst = new int[sw * sh];
        for (int y = 0; y < sh; y++)
            for (int x = 0; x < sw; x++)
                dst[y * sw + x] = src[(y * h / sh) * w + x * w / sw];
        return Image.createRGBImage(dst, sw, sh, true);
    }

    public static void drawTile(Image image, int x, int y, int sx, int sy, int w, int h, int anchor)
    {
        GameCanvas2.graphics.drawRegion(image, sx, sy, w, h, Sprite.TRANS_NONE, x, y, anchor);
    }

    /**
     * One tile of a frame: at the frame's place (offX, offY) plus its origin and the tile's
     * position, with the tile's transform. A non-zero flip mirrors the frame about offX.
     */
    public static void drawTile(Image image, int tileX, int tileY, int offX, int offY, int originX, int originY, int trans, int flip)
    {
        int x = originX + tileX;
        if (flip != 0)
        {
            int w = trans >= Sprite.TRANS_MIRROR_ROT270 ? image.getHeight() : image.getWidth();
            x = -x - w;
            trans = mirrored[trans];
        }
        GameCanvas2.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), trans, offX + x, offY + originY + tileY,
                Graphics.TOP | Graphics.LEFT);
    }

    public static void drawPieceFlipped(Image image, int x, int y, int sx, int sy, int w, int h, int trans)
    {
        GameCanvas2.graphics.drawRegion(image, sx, sy, w, h, trans, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void draw(Image image, int x, int y, int anchor, int trans)
    {
        GameCanvas2.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), trans, x, y, anchor);
    }

    public static void drawRegion(Image image, int x, int y, int sx, int sy, int w, int h, int anchor, int trans)
    {
        GameCanvas2.graphics.drawRegion(image, sx, sy, w, h, trans, x, y, anchor);
    }

    /** Fills the rectangle with color at alpha (0 clear .. 255 opaque) over what is drawn. */
    public static void fillArea(int x, int y, int w, int h, int color, int alpha)
    {
        if (w <= 0 || h <= 0)
            return;
        int argb = alpha << 24 | color & 0xFFFFFF;
        if (fillImage == null || fillImage.getWidth() < w || fillArgb != argb)
        {
            int width = Math.max(w, 640);
            int[] fillRows = new int[width * 24];
            for (int i = 0; i < fillRows.length; i++)
                fillRows[i] = argb;
            fillArgb = argb;
            fillImage = Image.createRGBImage(fillRows, width, 24, true);
        }
        for (int row = 0; row < h; row += 24)
            drawTile(fillImage, x, y + row, 0, 0, w, Math.min(24, h - row), Graphics.TOP | Graphics.LEFT);
    }
}
