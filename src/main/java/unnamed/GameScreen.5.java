package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class draws the game stage with its camera shake and scroll overlay. It also runs the story
 * overlays: speech bubbles, choice boxes, cutscenes and demos.
 */
public final class GameScreen
{
    public static int gameMode;
    private static int pendingMode = -1;
    public static GameScreen2 display;
    public static GameScreen instance;
    private static int tick = 0;
    private boolean dirty2;
    private boolean waiting;
    private int fontSize;
    private int clipHeight;
    private int textX;
    private int textY;
    private static int cursorX;
    public static boolean paused;
    public static boolean loading;
    public static boolean cancelled;
    public static Enemy dialog;
    public static Viewport camera;
    public Companion hero;
    public static int aiMode;
    public static int entryIndex;
    private int startX;
    private int startY;
    private int facing2;
    public static Hero player;
    private static Actor3[] activeHandles;
    public static SpriteList entities;
    private static SpriteList activeSprites;
    private static Dialog[] dialogs;
    private Decor[] props;
    private static SpriteList effectList;
    private Prop[] blocks;
    private static Actor2[] effectList2;
    private Marker[] decorations;
    private int[] slotOrder;
    private int slotCount;
    private int currentSlot;
    private LevelData2 dialogLines;
    private LevelData2 textBox;
    private byte[] mapData;
    private int lastSlot = -1;
    private int lineIndex;
    private int endIndex;
    private int blinkTimer;
    private int mapType;
    private Animation cutscene;
    private int selectionTimer = 0;
    private boolean pathReady;
    private DemoPlayer demo;
    private int savedFrame;
    private int idleDelay = Display2.random(300, 600);
    private static int targetX;
    private static int targetY;
    private static int shakeType;
    /**
     * 0 means no shake is running. Any non-zero value advances once per frame until it reaches 8.
     */
    private static int shakeTime;
    private static int shakeOffsetX;
    private static int shakeOffsetY;
    private static int shakeMag;
    private static int counter;
    /**
     * These are tile steps for the scroll overlay, one per view index from 0 to 3.
     */
    private int positions[] = {58, 100, 80, 80};
    private boolean loaded = false;
    private int animFrame = 0;
    private int[] scrollStart;
    private int[] scrollPos;
    private int[] scrollOrigin;
    private int[] scrollEnd;
    private int scrollSpeed;
    private int scrollX2;
    private int scrollLength;
    private int screenX;
    private int dropOffset;
    private int dropState = 0;
    public boolean dirty = false;

    private void drawStage(Graphics g) {

        Display2.setColor(0xffffff);
        if (shakeTime != 0) {
            switch (shakeType) {
                case 0:
//x轴震动方案   
                    if (shakeTime % 2 == 0) {
                        shakeOffsetX = shakeMag;
                    }
                    if (shakeTime % 2 == 1) {
                        shakeOffsetX = -shakeMag;
                    }
                    shakeOffsetY = 0;
                    break;
                case 1:
//y轴震动方案     
                    if (shakeTime % 2 == 0) {
                        shakeOffsetY = -shakeMag;
                    }
                    if (shakeTime % 2 == 1) {
                        shakeOffsetY = shakeMag;
                    }
                    shakeOffsetX = 0;
                    break;
                case 2:
//xy轴震动方案，原点震动      
                    if (shakeTime % 4 == 0) {
                        shakeOffsetX = shakeMag;
                    }
                    if (shakeTime % 4 == 1) {
                        shakeOffsetX = -shakeMag;
                    }
                    if (shakeTime % 4 == 2) {
                        shakeOffsetY = -shakeMag;
                    }
                    if (shakeTime % 4 == 3) {
                        shakeOffsetY = shakeMag;
                    }
                    break;
                default:
                    break;
            }

            // A shake runs while shakeTime is non-zero and stops once it reaches 8. Started at 1,
            // it lasts 7 frames, and both offsets are cleared when it stops.
            shakeTime++;
            if (shakeTime >= 8) {
                shakeOffsetX = 0;
                shakeOffsetY = 0;
                shakeTime = 0;
            }
        }
        // Everything drawn from here to the matching translate below moves with the shake. The HUD
        // is drawn after the undo, so it stays still.
        g.translate(shakeOffsetX, shakeOffsetY);

        if (camera != null) {
            camera.updateView();
        }

        // Draw order sets the layering: later lists cover earlier ones, and the player and its
        // children go on top.
        if (activeHandles != null) {
            for (int i = 0; i < activeHandles.length; ++i) {
                if (activeHandles[i] != null) {
                    // Handles of type 25 and 26 are hidden while a scene is active. Every other
                    // type is always drawn.
                    switch (activeHandles[i].type) {
                        case 25:
                        case 26:
                            if (!GameScreen2.sceneActive) {
                                activeHandles[i].draw(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                            }
                            break;
                        default:
                            activeHandles[i].draw(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                            break;
                    }
                }
            }
        }
        if (dialogs != null) {
            for (int i = 0; i < dialogs.length; ++i) {
                if (dialogs[i] != null) {
                    dialogs[i].draw(Viewport.getScrollX() - Viewport.getViewX(),
                            Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (props != null) {
            for (int i = 0; i < props.length; ++i) {
                if (props[i] != null) {
                    props[i].draw(Viewport.getScrollX() - Viewport.getViewX(),
                            Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (effectList != null) {
            for (int i = 0; i < effectList.size; ++i) {
                if (effectList.get(i) != null) {
                    effectList.get(i).draw(Viewport.getScrollX() - Viewport.getViewX(),
                            Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (effectList2 != null) {
            for (int j = 0; j < effectList2.length; ++j) {
                if (effectList2[j] != null) {
                    // Only modes 1 to 3 are drawn. Any other mode keeps the entry but hides it.
                    switch (effectList2[j].mode) {
                        case 1:
                            effectList2[j].draw(Viewport.getScrollX() - Viewport.getViewX(),
                                    Viewport.getScrollY() - Viewport.getViewY());
                            break;
                        case 2:
                            effectList2[j].draw(Viewport.getScrollX() - Viewport.getViewX(),
                                    Viewport.getScrollY() - Viewport.getViewY());
                            break;
                        case 3:
                            effectList2[j].draw(Viewport.getScrollX() - Viewport.getViewX(),
                                    Viewport.getScrollY() - Viewport.getViewY());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        if (entities != null) {
            for (int i = 0; i < entities.size; ++i) {
                if (entities != null) {
                    entities.get(i).draw(Viewport.getScrollX() - Viewport.getViewX(),
                            Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (blocks != null) {
            for (int i = 0; i < blocks.length; ++i) {
                if (blocks[i] != null) {
                    blocks[i].draw(Viewport.getScrollX() - Viewport.getViewX(),
                            Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }

        if (activeSprites != null) {
            for (int i = 0; i < activeSprites.size; ++i) {
                if (activeSprites.get(i) != null) {
                    activeSprites.get(i).draw(Viewport.getScrollX() - Viewport.getViewX(),
                            Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }

        player.paint(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());

        if (camera != null) {
            camera.updateCursor();
            int cx = Viewport.getScrollX() - Viewport.getViewX();
            int cy = Viewport.getScrollY() - Viewport.getViewY();

            switch (Display2.keyCode) {
                case 55:
                    if (!loaded) {
                        setRange(Viewport.getScrollX() + 140, 360);
                    }
                    setRange(0, camera.getWidth());
                    break;
                default:
                    break;
            }
            // This maps aiMode to a frame and tile step. For example, aiMode 5 gives index 2,
            // which selects frame 13 and a step of 80 from positions.
            int viewIdx = -1;
            switch (aiMode) {
                case 0:
                case 13:
                case 14:
                case 15:
                    viewIdx = 0;
                    break;
                case 1:
                case 2:
                case 3:
                    viewIdx = 1;
                    break;
                case 4:
                case 5:
                case 6:
                    viewIdx = 2;
                    break;
                case 7:
                case 8:
                case 9:
                    viewIdx = 3;
                    break;
                case 10:
                case 11:
                case 12:
                    viewIdx = 0;
                    break;
                default:
                    break;
            }

            Image img = MenuScreen.getFrameImage(85, viewIdx + 11);
            switch (animFrame) {
                case 1:
                    ImageDraw.draw(img, scrollStart[0] - img.getWidth() - cx, scrollPos[0] - cy, 20, 0);
                    ImageDraw.draw(img, scrollStart[1] - cx, scrollPos[1] - cy, 20, 2);
                    // The end pieces sit at the two scroll starts. Tiles then repeat outward by
                    // the step for this view until they pass the left and right edges of the view.
                    for (int x = scrollStart[0]; x > Viewport.getScrollX(); x -= positions[viewIdx]) {
                        ImageDraw.drawRegion(img, x - img.getWidth() - cx, scrollPos[0] - cy, 0, 0, positions[viewIdx], img.getHeight(), 20, 0);
                    }
                    for (int x = scrollStart[1] + img.getWidth(); x < Viewport.getScrollX() + Viewport.getViewWidth(); x += positions[viewIdx]) {
                        ImageDraw.drawRegion(img, x - cx, scrollPos[1] - cy, 0, 0, positions[viewIdx], img.getHeight(), 20, 2);
                    }
                    scrollPos[0] += scrollSpeed;
                    scrollPos[1] += scrollSpeed;
                    // Only the left half is tested. Both halves always start and end at the same
                    // heights, so the right half is snapped along with it.
                    if (scrollPos[0] >= scrollEnd[0]) {
                        scrollPos[0] = scrollEnd[0];
                        scrollPos[1] = scrollEnd[1];
                        setScrollState(0);
                    }
                    break;
                case 2:
                    ImageDraw.draw(img, scrollStart[0] - img.getWidth() - cx, scrollPos[0] - cy, 20, 0);
                    ImageDraw.draw(img, scrollStart[1] - cx, scrollPos[1] - cy, 20, 2);
                    for (int x = scrollStart[0]; x > Viewport.getScrollX(); x -= positions[viewIdx]) {
                        ImageDraw.drawRegion(img, x - img.getWidth() - cx, scrollPos[0] - cy, 0, 0, positions[viewIdx], img.getHeight(), 20, 0);
                    }
                    for (int x = scrollStart[1] + img.getWidth(); x < Viewport.getScrollX() + Viewport.getViewWidth(); x += positions[viewIdx]) {
                        ImageDraw.drawRegion(img, x - cx, scrollPos[1] - cy, 0, 0, positions[viewIdx], img.getHeight(), 20, 2);
                    }
                    scrollPos[0] += scrollSpeed;
                    scrollPos[1] += scrollSpeed;
                    // This opening state starts at the camera height and moves up by 16 each
                    // frame. It stops flush with the bottom edge: with a 360-high camera and a
                    // 64-high image it stops at 296 after 4 frames, then holds in state 3.
                    if (scrollPos[0] <= scrollEnd[0] - img.getHeight()) {
                        scrollPos[0] = scrollEnd[0] - img.getHeight();
                        scrollPos[1] = scrollEnd[1] - img.getHeight();
                        setScrollState(3);
                    }
                    break;
                case 3:
                    ImageDraw.draw(img, scrollStart[0] - img.getWidth() - cx, scrollPos[0] - cy, 20, 0);
                    ImageDraw.draw(img, scrollStart[1] - cx, scrollPos[1] - cy, 20, 2);
                    for (int x = scrollStart[0]; x > Viewport.getScrollX(); x -= positions[viewIdx]) {
                        ImageDraw.drawRegion(img, x - img.getWidth() - cx, scrollPos[0] - cy, 0, 0, positions[viewIdx], img.getHeight(), 20, 0);
                    }
                    for (int x = scrollStart[1] + img.getWidth(); x < Viewport.getScrollX() + Viewport.getViewWidth(); x += positions[viewIdx]) {
                        ImageDraw.drawRegion(img, x - cx, scrollPos[1] - cy, 0, 0, positions[viewIdx], img.getHeight(), 20, 2);
                    }
                    break;
                default:
                    break;
            }

        }
        player.paintChildren(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());

        // This must mirror the translate above exactly. Otherwise the HUD and every later draw
        // would keep the shake offset.
        g.translate(-shakeOffsetX, -shakeOffsetY);
        if (!GameScreen2.sceneActive) {
            // play time is shown as minutes and seconds
            display.dialog.drawHud(g, 5, 2, player.getHealth(), player.getMaxHealth(), player.getLevel(),
                    cursorX / 15 / 60, cursorX / 15 % 60, player.experience, player.coins);
            if (cancelled && dialog != null) {
                if (selectionTimer > 0) {
                    --selectionTimer;
                    // The timer is decremented before this test, so a start of 12 shows the enemy
                    // bar on 11, 10, 7, 6, 3 and 2 and hides it on the other frames. That gives
                    // six visible frames of blinking, and then the enemy is dropped at 0.
                    if (selectionTimer % 4 > 1) {
                        // Names are indexed by type minus 1, so enemy types start at 1.
                        GameScreen2.drawOutlinedText(g, SoundIds.names[dialog.getType() - 1], 320, 346, Graphics.BOTTOM | Graphics.HCENTER, 0xffff00, 0);
                        MenuScreen.drawEnergyBar(g, 246, 347, dialog.getHealth(), dialog.getMaxHealth());
                    }
                    if (selectionTimer <= 0) {
                        dialog = null;
                    }
                } else {
                    GameScreen2.drawOutlinedText(g, SoundIds.names[dialog.getType() - 1], 320, 346, Graphics.BOTTOM | Graphics.HCENTER, 0xffff00, 0);
                    MenuScreen.drawEnergyBar(g, 246, 347, dialog.getHealth(), dialog.getMaxHealth());
                    if (dialog.getHealth() <= 0) {
                        // The enemy bar stays up while the enemy lives. Once its health reaches 0,
                        // this arms the 12-frame blink above instead of removing the bar at once.
                        selectionTimer = 12;
                    }
                }
            }
        }

        camera.endDraw();

    }

    /**
     * There are three outcomes here. When loaded is true, the overlay opens. When it is false and
     * the overlay is still showing, it closes by moving down. Otherwise the scene resumes at once.
     */
    public final void startScroll(boolean loaded, int scrollX2, int scrollLength) {
        this.loaded = loaded;
        this.scrollX2 = scrollX2;
        this.scrollLength = scrollLength;
        if (this.loaded) {
            setScrollState(2);
            setRange(scrollX2, scrollLength);
        } else if (animFrame != 0) {
            setScrollState(1);
        } else {
            display.showScene();
            display.setOverlay(0);
        }
    }

    /**
     * The arrays are allocated on the first call and reused after that. States 1 and 2 pause the
     * scene. States 0 and 3 resume it and clear the overlay.
     */
    private void setScrollState(int n) {
        animFrame = n;
        if (scrollStart == null) {
            scrollStart = new int[2];
            scrollPos = new int[2];
            scrollOrigin = new int[2];
            scrollEnd = new int[2];
        }
        switch (animFrame) {
            case 0:
                scrollSpeed = 0;
                if (camera != null) {
                    setRange(0, camera.getWidth());
                }
                break;
            case 1:
                display.pauseScene();
                scrollSpeed = 16;
                break;
            case 2:
                display.pauseScene();
                scrollSpeed = -16;
                // This reads camera without a null check, so state 2 needs a camera. State 0
                // guards its use of camera.
                scrollOrigin[0] = scrollX2;
                scrollEnd[0] = camera.getHeight();
                scrollOrigin[1] = scrollX2 + scrollLength;
                scrollEnd[1] = camera.getHeight();
                scrollStart[0] = scrollX2;
                scrollPos[0] = camera.getHeight();
                scrollStart[1] = scrollX2 + scrollLength;
                scrollPos[1] = camera.getHeight();
                break;
            case 3:
                scrollSpeed = 0;
                break;
            default:
                break;
        }
        if (animFrame == 0 || animFrame == 3) {
            display.showScene();
            display.setOverlay(0);
        }
    }

    public final void updatePhase(Graphics g) {
        switch (mapType) {
            case 0:
                if (decorations != null) {
                    if (decorations[currentSlot] != null) {
                        int x = decorations[currentSlot].x;
                        int y = decorations[currentSlot].y + display.dialog.getOffset();
                        if (decorations[currentSlot].flip) {
                            // The bubble is clamped so it stays on screen. A flipped speaker at x
                            // 620 is clamped to 606, which puts the text at 535. An unflipped
                            // speaker is held at x 34 or more, and its text starts 23 to the left
                            // of it.
                            if (x > 606) {
                                x = 606;
                            }
                            textBox.drawText(x + 34 - 11 - 94, y - 81 + 9, 20, false, 1, true, true, false, 1);
                        } else {
                            if (x < 34) {
                                x = 34;
                            }
                            textBox.drawText(x - 34 + 11, y - 81 + 9, 20, false, 1, true, false, false, 1);
                        }
                        blinkTimer = (blinkTimer + 1) % 10;
                        switch (Display2.keyCode) {
                            case -7:
                                dirty2 = false;
                                display.showScene();
                                display.setOverlay(0);
                                break;
                            case -5:
                            case 53:
                                // The confirm key only moves to the next line once the current
                                // text is complete. Before that, the press goes to setActive
                                // instead. Going past endIndex closes the dialogue.
                                if (textBox.isComplete()) {
                                    ++lineIndex;
                                    clearSelectedItem();
                                    if (lineIndex <= endIndex) {
                                        enterState(dialogLines.lineAt(lineIndex));
                                    } else {
                                        dirty2 = false;
                                        display.showScene();
                                        display.setOverlay(0);
                                    }
                                } else {
                                    textBox.setActive(false, 1);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            case 1:
                g.setClip(0, 0, 640, 360);
                ImageDraw.fillArea(0, 0, 640, 360, 0x0, 60);
                // The panel top is 360 minus its full height. The text is centred for two lines
                // plus 4. For example, a panelHeight of 80, a padding of 10 and a line height of
                // 20 put the panel at y 260 and the text at y 288.
                switch (display.dialog.drawSavePanel(g, 0, 360 - (MenuScreen.panelHeight + (MenuScreen.panelPadY << 1)), true)) {
                    case 0:
                        animateItems();
                        drawSlots(g);
                        break;
                    case 2:
                        break;
                    case 3:
                        dirty2 = false;
                        display.showScene();
                        display.setOverlay(0);
                        break;
                    default:
                        animateItems();
                        drawSlots(g);
                        textBox.drawText(20, 360 - (MenuScreen.panelHeight + (MenuScreen.panelPadY << 1)) + (MenuScreen.panelHeight + (MenuScreen.panelPadY << 1) - (LevelData2.measure(false, 1) << 1) - 4) / 2, 20, false, 1, true, true, false, 1);
                        break;
                }
                // Keys are ignored while a dialog or menu is opening, open or closing. This stops
                // a press meant for it from also advancing the story.
                if (Dialog2.isVisible() || Dialog2.isClosing() || Dialog2.isOpening() || MenuScreen.dialogOpen) {
                    break;
                }
                switch (Display2.keyCode) {
                    case -7:
                        display.dialog.setMenuMode(2);
                        break;
                    case -5:
                    case 53:
                        if (textBox.isComplete()) {
                            ++lineIndex;
                            clearSelectedItem();
                            if (lineIndex <= endIndex) {
                                enterState(dialogLines.lineAt(lineIndex));
                            } else {
                                display.dialog.setMenuMode(2);
                            }
                        } else {
                            textBox.setActive(false, 1);
                        }
                        // The key code is replaced with a value that no case here matches. This
                        // stops the same press from being acted on twice in this frame.
                        Display2.keyCode = 268435455;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public final void drawChoice(Graphics g) {
        if (dirty2) {
            GameScreen2.drawPanel(Display2.background, 12, 50 + MenuScreen.getMenuIcon(fontSize).getHeight() + 20 - 8, 616, textBox.lineCount * LevelData2.measure(false, 1) + 16, 16, 16, 0xf8ffaa);
            textBox.drawText(20, 50 + MenuScreen.getMenuIcon(fontSize).getHeight() + 20, 20, false, 1, true, false, true, 1);
        } else {
            // This centres the box vertically with room for one extra line. For example, 3 lines
            // of height 20 give a text y of 140 and a panel top of 132.
            GameScreen2.drawPanel(Display2.background, 12, (360 - (textBox.lineCount + 1) * LevelData2.measure(false, 1)) / 2 - 8, 616, textBox.lineCount * LevelData2.measure(false, 1) + 16, 16, 16, 0xf8ffaa);
            // A single option is centred at x 320 using anchor 17 (Graphics TOP | HCENTER).
            // Several options are drawn from the left at x 20 instead.
            textBox.drawText(textBox.optionCount <= 1 ? 320 : 20, (360 - (textBox.lineCount + 1) * LevelData2.measure(false, 1)) / 2, textBox.optionCount <= 1 ? 17 : 20, false, 1, true, false, true, 1);
        }
        // Input is skipped while either effect is running, so a transition cannot be interrupted.
        if (GameScreen2.hasEffect(16)) {
            return;
        }
        if (GameScreen2.hasEffect(8)) {
            return;
        }
        MenuScreen.drawLeftKey(g, 320, 359);
        Display2.fillRect(-5, 160, 312, 320, 0x30);
        switch (Display2.keyCode) {
            case -7:
                if (!textBox.isComplete()) {
                    display.showScene();
                    display.setOverlay(0);
                }
                break;
            case -5:
            case 53:
                // A complete text closes the box and sets lineCount back to 2. An incomplete one
                // is passed to setActive instead.
                if (textBox.isComplete()) {
                    display.showScene();
                    display.setOverlay(0);
                    textBox.lineCount = 2;
                } else {
                    textBox.setActive(true, 1);
                }
                break;
            default:
                break;
        }
        if (!textBox.isComplete()) {
            GameScreen2.drawLeftButton(null, "\u8df3\u8fc7", 0, 0xffffff);
        }
    }

    public final void drawCutscene(Graphics g) {
        if (cutscene == null) {
            display.showScene();
            display.setOverlay(0);
            return;
        }
        Display2.setColor(0x0);
        cutscene.setPosition(320, 180);
        if (dropOffset > 0) {
            // These are letterbox bars around the centre line at 165. dropOffset moves between 0
            // and 95 in steps of 19, which is 5 frames each way. At 95, only the band from 70 to
            // 260 stays visible. The clip keeps the oversized bottom bar on the screen.
            g.setClip(0, 0, 640, 360);
            g.setColor(0);
            g.fillRect(0, 0, 640, 165 - dropOffset);
            g.fillRect(0, 165 + dropOffset, 640, 360);
        } else {
            Display2.setColor(0);
        }
        // These cutscene frames switch the bars between opening (1) and closing (2). Each
        // direction stops by itself at its limit.
        switch (cutscene.getFrame()) {
            case 28:
                dropState = 2;
                break;
            case 32:
                dropState = 1;
                break;
            case 42:
                dropState = 2;
                break;
            case 48:
                dropState = 1;
                break;
            case 64:
                dropState = 2;
                break;
            default:
                break;
        }
        switch (dropState) {
            case 1:
                if (dropOffset < 95) {
                    dropOffset += 19;
                    // screenX moves opposite to dropOffset by the same step.
                    screenX -= 19;
                } else {
                    dropState = 0;
                }
                break;
            case 2:
                if (dropOffset > 0) {
                    dropOffset -= 19;
                    screenX += 19;
                } else {
                    dropState = 0;
                }
                break;
            default:
                break;
        }
        // Setting cutscene to null makes the next call take the early return at the top.
        if (cutscene.isFinished()) {
            cutscene = null;
            display.showScene();
            display.setOverlay(0);
        }
        GameScreen2.drawLeftButton(null, "\u8df3\u8fc7", 0, 0xffffff);
        switch (Display2.keyCode) {
            case -7:
                cutscene = null;
                display.showScene();
                display.setOverlay(0);
                break;
            default:
                break;
        }
    }

    public final void drawDemo(Graphics g) {
        if (this.demo != null) {
            this.demo.draw(0, 0);
            // During either effect, the demo is pinned: a stopped clip goes back to frame 0, and
            // any other clip is held at savedFrame.
            if (GameScreen2.hasEffect(16) || GameScreen2.hasEffect(8)) {
                if (this.demo.getClip().isStopped()) {
                    this.demo.getClip().setFrame(0);
                    return;
                }
                this.demo.getClip().setFrame(savedFrame);
                return;
            }
            if (this.demo.getClip().isDone() && !this.demo.getClip().isStopped()) {
                this.demo.setStep(this.demo.step + 1);
                // Confirm only ends the demo when pathReady is clear. Result 3 from the save panel
                // clears it.
                if (!pathReady) {
                    switch (Display2.keyCode) {
                        case -5:
                        case 53:
                            display.showScene();
                            display.setOverlay(0);
                            GameScreen2.addEffect(8, 10, true);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        switch (display.dialog.drawSavePanel(g, 0, 360 - (MenuScreen.panelHeight + (MenuScreen.panelPadY << 1)), true)) {
            case 0:
                animateItems();
                drawSlots(g);
                return;
            case 2:
                return;
            case 3:
                pathReady = false;
                return;
            default:
                animateItems();
                drawSlots(g);
                textBox.drawText(20, 360 - (MenuScreen.panelHeight + (MenuScreen.panelPadY << 1)) + (MenuScreen.panelHeight + (MenuScreen.panelPadY << 1) - (LevelData2.measure(false, 1) << 1) - 4) / 2, 20, false, 1,
                        true, true, false, 1);
                switch (Display2.keyCode) {
                    case -7:
                        break;
                    case -5:
                    case 53:
                        if (textBox.isComplete()) {
                            lineIndex++;
                            clearSelectedItem();
                            if (lineIndex <= endIndex) {
                                enterState(dialogLines.lineAt(lineIndex));
                                return;
                            }
                            break;
                        }
                        textBox.setActive(false, 1);
                        return;
                    default:
                        return;
                }
                // remember where the demo stopped before opening the menu
                savedFrame = this.demo.getClip().getFrame();
                display.dialog.setMenuMode(2);
                GameScreen2.addEffect(8, 10, true);
                return;
        }
    }

    private void drawSlots(Graphics g) {
        if (decorations == null) {
            return;
        }
        if (slotOrder == null) {
            return;
        }
        if (dirty2) {
            // This limits the portraits to a band starting at y 50. The clip is always reset to
            // the full screen below.
            g.setClip(0, 50, 640, clipHeight);
        }
        // Slots are drawn in slotOrder, so later entries cover earlier ones. The y minus 3 and the
        // anchors (36 and 40, as Graphics BOTTOM with LEFT or RIGHT) place each portrait by its
        // bottom edge, mirrored when flip is set.
        for (int i = 0; i < slotCount; i++) {
            if (decorations[slotOrder[i]] != null && decorations[slotOrder[i]].visible) {
                Display2.drawImage(MenuScreen.getSpeakerImage(decorations[slotOrder[i]].imageId), decorations[slotOrder[i]].x,
                        decorations[slotOrder[i]].y - 3, decorations[slotOrder[i]].flip ? 40 : 36,
                        decorations[slotOrder[i]].flip ? 2 : 0);
            }
        }
        g.setClip(0, 0, 640, 360);
    }

    public final void restart(byte value) {
        // The start point comes from aiMode, shifted down by entryIndex.
        int x = Companion.getStartX(aiMode);
        int y = Companion.getStartY(aiMode) + entryIndex;
        int state = 4;
        lastSlot = -1;
        startX = x;
        startY = y;
        facing2 = -1;
        targetX = -1;
        targetY = -1;
        counter = 0;
        // This re-rolls the idle delay for each restart, between 300 and 600.
        idleDelay = Display2.random(300, 600);
        // Only entry 0 resets the play-time counter. Other entries keep the time already played.
        if (entryIndex == 0) {
            cursorX = 0;
        }
        if (entryIndex == 0 && player != null && state != 4) {
            player.setHealth(player.getMaxHealth());
        }
        enterState((byte) state);
    }

}
