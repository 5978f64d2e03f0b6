/*
 * Shows one centred, animated message box at a time, using static state shared by all callers.
 * showText or showFromStream lays the text out, marks the box visible and starts the opening
 * animation. paint must then be called once per frame: it grows or shrinks the box by a fifth of
 * its target size per call, and once fully open it draws the text and a blinking arrow. It also
 * decides from the key code or the frame count when to call close, which starts the shrink and
 * sets done. reset clears the input flags but leaves the box's visibility alone.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog2 {
    private static boolean busy = false;
    private static int textOffset = 0;
    
    // GameCanvas2.NO_KEY: no key pending; 268435454 and 268435453 accept groups of keys
    private static int pendingResult = GameCanvas2.NO_KEY;
    /**
     * Stays true through the closing animation and turns false only once the height shrinks below
     * zero.
     */
    private static boolean visible;
    public static byte kind;
    /**
     * Raised by each show call and lowered by each close.
     */
    private static int depth;
    private static LevelData2 text = new LevelData2();
    private static int frameCount;
    /**
     * -1 means wait for a key that matches pendingResult; any other value is a frame count after
     * which the box closes by itself, or sooner on any key.
     */
    private static int waitFrames;
    private static boolean opening;
    private static boolean closing;
    /**
     * Set only when the opening animation passes full height; until then paint draws just the
     * empty frame and ignores input.
     */
    private static boolean contentReady;
    private static boolean fixedSize = false;
    /**
     * The line count plus one extra line, in pixels, set by the show methods.
     */
    private static int textHeight;
    private static int cornerSize = 7;
    private static int padding = 7;
    private static int frameColor;
    private static int textColor;
    private static int alpha;
    private static int currentWidth;
    private static int currentHeight;
    private static int maxWidth = 480;
    private static int maxHeight = 360;
    private static boolean keyHeld;
    private static boolean fired;
    private static boolean done;
    private static int animState;
    private static int shadowColor;
    private static int accentColor;

    /**
     * Math.min(640, 240) gives a width of 240, and the height stays 360; fixedSize false lets
     * paint fit the height to the text.
     */
    public static void resetLayout() {
        animState = 0;
        shadowColor = 9119749;
        accentColor = 16711680;
        text.color = 1522947;
        maxWidth  = Math.min(640, 240);
        maxHeight = Math.min(360, 360);
        fixedSize = false;
        cornerSize = 10;
        padding    = 10;
        alpha      = 100;
        textColor  = 14155565;
        frameColor = 16775064;
    }

    public static boolean isVisible() {
        return visible;
    }

    public static boolean isKeyHeld() {
        return keyHeld;
    }

    public static boolean isFired() {
        return fired;
    }

    public static boolean isDone() {
        return done;
    }

    public static boolean isClosing() {
        return closing;
    }

    public static boolean isOpening() {
        return opening;
    }

    /**
     * Clears input state only, so a box still on screen keeps animating.
     */
    public static void reset() {
        busy = false;
        done = false;
        GameCanvas2.releaseKey(pendingResult);
        pendingResult = GameCanvas2.NO_KEY;
        keyHeld = false;
        fired = false;
        GameCanvas2.releaseKey(53);
        clearState();
    }

    public static void paint(Graphics g) {
        if (!visible) {
            return;
        }
        // Without fixedSize the height fits the text, with a floor of three lines; e.g. padding
        // 10, lineHeight 20, textHeight 40 gives 60, then is raised to 80.
        int targetW = maxWidth;
        int targetH = maxHeight;
        if (!fixedSize) {
            if (targetH > textHeight + (padding << 1)) {
                targetH = textHeight + (padding << 1);
            }
            if (targetH < GameCanvas2.lineHeight * 3 + (padding << 1)) {
                targetH = GameCanvas2.lineHeight * 3 + (padding << 1);
            }
        }
        // Opening ends only when the height exceeds its target; with targetH 120 the steps are 24,
        // so 24×5 = 120 is not enough and the sixth call clamps it and sets contentReady.
        if (opening) {
            contentReady = false;
            currentWidth += targetW / 5;
            if (currentWidth > targetW) {
                currentWidth = targetW;
            }
            currentHeight += targetH / 5;
            if (currentHeight > targetH) {
                currentHeight = targetH;
                contentReady = true;
                opening = false;
            }
        } else if (closing) {
            contentReady = false;
            currentWidth -= targetW / 5;
            if (currentWidth < 0) {
                currentWidth = 0;
            }
            currentHeight -= targetH / 5;
            if (currentHeight < 0) {
                currentHeight = 0;
                closing = false;
                visible = false;
            }
        }

        // Centres the box on a 640×360 screen.
        int x = (640 - currentWidth) / 2;
        int y = (360 - currentHeight) / 2;

        BinArchive frame = ResourceCache.get(75);
        frame.getCachedImage(0);
        frame.getCachedImage(1);
        MenuScreen.drawFramedBox(g, frameColor, x, y, currentWidth, currentHeight,
                        textColor, cornerSize - 2, padding - 2);
        // No text, hotspot or key check happens while the box is animating, so input can't close
        // it early.
        if (!contentReady) {
            return;
        }

        int textY   = y + padding;
        // For example, cornerSize 10 puts the text 15 pixels inside the left edge.
        int textX   = x + cornerSize + cornerSize / 2;

        // True when the three-line floor made the box taller than the text, so the text is centred
        // on the screen's height.
        if (textHeight + (padding << 1) < targetH) {
            textY = (360 - textHeight) / 2;
        }

        textY += padding / 2;
        // One line is centred at x 320 (HCENTER|TOP = 17); more lines are left-aligned at textX
        // (LEFT|TOP = 20).
        text.drawText(
            (text.lineCount <= 1) ? 320 : textX,
            textY,
            (text.lineCount <= 1) ? 17 : 20,
            1, true, true, 0, null
        );

        int arrowX = x + currentWidth - 15;
        int arrowY = y + currentHeight - 5;
        int animFrame = (frameCount % 2 == 0) ? 0 : 1;

        // Anchor 33 is BOTTOM|RIGHT, so the arrow sits in the box's lower-right corner.
        g.drawImage(MenuScreen.getFrameImage(72, animFrame), arrowX, arrowY, 33);

        // Re-registered on every frame with code -5, one of the codes the default key group
        // accepts.
        GameCanvas2.addHotspot(-5, x, y, currentWidth, currentHeight);
        frameCount++;

        // Keys are ignored on the first two content frames, so a key still held from before the
        // box opened doesn't close it.
        if (waitFrames == -1) {
            if (frameCount <= 2) {
                return;
            }
            // With no key pending, any key closes the box.
            if (pendingResult == GameCanvas2.NO_KEY) {
                if (GameCanvas2.keyCode != GameCanvas2.NO_KEY) {
                    close();
                    done = true;
                    GameCanvas2.playSound(1);
                }
                return;
            }
            // Both show methods set this group, so by default -5, 53, 103 or the code itself
            // closes the box.
            if (pendingResult == 268435454) {
                switch (GameCanvas2.keyCode) {
                    default:
                        return;
                    case -5:
                    case 53:
                    case 103:
                    case 268435454:
                        done = true;
                        close();
                        GameCanvas2.playSound(1);
                        return;
                }
            }
            if (pendingResult == 268435453) {
                switch (GameCanvas2.keyCode) {
                    default:
                        return;
                    case -7:
                    case 268435453:
                        close();
                        done = true;
                        GameCanvas2.playSound(1);
                        return;
                }
            }
            // Any other pending code closes only on an exact match, falling through to the shared
            // close below.
            if (GameCanvas2.keyCode != pendingResult) {
                return;
            }
        } else if (frameCount < waitFrames && GameCanvas2.keyCode == GameCanvas2.NO_KEY) {
            return;
        }

        close();
        done = true;
        GameCanvas2.playSound(1);
    }

    /**
     * Same setup as showText, but the text comes from the stream through text.load.
     */
    public static void showFromStream(DataInputStream in, int waitFrames) throws IOException {
        GameCanvas2.resetInput();
        clearState();
        pendingResult = 268435454;
        done = false;
        kind = 0;
        depth++;
        frameCount = 0;
        Dialog2.waitFrames = waitFrames;
        opening = true;
        closing = false;
        contentReady = false;
        visible = true;

        // With resetLayout's values: 240 - 30 - 6 = 204 wide and 360 - 20 = 340 high.
        int innerWidth = maxWidth - cornerSize * 3 - 6;
        int innerHeight = maxHeight - (padding << 1);
        text.load(in);
        text.layout(innerWidth, innerHeight, "\n", "$", false, false);
        
        // For example, 3 lines give 4 × lineHeight.
        textHeight = text.lineCount * GameCanvas2.lineHeight + GameCanvas2.lineHeight;
        GameCanvas2.playSound(2);
    }

    public static void showText(String message, int waitFrames) {
        GameCanvas2.resetInput();
        clearState();
        pendingResult = 268435454;
        done = false;
        kind = 0;
        depth++;
        frameCount = 0;
        Dialog2.waitFrames = waitFrames;
        opening = true;
        closing = false;
        contentReady = false;
        visible = true;

        int innerWidth = maxWidth - cornerSize * 3 - 6;
        int innerHeight = maxHeight - (padding << 1);
        layoutText(message, innerWidth, innerHeight);
        textHeight = text.lineCount * GameCanvas2.lineHeight + GameCanvas2.lineHeight;
        GameCanvas2.playSound(2);
    }

    private static void clearState() {
        busy = false;
        textOffset = 0;
    }

    /**
     * Only starts the shrink; visible stays true until paint finishes it, and done is set by the
     * caller.
     */
    private static void close() {
        pendingResult = GameCanvas2.NO_KEY;
        depth--;
        frameCount = 0;
        closing = true;
        contentReady = false;
        GameCanvas2.resetInput();
        clearState();
    }

    /**
     * Draws a box from an image two tiles wide: the left tile is the corner piece and the right
     * tile is the edge piece, rotated for each side. A null image gives a flat fill with an
     * outline instead. A box no larger than two tiles in either direction draws nothing.
     */
    public static void drawFrame(Graphics g, Image frame, int bgColor, int opacity,
                                 int x, int y, int w, int h) {
        g.setClip(0, 0, 640, 360);
        if (frame == null) {
            g.setColor(bgColor);
            g.fillRect(x, y, w - 1, h - 1);
            g.setColor(12540674);
            g.drawRect(x, y, w - 1, h - 1);
            return;
        }

        int tile = frame.getWidth() / 2;
        if (w <= (tile << 1) || h <= (tile << 1)) {
            return;
        }

        if (opacity == 100) {
            g.setColor(bgColor);
            g.fillRect(x + tile, y + tile, w - (tile << 1), h - (tile << 1));
        } else {
            ImageDraw.fillArea(x + tile, y + tile,
                                    w - (tile << 1), h - (tile << 1), bgColor, opacity);
        }

        // Columns round up; e.g. w 100 and tile 16 give 7, and the last edge piece is pulled back
        // to x + 68 so it ends where the right corner starts.
        int cols = w / tile;
        if (w % tile != 0) {
            cols++;
        }

        for (int col = 1; col < cols; col++) {
            if (col == cols - 1) {
                ImageDraw.drawTile(frame, x + w - (tile << 1), y, tile, 0, tile, tile, 20);
                ImageDraw.drawPieceFlipped(frame, x + w - (tile << 1), y + h - tile,
                                           tile, 0, tile, tile, 3);
            } else {
                ImageDraw.drawTile(frame, x + col * tile, y, tile, 0, tile, tile, 20);
                ImageDraw.drawPieceFlipped(frame, x + col * tile, y + h - tile,
                                           tile, 0, tile, tile, 3);
            }
        }

        // Rows round down; the last side piece is likewise placed just above the bottom corner.
        int rows = h / tile;
        for (int row = 1; row < rows; row++) {
            if (row == rows - 1) {
                ImageDraw.drawPieceFlipped(frame, x, y + h - (tile << 1),
                                           tile, 0, tile, tile, 6);
                ImageDraw.drawPieceFlipped(frame, x + w - tile, y + h - (tile << 1),
                                           tile, 0, tile, tile, 7);
            } else {
                ImageDraw.drawPieceFlipped(frame, x, y + row * tile, tile, 0, tile, tile, 6);
                ImageDraw.drawPieceFlipped(frame, x + w - tile, y + row * tile, tile, 0, tile, tile, 7);
            }
        }

        // Corners are drawn last so they cover the ends of the edge pieces.
        ImageDraw.drawTile(frame, x, y, 0, 0, tile, tile, 20);
        ImageDraw.drawPieceFlipped(frame, x + w - tile, y, 0, 0, tile, tile, 5);
        ImageDraw.drawPieceFlipped(frame, x + w - tile, y + h - tile, 0, 0, tile, tile, 3);
        ImageDraw.drawPieceFlipped(frame, x, y + h - tile, 0, 0, tile, tile, 6);
    }

    private static void layoutText(String message, int width, int height) {
        text.setText(message);
        text.layout(width, height, "\n", "$", false, false);
    }
}
