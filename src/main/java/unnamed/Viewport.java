/*
 * Keeps the visible window onto a scrolling TileMap. It loads the map for a level, follows a
 * tracked position by scrolling at most 20 pixels per axis on each tick, clamps the scroll against
 * the limits and the stage size, and tells the map to shift by the amount actually scrolled. The
 * view rectangle and scroll offsets are static, so all instances and the static getters share one
 * camera, and creating an instance resets it. tick alone returns early when no map is loaded; the
 * other map-backed methods need loadLevel to have run first.
 */
package unnamed;

public final class Viewport {

    /**
     * Only stored and returned for callers; nothing in this class reads it.
     */
    private int footOffset;
    /**
     * The screen rectangle the map is drawn into is static, so all instances share it, and each
     * constructor replaces it.
     */
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    /**
     * World offset of the view, kept in range by scrollHorizontal and scrollVertical; toScreenX
     * and toScreenY subtract it.
     */
    private static int scrollX = 0;
    private static int scrollY = 0;
    private TileMap map;
    /**
     * Cell that updateCursor highlights; a negative value means none, and loadLevel resets it to
     * -1.
     */
    private int cursorIndex;
    private Object scene;
    private static int leftLimit;
    private static int rightLimit;
    /**
     * loadLevel indexes this with levelIdx - 1, so level numbers run from 1 to 4.
     */
    private static final int[] levelOffsets = { 0, 47, 65, 83 };
    /**
     * With frameSkip at 1, tick recenters on every call; a value of n would recenter once every n
     * calls.
     */
    private int frameSkip = 1;
    private int frameCounter = 0;
    /**
     * When false, tick recenters vertically only.
     */
    private boolean useFullTick = true;
    private static int pendingA = 0;
    private static int pendingB = 0;

    public Viewport() {
        super();
        scrollX = 0;
        scrollY = 0;
        // Defaults to the whole 640 by 360 screen, for which drawBorders paints nothing.
        setViewport(new int[] { 0, 0, 640, 360 });
        this.scene = null;
    }

    public Viewport(final int[] rect) {
        super();
        scrollX = 0;
        scrollY = 0;
        setViewport(rect);
        this.scene = null;
    }

    public final void loadLevel(final int levelIdx, final int stageIdx) {
        // The old map is disposed before the new one is built, so two maps are never held at once.
        if (this.map != null) {
            this.map.dispose();
            this.map = null;
        }
        this.cursorIndex = -1;
        // The first constructor value comes from levelOffsets, so level 2 passes 47; a level
        // outside 1 to 4 throws.
        this.map = new TileMap(Viewport.levelOffsets[levelIdx - 1], stageIdx, 101, this);
        // A failure in initBuffer is printed, and loading continues with the map as constructed.
        try {
            this.map.initBuffer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Viewport.scrollX = 0;
        Viewport.scrollY = 0;
        // Scroll returns to the top-left corner, and the horizontal limits widen to the full stage
        // width.
        setLimits(0, this.map.getStageWidth());
    }

    public final void updateView() {
        // The map origin on screen is the view corner minus the scroll, so view x 0 with scroll
        // 200 draws the map starting 200 pixels to the left.
        this.map.paintFrame(Viewport.viewX - Viewport.scrollX, Viewport.viewY - Viewport.scrollY);
    }

    public final void updateCursor() {
        if (this.cursorIndex < 0) {
            return;
        }
        this.map.drawCursorCell(this.cursorIndex, Viewport.viewX - Viewport.scrollX, Viewport.viewY - Viewport.scrollY);
    }

    public final void drawBorders() {
        // Borders are painted only when the view is smaller than, or offset within, the full 640
        // by 360 screen.
        final boolean enabled = !(Viewport.viewX == 0 && Viewport.viewY == 0 && Viewport.viewWidth == 640 && Viewport.viewHeight == 360);
        if (enabled) {
            // Four black strips cover the screen outside the view; with a view of {0, 40, 640,
            // 280}, the top and bottom strips are each 40 pixels tall and the side strips are 0
            // wide.
            GameCanvas2.graphics.setColor(0);
            GameCanvas2.graphics.fillRect(0, 0, 640, Viewport.viewY);
            GameCanvas2.graphics.fillRect(0, Viewport.viewY + Viewport.viewHeight, 640, 360 - Viewport.viewY - Viewport.viewHeight);
            GameCanvas2.graphics.fillRect(0, 0, Viewport.viewX, 360);
            GameCanvas2.graphics.fillRect(Viewport.viewX + Viewport.viewWidth, 0, 640 - Viewport.viewX - Viewport.viewWidth, 360);
        }
    }

    public final void setCursor(final int cursorIndex) {
        this.cursorIndex = cursorIndex;
    }

    public final void tick(final int posX, final int  posY, final boolean scrollXHint, final boolean scrollYHint, final boolean facingRight) {
        if (this.map == null) {
            return;
        }
        // frameCounter cycles from 0 to frameSkip - 1, and recentering happens only on count 0.
        if (this.frameCounter % this.frameSkip == 0) {
            if (this.useFullTick) {
                centerOn(posX, posY, true, true, facingRight);
            } else {
                centerOn(posX, posY, false, true, facingRight);
            }
        }
        ++this.frameCounter;
        if (this.frameCounter >= this.frameSkip) {
            this.frameCounter = 0;
        }
    }

    /**
     * Aims the shifted position at screen point (320, 200) and moves toward it by at most 20
     * pixels per axis. For example, a screen x of 370 scrolls 20 right, while 330 scrolls 10. An
     * axis whose canScroll flag is false stays put.
     */
    private void centerOn(final int posX, final int posY, final boolean canScrollX, final boolean canScrollY, final boolean facingRight) {

        int x = posX;
        int y = posY;

        // Puts the aim point 20 pixels ahead in the facing direction, so more of the stage shows
        // in front.
        if (!facingRight) {
            x -= 20;
        }

        if (facingRight) {
            x += 20;
        }
        int screenX;
        if ((screenX = toScreenX(x)) > 320) {
            if (screenX - 320 > 20) {
                if (canScrollX) {
                    scrollHorizontal(20);
                }
            } else if (canScrollX) {
                scrollHorizontal(screenX - 320);
            }
        }
        // screenX is not recomputed after the first branch, but the two tests exclude each other,
        // so at most one horizontal scroll happens.
        if (screenX < 320) {
            if (screenX - 320 < -20) {
                if (canScrollX) {
                    scrollHorizontal(-20);
                }
            } else if (canScrollX) {
                scrollHorizontal(screenX - 320);
            }
        }
        int screenY;
        if ((screenY = toScreenY(y)) > 200) {
            if (screenY - 200 > 20) {
                if (canScrollY) {
                    scrollVertical(20);
                }
            } else if (canScrollY) {
                scrollVertical(screenY - 200);
            }
        }
        if (screenY < 200) {
            if (screenY - 200 < -20) {
                if (canScrollY) {
                    scrollVertical(-20);
                }
            } else if (canScrollY) {
                scrollVertical(screenY - 200);
            }
        }
    }

    public final void scrollBy(final int dx, final int dy) {
        scrollHorizontal(dx);
        scrollVertical(dy);
        // Unlike tick, scrollBy calls recenter on the map after moving.
        this.map.recenter();
    }

    /**
     * Redraws the whole map buffer at the current scroll; the loading steps call it on every frame
     * once the map is built, so the level opens on a fresh buffer.
     */
    public final void redraw() {
        this.map.recenter();
    }

    public static void setLimits(final int left, final int right) {
        // leftLimit and rightLimit act as the left and right scroll limits in scrollHorizontal.
        Viewport.leftLimit = left;
        // A negative left limit is raised to 0, while the right limit is stored as given.
        if (Viewport.leftLimit < 0) {
            Viewport.leftLimit = 0;
        }
        Viewport.rightLimit = right;
    }

    public static int getLeftLimit() {
        return Viewport.leftLimit;
    }

    public static int getRightLimit() {
        return Viewport.rightLimit;
    }

    /**
     * Clamps in a fixed order: not below leftLimit - viewX, not below 0, not past rightLimit -
     * viewWidth - viewX, and not past the stage's right edge. Each later clamp overrides the
     * earlier ones.
     */
    private void scrollHorizontal(final int delta) {
        final int oldScrollX = Viewport.scrollX;
        if ((Viewport.scrollX += delta) < leftLimit - Viewport.viewX) {
            Viewport.scrollX = leftLimit - Viewport.viewX;
        }
        if (Viewport.scrollX < 0) {
            Viewport.scrollX = 0;
        }
        if (Viewport.scrollX >= rightLimit - Viewport.viewWidth - Viewport.viewX) {
            Viewport.scrollX = rightLimit - Viewport.viewWidth - Viewport.viewX;
        }
        if (Viewport.scrollX + Viewport.viewWidth > this.map.getStageWidth()) {
            Viewport.scrollX = this.map.getStageWidth() - Viewport.viewWidth;
        }
        // When the limits span less than the view width, half of the 640-pixel screen's spare
        // width is added (limits 0 and 400 add 120), and the stage clamp runs again afterwards.
        if (rightLimit - leftLimit < viewWidth) {
            Viewport.scrollX += (640 - (rightLimit - leftLimit)) / 2;
        }
        if (Viewport.scrollX + Viewport.viewWidth > this.map.getStageWidth()) {
            Viewport.scrollX = this.map.getStageWidth() - Viewport.viewWidth;
        }
        // The map receives the change actually applied, not the requested delta, so its buffer
        // shifts only by what survived the clamping.
        this.map.scrollX(Viewport.scrollX - oldScrollX);
    }

    private void scrollVertical(final int delta) {
        final int oldScrollY = Viewport.scrollY;
        if ((Viewport.scrollY += delta) < 0) {
            Viewport.scrollY = 0;
        }
        // This upper clamp runs after the zero clamp, so a stage shorter than the view leaves
        // scrollY negative.
        if (Viewport.scrollY + Viewport.viewHeight > this.map.getStageHeight()) {
            Viewport.scrollY = this.map.getStageHeight() - Viewport.viewHeight;
        }
        this.map.scrollY(Viewport.scrollY - oldScrollY);
    }

    public final int queryTile(final int row, final int col) {
        return this.map.collisionAt(row, col);
    }

    public final int getCols() {
        return this.map.getCols();
    }

    public final int getRows() {
        return this.map.getRows();
    }

    public final int getTileWidth() {
        return this.map.getTileWidth();
    }

    public final int getTileHeight() {
        return this.map.getTileHeight();
    }

    public final int getTileSize() {
        return this.map.getTileSize();
    }

    /**
     * Reads x, y, width and height from the first four entries; a shorter array throws.
     */
    private static void setViewport(final int[] array) {
        Viewport.viewX = array[0];
        Viewport.viewY = array[1];
        Viewport.viewWidth = array[2];
        Viewport.viewHeight = array[3];
    }

    public final int getWidth() {
        return this.map.getStageWidth();
    }

    public final int getHeight() {
        return this.map.getStageHeight();
    }

    public final int[][] getObjects() {
        return this.map.getObjects();
    }

    public final int getObjectCount() {
        return this.map.getObjectCount();
    }

    public static int getScrollX() {
        return Viewport.scrollX;
    }

    public static int getScrollY() {
        return Viewport.scrollY;
    }

    public static int getViewX() {
        return Viewport.viewX;
    }

    public static int getViewY() {
        return Viewport.viewY;
    }

    public static int getViewHeight() {
        return Viewport.viewHeight;
    }

    public static int getViewWidth() {
        return Viewport.viewWidth;
    }

    public final int getFootOffset() {
        return this.footOffset;
    }
    public final void setFootOffset(final int footOffset) {
        this.footOffset = footOffset;
    }
    


    /**
     * Converts a world coordinate to one relative to the scroll, for example 500 with scrollX 200
     * gives 300; viewX is not added.
     */
    public static int toScreenX(final int n) {
        return n - scrollX;
    }

    public static int toScreenY(final int n) {
        return n - scrollY;
    }
}
