package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map's wrap-around back buffer: one or two tiles more than the 640x360 view on each axis.
 * Logical cell (c, r) holds map cell (firstCol + c, firstRow + r) and sits in the image at
 * ((c * tileW + wrapX) mod bufWidth, (r * tileH + wrapY) mod bufHeight). Scrolling by a tile
 * moves the wrap point and redraws only the column or row that comes into view; TileMap.paintFrame
 * stitches the four pieces back together, with the buffer's logical top-left at (originX, originY).
 */
public final class ScrollBuffer {

    public Image image;
    public Graphics graphics;
    public TileMap tileMap;
    public int fillColor = 10086399;
    public int originX;
    public int originY;
    public int wrapX;
    public int wrapY;
    public int bufWidth;
    public int bufHeight;
    private int cols;
    private int rows;
    private int tileW;
    private int tileH;
    private int firstCol;
    private int firstRow;

    public ScrollBuffer(TileMap tileMap) {
        this.tileMap = tileMap;
    }

    public void initialize(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        tileW = tileMap.getTileWidth();
        tileH = tileMap.getTileHeight();
        bufWidth = cols * tileW;
        bufHeight = rows * tileH;
        image = Image.createImage(bufWidth, bufHeight);
        graphics = image.getGraphics();
        recenter();
    }

    /**
     * Redraws every cell for the current scroll position, which TileMap reads from Viewport.
     */
    public void recenter() {
        int x = tileMap.getScrollX();
        int y = tileMap.getScrollY();
        firstCol = x / tileW - (x % tileW < 0 ? 1 : 0);
        firstRow = y / tileH - (y % tileH < 0 ? 1 : 0);
        originX = firstCol * tileW - x;
        originY = firstRow * tileH - y;
        wrapX = 0;
        wrapY = 0;
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
                drawCell(c, r);
    }

    /**
     * The view moved dx pixels right: originX stays within one tile left of the view's edge.
     */
    public void scrollX(int dx) {
        originX -= dx;
        while (originX > 0) {
            firstCol--;
            originX -= tileW;
            wrapX = (wrapX + bufWidth - tileW) % bufWidth;
            for (int r = 0; r < rows; r++)
                drawCell(0, r);
        }
        while (originX <= -tileW) {
            firstCol++;
            originX += tileW;
            wrapX = (wrapX + tileW) % bufWidth;
            for (int r = 0; r < rows; r++)
                drawCell(cols - 1, r);
        }
    }

    public void scrollY(int dy) {
        originY -= dy;
        while (originY > 0) {
            firstRow--;
            originY -= tileH;
            wrapY = (wrapY + bufHeight - tileH) % bufHeight;
            for (int c = 0; c < cols; c++)
                drawCell(c, 0);
        }
        while (originY <= -tileH) {
            firstRow++;
            originY += tileH;
            wrapY = (wrapY + tileH) % bufHeight;
            for (int c = 0; c < cols; c++)
                drawCell(c, rows - 1);
        }
    }

    // Cells outside the map get -1 from tileIndexAt and keep only the fill colour.
    private void drawCell(int c, int r) {
        int x = (c * tileW + wrapX) % bufWidth;
        int y = (r * tileH + wrapY) % bufHeight;
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, tileW, tileH);
        tileMap.drawLayers(graphics, x, y, tileMap.tileIndexAt((firstCol + c) * tileW, (firstRow + r) * tileH));
    }
}
