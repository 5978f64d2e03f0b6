package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One slot of a TileMap: a stage with its tiles, collision codes and objects, read by setStage
 * from entry (world offset + stage) of the "map" archive. The entry is a table (data/maps/N.txt):
 * row 0 is tileW|tileH|cols|rows|image archive; row 1 is the legend, char|collision|tile|front
 * tile repeated; then one row of cols chars for each tile row; then one row for each object,
 * x|y|type|param|config|facing|link. Tile -1 draws nothing. The stage is its own single layer:
 * the back tiles go into the scroll buffer and drawView puts the front tiles over the scene.
 */
public class MapLayer {

    int originX;
    int tileW;
    int tileH;
    int rows;
    int cols;
    int[] layers;
    int layerCount;
    int stageWidth;
    int stageHeight;
    private int slot;
    private int world;
    private int stage;
    private int archive;
    private int[] collision;
    private int[] tiles;
    private int[] front;
    private int[][] objects;

    public MapLayer(int slot, TileMap owner) {
        this.slot = slot;
    }

    /**
     * Which map of which world this slot holds.
     */
    public void setMap(int world, int stage) {
        this.world = world;
        this.stage = stage;
    }

    public void setStage(int id) {
        try {
            BinArchive maps = new BinArchive("map");
            LevelData2 table = new LevelData2();
            table.load(maps.openEntry(id));
            maps.closeStream();
            String head = table.getRow(0);
            tileW = Controller.parseCell(head, 0);
            tileH = Controller.parseCell(head, 1);
            cols = Controller.parseCell(head, 2);
            rows = Controller.parseCell(head, 3);
            archive = Controller.parseCell(head, 4);
            String legend = table.getRow(1);
            collision = new int[rows * cols];
            tiles = new int[rows * cols];
            front = new int[rows * cols];
            for (int r = 0; r < rows; r++) {
                String line = table.getRow(2 + r);
                for (int c = 0; c < cols; c++) {
                    // The legend's fields come in fours; field 4k is the character.
                    int k = 0;
                    while (Controller.getField(legend, k).charAt(0) != line.charAt(c))
                        k += 4;
                    collision[r * cols + c] = Controller.parseCell(legend, k + 1);
                    tiles[r * cols + c] = Controller.parseCell(legend, k + 2);
                    front[r * cols + c] = Controller.parseCell(legend, k + 3);
                }
            }
            objects = new int[table.lineCount - 2 - rows][7];
            for (int i = 0; i < objects.length; i++)
                for (int k = 0; k < 7; k++)
                    objects[i][k] = Controller.parseCell(table.getRow(2 + rows + i), k);
        } catch (Exception e) {
            e.printStackTrace();
        }
        layers = new int[] { 0x8000 | slot };
        layerCount = 1;
        stageWidth = cols * tileW;
        stageHeight = rows * tileH;
    }

    private Image tile(int index) {
        return ResourceCache.get(archive).getCachedImage(index);
    }

    /**
     * Draws the back tile of one cell at (x, y) of g; cell -1 is outside the map.
     */
    public void draw(Graphics g, int x, int y, int cell) {
        if (cell >= 0 && tiles[cell] >= 0)
            g.drawImage(tile(tiles[cell]), x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the front tiles that lie in the view; (x, y) is where map point (0, 0) falls on screen.
     */
    public void drawView(int x, int y) {
        for (int r = Math.max(0, -y / tileH); r < rows && y + r * tileH < 360; r++)
            for (int c = Math.max(0, -x / tileW); c < cols && x + c * tileW < 640; c++)
                if (front[r * cols + c] >= 0)
                    GameCanvas2.graphics.drawImage(tile(front[r * cols + c]), x + c * tileW, y + r * tileH, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the back tile of the cursor's cell over the scene.
     */
    public void drawCursorCell(int cell, int x, int y) {
        draw(GameCanvas2.graphics, x + cell % cols * tileW, y + cell / cols * tileH, cell);
    }

    /**
     * The objects, one row each: x, y, type, param, config, facing, link.
     */
    public int[][] getObjects() {
        return objects;
    }

    public int getObjectCount() {
        return objects.length;
    }

    /**
     * The collision code of a cell: -1 empty or outside, 99 solid, 2 step, 4-11 slopes.
     */
    public int collisionAt(int row, int col) {
        if (row < 0 || row >= rows || col < 0 || col >= cols)
            return -1;
        return collision[row * cols + col];
    }

    public int getCols() {
        return cols;
    }

    public int getRows() {
        return rows;
    }

    public int getTileWidth() {
        return tileW;
    }

    public int getTileHeight() {
        return tileH;
    }

    public int getTileSize() {
        return tileH;
    }

    /**
     * Frees the decoded tile images of this map's archive.
     */
    public void release() {
        ResourceCache.get(archive).clearCache();
    }
}
