/*
 * Front for the current stage. It keeps up to 101 MapLayer slots, forwards size, collision and
 * object queries to the slot at stageIndex, and owns the ScrollBuffer that caches the drawn map.
 * initBuffer has to run before drawing or scrolling: it builds or reuses the layer, loads the map
 * and sizes the buffer. paintFrame copies the wrapped buffer onto the screen and then lets the
 * layer draw its view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TileMap {

    /**
     * Null until initBuffer.
     */
    public ScrollBuffer buffer;
    /**
     * Indexed by stage number. drawLayers also reaches other slots through the layer references
     * stored in the current stage.
     */
    protected MapLayer[] stages;
    int worldIndex;
    int stageIndex;
    /**
     * Copied from the current layer in initBuffer. It stays 0 until then, so drawLayers draws
     * nothing.
     */
    public int layerCount = 0;
    /**
     * Reset by getObjects and not otherwise changed here.
     */
    protected int dirtyCount;
    protected Viewport viewport;

    /**
     * A fixed 640x360 rectangle, independent of the viewport field.
     */
    public int[] getViewport() {
        return new int[] { 0, 0, 640, 360 };
    }

    /**
     * Returned order: originX, tileW, tileH, rows, cols.
     */
    public int[] getStageInfo()
    {
        return new int[] {stages[stageIndex].originX, stages[stageIndex].tileW, stages[stageIndex].tileH, stages[stageIndex].rows, stages[stageIndex].cols};
    }
    /**
     * Reads Viewport's static scroll state, not the viewport field.
     */
    public int getScrollX()
    {
    	return Viewport.getScrollX();
    }
    public int getScrollY()
    {
    	return Viewport.getScrollY();
    }

    /**
     * Walks the stage's layer entries from last to first. Only entries whose value shifted right
     * by 15 equals 1 are drawn, using the slot in their low 10 bits. The cell is turned into
     * pixels and back into an index: with 20 columns and 32x32 tiles, cell 45 gives row 2, col 5,
     * pixel (160,64) and index 45 again.
     */
    public void drawLayers(Graphics graphics, int offsetX, int offsetY, int cell)
    {
        for (int i = layerCount - 1; i >= 0; i--)
        {
            int layer;
            if ((layer = stages[stageIndex].layers[i]) >> 15 == 1)
            {
                int row = cell / stages[stageIndex].cols;
                int col = cell % stages[stageIndex].cols;
                stages[layer & 0x3FF].draw(graphics, offsetX, offsetY, tileIndexAt(col * stages[stageIndex].tileW, row * stages[stageIndex].tileH));
            }
        }
    }
    /**
     * Every slot starts empty. The current one is filled by initBuffer.
     */
    public TileMap(int worldIndex, int stageIndex, int length, Viewport viewport) {
        this.worldIndex = worldIndex;
        this.stageIndex = stageIndex;
        stages = new MapLayer[101];
        this.viewport = viewport;
    }

    public int getStageWidth()
    {
        return stages[stageIndex].stageWidth;
    }

    public int getStageHeight()
    {
        return stages[stageIndex].stageHeight;
    }

    /**
     * Releases and clears every filled slot, then drops the array, so any later method that reads
     * stages fails. The buffer object is kept but loses its image, graphics and map references.
     */
    public void dispose() {
        for (int i = 0; i < stages.length; i++)
            if (stages[i] != null) {
                stages[i].release();
                stages[i] = null;
            }
        stages = null;
        if (buffer != null) {
            buffer.image = null;
            buffer.graphics = null;
            buffer.tileMap = null;
        }
    }
    /**
     * The buffer is sized to two more tiles than fit on screen in each direction: with 32x32
     * tiles, 360/32+2 = 13 and 640/32+2 = 22 are passed in that order. setStage receives the sum
     * of the world and stage indices.
     */
    public void initBuffer()
    {
        // A layer is created once per slot and reused on later calls.
        if (stages[stageIndex] == null)
            stages[stageIndex] = new MapLayer(stageIndex, this);
        stages[stageIndex].setMap(worldIndex, stageIndex);
        stages[stageIndex].setStage(worldIndex + stageIndex);
        layerCount = stages[stageIndex].layerCount;
        buffer = new ScrollBuffer(this);
        buffer.initialize(360 / stages[stageIndex].tileH + 2, 640 / stages[stageIndex].tileW + 2);
    }

    public void paintFrame(int x, int y)
    {
    	GameCanvas2.graphics.setColor(10086399);
        GameCanvas2.graphics.fillRect(0, 0, 640, 360);
        
        // The buffer wraps around at (wrapX, wrapY), so four copies shifted by one buffer width
        // and height rebuild a continuous picture. For example, with bufWidth 704 and wrapX 100,
        // one copy starts at x -100 and the next at 604. A failure here is printed, and drawView
        // still runs.
        try {
            //将内存画面绘制到屏幕
    		ScrollBuffer buffer = this.buffer;
    		Graphics g = GameCanvas2.graphics;
    		int screenX = 0;
    		int screenY = 0;
    		
    	    // 设置剪裁大小
    	    g.setClip( screenX, screenY, 640, 360 );
    	    // 用背景色填充屏幕
    	    g.setColor( buffer.fillColor );
    	    g.fillRect( screenX, screenY, 640, 360);
    	    // 绘制缓冲画面到指定屏幕坐标（左上角）
    	    g.drawImage( buffer.image,
    	                    screenX + buffer.originX - buffer.wrapX,
    	                    screenY + buffer.originY - buffer.wrapY,
    	                    Graphics.LEFT|Graphics.TOP );
    	    // 绘制右侧画面
    	    g.drawImage( buffer.image,
    	                    screenX + buffer.originX + buffer.bufWidth - buffer.wrapX,
    	                    screenY + buffer.originY - buffer.wrapY,
    	                    Graphics.LEFT|Graphics.TOP );
    	    // 绘制下方画面
    	    g.drawImage( buffer.image,
    	                    screenX + buffer.originX - buffer.wrapX,
    	                    screenY + buffer.originY + buffer.bufHeight - buffer.wrapY,
    	                    Graphics.LEFT|Graphics.TOP );
    	    // 绘制右下角画面
    	    g.drawImage( buffer.image,
    	                    screenX + buffer.originX + buffer.bufWidth - buffer.wrapX,
    	                    screenY + buffer.originY + buffer.bufHeight - buffer.wrapY,
    	                    Graphics.LEFT|Graphics.TOP );

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        stages[stageIndex].drawView(x, y);
    }

    /**
     * Nothing happens when the current slot has no layer, such as before initBuffer.
     */
    protected void drawCursorCell(int cell, int x, int y) {
        // The current stage always receives the call.
        if (this.stages[this.stageIndex] == null)
            return;
        this.stages[this.stageIndex].drawCursorCell(cell, x, y);
    }

    /**
     * Fetching the objects clears dirtyCount.
     */
    protected int[][] getObjects() {
        dirtyCount = 0;
        return stages[stageIndex].getObjects();
    }

    protected int getObjectCount()
    {
        return stages[stageIndex].getObjectCount();
    }

    protected int collisionAt(int row, int col)
    {
        return stages[stageIndex].collisionAt(row, col);
    }

    protected int getCols()
    {
        return stages[stageIndex].getCols();
    }

    protected int getRows()
    {
        return stages[stageIndex].getRows();
    }

    protected int getTileWidth()
    {
        return stages[stageIndex].getTileWidth();
    }

    protected int getTileHeight()
    {
        return stages[stageIndex].getTileHeight();
    }

    protected int getTileSize()
    {
        return stages[stageIndex].getTileSize();
    }

    /**
     * Turns a pixel into a row-major tile index, or -1 off the map: with 32x32 tiles and 20
     * columns, (100,70) gives 2*20+3 = 43. Division truncates toward zero, so x from -31 to -1
     * still maps to column 0.
     */
    public int tileIndexAt(int x, int y)
    {
        int row = y / stages[stageIndex].tileH;
        int col = x / stages[stageIndex].tileW;
        if ((row < 0) || (row >= stages[stageIndex].rows) || (col < 0) || (col >= stages[stageIndex].cols))
            return -1;
        return row * stages[stageIndex].cols + col;
    }

    /**
     * Scrolling needs the buffer built by initBuffer.
     */
    public void scrollX(int dx)
    {
        buffer.scrollX(dx);
    }

    public void scrollY(int dy)
    {
        buffer.scrollY(dy);
    }


    public void recenter() {
        buffer.recenter();
    }
}
