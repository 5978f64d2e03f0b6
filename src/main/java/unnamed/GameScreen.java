/*
 * Runs the in-game screen: a state machine in which state 1 is live play, state 3 is a staged
 * loading sequence, and other states show portraits, the pause menu, results, the shop and a
 * confirm panel. changeState only records a pending state and applyPendingState commits it, so the
 * state switches between frames. Each frame, handleInput turns keys into hero actions, update
 * moves everything and resolves collisions against the map's tile codes, and paint draws the world
 * through the Viewport camera plus the HUD. Loading rebuilds every object list from the camera's
 * spawn rows across loadStep calls that must run in order, because later steps read the counts and
 * lists made by earlier ones. Static fields and static helpers are shared with the script layer
 * (Scene), and most helpers resume the paused script when they finish. Progress is stored and
 * restored through GameCanvas2.writeInt and readInt, under fixed keys with one entry per save
 * slot.
 */
package unnamed;

import java.util.Calendar;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds both per-instance and static state. Static code reaches the instance fields through
 * `instance`, so only one GameScreen is expected to be live at a time.
 */
public final class GameScreen {
    /**
     * The current screen state. The switch statements in this class handle the values 1, 2, 3, 5,
     * 7, 8, 9, 99 and 100, and any other value does nothing.
     */
    public static int state;
    /**
     * The state that was current before the last commit in applyPendingState. It starts at -1.
     */
    private static int previousState = -1;
    /**
     * A negative value means no change is pending. changeState stores the requested state here,
     * and applyPendingState consumes it and sets it back to -1.
     */
    private static int pendingState = -1;
    /**
     * The canvas passed to the constructor. It supplies key queries, the UI helper (ui) and screen
     * switching.
     */
    public static GameCanvas2 display;
    /**
     * Set by the constructor. Static helpers, such as the collision and script callbacks, reach
     * the per-instance fields through it.
     */
    public static GameScreen instance;
    /**
     * Reset to zero by startNewGame.
     */
    private static int tick = 0;
    private static int blinkCount = 0;
    /**
     * Rows of five numbers. Only row 0 is read here: [0] is the level that startNewGame loads, [1]
     * is the scene offset within that level, [2] is the left camera limit in play mode 1, and [3]
     * and [4] are the spawn x and y in that mode.
     */
    private static int[][] levelSettings;
    /**
     * When this is 1, isPlayModeOne is true and the fixed start from levelSettings row 0 replaces
     * the map's own spawn. startNewGame sets it to 1.
     */
    private static int playMode;
    /**
     * The loading variant given to enterState. State 3 reads it to choose between loading
     * sequences 1 to 5. Value 4 restores from a save and keeps collectedItems.
     */
    private byte stageType;
    /**
     * True while a portrait is shown (setPortrait with a positive portrait). The dialogue and
     * text-box code uses it to clip around the portrait or make room for it.
     */
    private boolean busy;
    private boolean ready;
    /**
     * The zero-based menu icon index of the portrait. setPortrait sets it to portrait - 1.
     */
    private int pictureIndex;
    private int pictureX;
    private int pictureY;
    /**
     * The visible height of the portrait clip in state 5. setHeightTween can grow it by heightStep
     * over heightFrames frames.
     */
    private int pictureHeight;
    private int heightStep;
    private int heightFrames;
    /**
     * Frames of play counted in state 1 outside demo mode. The HUD divides by 15 and by 60, so 15
     * frames make one displayed second.
     */
    private static int playTime;
    /**
     * Subtracted from playTime only for the time rank on the results row.
     */
    private static int cursorY;
    /**
     * When set at the end of loading sequence 2, the game is saved to slot 0 and the flag is
     * cleared.
     */
    public static boolean paused;
    /**
     * How far one pan sub-step moves. scrollViewTo sets it, and camera state 2 moves panX and panY
     * by it five times per frame.
     */
    private static int panStep;
    private static int panTargetX;
    private static int panTargetY;
    /**
     * The current pan centre in map coordinates. It starts from the view centre when scrollViewTo
     * begins.
     */
    private static int panX;
    private static int panY;
    /**
     * The top-left corner of the 640x360 view, as computed by computeViewRects. Camera scrolls
     * move the Viewport by the difference from its current scroll.
     */
    private static int viewLeft;
    private static int viewTop;
    /**
     * {left, top, right, bottom} of the visible view. outerRect is twice that size around the same
     * centre, and cullRect extends the view by two tiles on each side.
     */
    private static int[] viewRect;
    private static int[] outerRect;
    private static int[] cullRect;
    /**
     * The actor that camera states 1 and 3 centre on. It is set by selectActor.
     */
    private static Actor2 focus;
    /**
     * 0 leaves the camera alone, 1 follows the focus through camera.tick, 2 pans toward panTarget,
     * and 3 snaps to the focus. previousCameraState is restored when a pan ends.
     */
    private static int cameraState;
    private static int previousCameraState;
    /**
     * One entry per type-20 pickup row in map order. An entry is 1 once that pickup has been
     * collected. enterState replaces the array except for stageType 4, and saveGame and loadGame
     * store all 40 entries.
     */
    private static int[] collectedItems;
    /**
     * Set by setBusy and stored in saves. Handles whose param is -1000 or less start active only
     * when it is true, and tier-3 movers are built only when it is false.
     */
    public static boolean gameOver;
    /**
     * While true, the HUD shows the boss bar and levelMusic can switch to the boss track.
     */
    public static boolean bossFight;
    public static Enemy boss;
    /**
     * Created once in loadStep 5 and reused for later scenes. It supplies the tile grid, spawn
     * rows and scroll position.
     */
    public static Viewport camera;
    public Controller controller;
    /**
     * When true, levelMusic always returns track 4. handleKeyAction and markDone set it before the
     * results state.
     */
    public static boolean tutorialMode;
    public static int level;
    /**
     * The index of the current scene within the level, starting at 0. Reaching sceneCounts[level]
     * ends the level and goes to state 8.
     */
    public static int subLevel;
    /**
     * The number of scenes in each level, indexed by level 0 to 15. Level 10 has 4 scenes, levels
     * 14 and 15 have one, and the rest have two.
     */
    private static int[] sceneCounts;
    /**
     * The map (world), scene and spawn handle type that loadStep 5 and 8 use. They are set by
     * loadScene and restart.
     */
    private int world;
    private int scene;
    private int spawnType;
    public static Hero player;
    /**
     * Map objects that fall into no other list, such as doors (21, 22), exits with attribute 1 and
     * damage areas with attribute 11. Built in loadStep 6, it can keep trailing null entries when
     * rows are skipped.
     */
    private static TileMap2[] activeHandles;
    /**
     * Objects of map types 27 and 28, built in loadStep 7.
     */
    public static TileMap2[] sprites;
    /**
     * Actors from type-3 rows, tier-2 movers and missiles. It is updated by updateObjects and
     * updateEntities and drawn after the actors array.
     */
    public static SpriteList entities;
    /**
     * Action commands from type-20 rows (collectibles) plus units spawned by scripts.
     */
    private static SpriteList pickups;
    /**
     * Objects from type-13 and type-18 rows. moveAndCollide lets a falling hero land and ride on
     * them.
     */
    private static Dialog[] triggers;
    /**
     * Hazards from rows of types 14, 15, 16, 17 and 19. Kinds 1 to 3 wake when the player comes
     * near.
     */
    private Decor[] traps;
    private static SpriteList enemies;
    /**
     * Objects from type-24 rows, which are updated and drawn only.
     */
    private Prop[] blocks;
    /**
     * Twenty slots indexed by the mover kind from the spawn row (column 3). Script helpers such as
     * moveUnitTo and setUnitParam address units by that slot number.
     */
    private static Actor2[] actors;
    /**
     * Speaker portraits for dialogue. The array is indexed by marker id, and markerOrder lists ids
     * in drawing order for markerCount entries.
     */
    private Marker[] markers;
    private int[] markerOrder;
    private int markerCount;
    /**
     * The marker slot of the line now being spoken. loadDialogLines resets it to -1 so that no
     * speaker is selected.
     */
    private int currentSlot;
    /**
     * Progress of the loading sequence in state 3. It rises by 5 up to 100 and then by 1, and the
     * sequence finishes once it passes 110.
     */
    private int loadProgress;
    /**
     * All rows of the current dialogue script. textBox holds the laid-out text of the row on show.
     */
    private LevelData2 dialogLines;
    private LevelData2 textBox;
    /**
     * One byte per tip number. A positive byte means the tip has already been shown, so
     * queueAction ignores it.
     */
    private byte[] flags;
    private int currentTip;
    /**
     * The tip waiting for a quiet moment to be shown. -1 means none, and paint shows it and clears
     * it.
     */
    private int pendingTip = -1;
    /**
     * The used flags of the three save slots, read from entries 0 to 2 of key 113.
     */
    private byte[] usedSlots;
    /**
     * The dialogue row being shown and the last row of the current range, as set by setPath or
     * startPathFollow.
     */
    private int lineIndex;
    private int lastLine;
    private int mapOffset;
    /**
     * 0 draws dialogue as a bubble beside the speaking marker, and 1 draws it in the bottom save
     * panel.
     */
    private int mapType;
    /**
     * The most recent index is kept in the last of ten entries. Older entries shift toward index
     * 0.
     */
    private int[] history = new int[10];
    /**
     * Frames since the last pushHistory, counted by markIdle in state 5.
     */
    private int idleCount;
    private Animation cutscene;
    /**
     * Counts per object category, computed from the spawn rows in loadStep 5. The following steps
     * size their arrays and loops from them.
     */
    private int handleCount;
    private int actorCount;
    private int enemyCount;
    private static int spriteCount;
    private static int triggerCount;
    private int actionCount;
    private static int moverCount;
    private int trapCount;
    private int blockCount;
    /**
     * Offsets added to the spawn position of type-27 objects, indexed by that object's state minus
     * 1.
     */
    private static final int[][] spriteOffsets;
    /**
     * changeState sets this to true. When applyPendingState finds it false, it runs only the
     * reduced setup for states 7 and 8.
     */
    private boolean fullTransition = true;
    /**
     * Counts down the frames during which a defeated boss's bar blinks before the boss is cleared.
     */
    private int barBlink = 0;
    /**
     * Set by startPathFollow. While it is true, the confirm key does not end the demo. Save panel
     * result 3 clears it.
     */
    private boolean transitioning;
    private DemoPlayer demo;
    /**
     * The demo clip frame remembered when the menu panel opens. drawDemo holds the clip on it
     * while a fade runs.
     */
    private int savedFrame;
    /**
     * Its parity chooses the side each missile enters from. missileDelay counts the frames until
     * the next missile.
     */
    private int missileCount = 0;
    private int missileDelay = GameCanvas2.random(300, 600);
    /**
     * The last spot where the player stood on a solid tile. refreshView puts the player back
     * there.
     */
    private int safeX;
    private int safeY;
    /**
     * The respawn point recorded at doors. -1 means none, and the map's spawn handle is used
     * instead.
     */
    private static int checkpointX;
    private static int checkpointY;
    /**
     * The x the player is walking to under script control. autoWalk selects the state-62 walk at
     * fixed speed instead of walk().
     */
    private static int walkTargetX;
    private static boolean autoWalk;
    /**
     * shakeMode -1 means no shake. shakeTime 0 means idle, and any other value counts up to 8
     * frames while shakeX and shakeY offset the world.
     */
    private static int shakeMode;
    private static int shakeTime;
    private static int shakeX;
    private static int shakeY;
    private static int shakeAmount;
    private static Animation goArrow;
    /**
     * The frames left to show the GO arrow. It is set to 45 by showGoArrow.
     */
    private static int goArrowTime;
    /**
     * The frames left for the wave banner in quick mode.
     */
    private static int bannerTime;
    /**
     * Horizontal repeat step of the side-wall image, indexed by the same level group as the wall
     * frame.
     */
    private int[] tileSteps = {58, 100, 80, 80};
    private boolean overlayOn = false;
    /**
     * 0 hides the side walls, 1 lowers them, 2 raises them and 3 holds them. overlayX and overlayY
     * hold the current left and right wall positions.
     */
    private int overlayState = 0;
    private int[] overlayX;
    private int[] overlayY;
    private int[] overlayStartX;
    private int[] overlayEndY;
    /**
     * Pixels added to both walls' y each frame: +16 while lowering, -16 while raising, 0
     * otherwise.
     */
    private int overlayStep;
    private int overlayStart;
    private int overlayLength;
    private int scrollOffset;
    /**
     * The half-height of the open gap between the cutscene's letterbox bars.
     */
    private int dropOffset;
    /**
     * 1 opens the letterbox bars, 2 closes them and 0 holds them.
     */
    private int barMotion = 0;
    /**
     * True while the player stands on a door handle (type 21 or 22) this frame.
     */
    public boolean atDoor = false;
    /**
     * Frames waited after the pause key. The pause takes effect once the delay passes 1.
     */
    private int pauseDelay = 0;
    private boolean pausePending = false;

    static {
        int[] defaults = {5, 10, 5, 10, 4};
        // Only row 0 is used. It starts at level 11, scene offset 1, left limit 1560, and spawn at
        // 1740 by 330.
        levelSettings = new int[][]{{11, 1, 1560, 1740, 330}, {6, 1, 1560, 1740, 290}, {3, 1, 1560, 1740, 310},
                {9, 1, 1560, 1740, 290}, {11, 1, 1560, 1740, 330}};
        viewRect = new int[4];
        outerRect = new int[4];
        cullRect = new int[4];
        cameraState = 0;
        previousCameraState = 0;
        // Forty entries, enough for up to 40 pickup rows per level.
        collectedItems = new int[40];
        gameOver = false;
        bossFight = false;
        tutorialMode = false;
        level = 0;
        subLevel = 0;
        // Sixteen entries, one per level number used by levelMusic (0 to 15).
        sceneCounts = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 4, 2, 2, 2, 1, 1};
        // Row n holds the offset for a type-27 object whose state is n + 1.
        spriteOffsets = new int[][]{{160, 180}, {160, 180}, {330, 180}, {270, 180}, {160, 180}};
        // -1 means no checkpoint has been reached yet.
        checkpointX = -1;
        checkpointY = -1;
        // -1 leaves no shake mode selected until startShake runs.
        shakeMode = -1;
        shakeAmount = 4;
    }

    /**
     * Registers itself as the shared instance and stores the canvas. init must still run before
     * play.
     */
    public GameScreen(GameCanvas2 canvas) {
        instance = this;
        display = canvas;
    }

    public final void init() {
        // A fresh game state: play time, hero, dialogue holders and the tip flags are all replaced
        // on every call.
        playTime = 0;
        player = new Hero();
        dialogLines = new LevelData2();
        textBox = new LevelData2();
        flags = new byte[20];
        // Three bytes, one per save slot, filled by loadFlags straight after.
        usedSlots = new byte[3];
        // The save slots' used flags come from the record store, for the load screen.
        loadFlags();
        paused = false;
        // Later calls keep the existing controller and cache but still replace the player, dialog data,
        // flags and map data.
        if (controller == null) {
            // The controller and database are created once and then shared through the static
            // Controller.database.
            controller = new Controller();
            if (Controller.database == null) {
                Controller.database = new Database(controller);
            }
            // preloads resource 12
            int loadedSize = Controller.database.readRecord(12).lineCount;
        }
    }

    public static void setPlayMode(int mode) {
        playMode = mode;
    }

    public static boolean isPlayModeOne() {
        if (playMode == 1) {
            return true;
        }
        return false;
    }

    public static void setCursorY(int value) {
        cursorY = value;
    }

    // 2 below 2700, 1 below 5400, else 0
    private static int timeRank(int value) {
        // HUD time is playTime / 15 seconds, so 2700 frames is 3:00 and 5400 frames is 6:00. For
        // example, 3000 frames gives rank 1.
        if (value < 2700) {
            return 2;
        }
        if (value >= 2700 && value < 5400) {
            return 1;
        }
        return 0;
    }

    // 2 when nothing was counted, else 0
    private static int hitRank(int value) {
        // Zero hits is the only case that earns rank 2.
        if (value <= 0) {
            return 2;
        }
        return 0;
    }

    /** The music of the level in play, or -1 for none. */
    private static int levelMusic() {
        int track = -1;
        // Levels come in groups of three, and each group has its own track (5 to 8). Levels 0 and
        // 13 to 15 share track 4. Any other level keeps -1, so no music plays.
        switch (level) {
            case 0: 
            case 13: 
            case 14: 
            case 15: {
                track = 4;
                break;
            }
            case 1: 
            case 2: 
            case 3: {
                track = 5;
                break;
            }
            case 4: 
            case 5: 
            case 6: {
                track = 6;
                break;
            }
            case 7: 
            case 8: 
            case 9: {
                track = 7;
                break;
            }
            case 10: 
            case 11: 
            case 12: {
                track = 8;
            }
        }
        // During a boss fight the second and third level of each group switch to track 9. The
        // first levels (1, 4, 7, 10) keep their group track.
        if (bossFight) {
            switch (level) {
                case 2: 
                case 3: 
                case 5: 
                case 6: 
                case 8: 
                case 9: 
                case 11: 
                case 12: {
                    track = 9;
                }
            }
        }

        if (tutorialMode) {
            track = 4;
        }
        return track;
    }

    public final void applyPendingState() {
        // Nothing pending returns at once, so this is safe to call on every frame.
        if (pendingState < 0) {
            return;
        }
        // Input is cleared so that the key which caused the change is not seen again by the new
        // state.
        GameCanvas2.resetInput();
        previousState = state;
        state = pendingState;
        pendingState = -1;
        // The pause menu (7) keeps the level music playing, and every other target stops it first.
        if (state != 7) {
            GameCanvas2.stopMusic();
        }
        // The reduced path resets the flag so the next change is full again. Only states 7 and 8
        // do any setup here, and no music starts.
        if (!fullTransition) {
            fullTransition = true;
            switch (state) {
                case 7: {
                    display.ui.resetState();
                    return;
                }
                case 8: {
                    // Rows: [0] coins and hit rank, [1] play time and time rank, [2] the combined
                    // rank from Rating.rank, [3] the bonus row Rating.bonus[level][combined rank].
                    // For example, 0 hits and 2000 frames give hitRank 2 and timeRank 2.
                    int[][] results = new int[][]{{player.coins, hitRank(player.getHits())}, {playTime, timeRank(playTime)}, {Rating.rank(hitRank(player.getHits()), timeRank(playTime))}, Rating.bonus[level][Rating.rank(hitRank(player.getHits()), timeRank(playTime))]};

                    display.ui.setRecordData(results);
                    break;
                }
            }
            return;
        }
        // Full path: each state sets up its UI and music.
        switch (state) {
            case 1: {
                // State 1 restarts the level track when it has one. A level without a track falls
                // through with music stopped.
                int track = levelMusic();
                if (track >= 0) {
                    GameCanvas2.playMusic(track);
                    return;
                }
                break;
            }
            case 3: {
                // Ends the boss fight and drops the boss before sounds are released. No music is
                // started for this state.
                bossFight = false;
                boss = null;
                display.ui.initProgressBar();
                GameCanvas2.releaseSounds();
                return;
            }
            case 5: {
                // Clears the portrait flag before the picture screen starts with track 3.
                busy = false;
                GameCanvas2.playMusic(3);
                break;
            }
            case 7: {
                // The pause menu resets its UI state and plays track 3.
                display.ui.resetState();
                GameCanvas2.playMusic(3);
                return;
            }
            case 8: {
                // The boss fight and the boss are cleared before the results are built, and the
                // score is added before switching to screen 10.
                boss = null;
                bossFight = false;
                // Row 1 ranks the time as playTime less cursorY, while the combined rating in rows
                // 2 and 3 still ranks playTime alone.
                int[][] results = new int[][]{{player.coins, hitRank(player.getHits())}, {playTime, timeRank(playTime - cursorY)}, {Rating.rank(hitRank(player.getHits()), timeRank(playTime))}, Rating.bonus[level][Rating.rank(hitRank(player.getHits()), timeRank(playTime))]};

                display.ui.setRecordData(results);
                // recordData[3] holds pairs. For each pair the score gains its second value times
                // 5, plus level * 220 + 200. For example, on level 2 a pair whose second value is
                // 3 adds 15 + 440 + 200 = 655.
                int i = 0;
                while (i < display.ui.recordData[3].length / 2) {
                    GameCanvas2.score += display.ui.recordData[3][i * 2 + 1] * 5 + level * 220 + 200;
                    ++i;
                }
                // The results are then shown on canvas screen 10.
                GameCanvas2.requestScreen(10);
                return;
            }
            case 9: {
                // Game over clears the boss and the menu panel, then switches to canvas screen 11.
                boss = null;
                bossFight = false;
                MenuScreen.resetPanelState();
                GameCanvas2.requestScreen(11);
                return;
            }
            case 99: {
                // Entering the shop (99) releases sounds and loads the shop images.
                GameCanvas2.releaseSounds();
                GameCanvas2.resetInput();
                display.ui.loadImages();
                return;
            }
            case 100: {
                GameCanvas2.resetInput();
                // The confirm panel resets its selection to the first option and shows a fixed
                // message with the current score.
                display.ui.confirmText.selection = 0;
                display.ui.confirmText.setText("\u662f\u5426\u4e0a\u4f20\u6210\u7ee9?\n\u5f53\u524d\u79ef\u5206\uff1a" + GameCanvas2.score + "\n\u9009\u62e9\u786e\u8ba4 \u63d0\u4ea4\u6210\u7ee9\n\u9009\u62e9\u8fd4\u56de \u7ee7\u7eed\u6e38\u620f");

                // The panel is 620 by 320 in style 8.
                display.ui.confirmText.setSize(620, 320);
                display.ui.confirmText.style = 8;
                return;
            }
        }
    }

    public static boolean isPauseState(int value) {
        // Returns true only while the pause menu (state 7) is current. The value argument is not
        // consulted.
        if (state == 7) {
            return true;
        }
        return false;
    }

    public final void changeState(int newState) {
        // Music stops at once, but the state changes only when applyPendingState next runs. Until
        // then the old state keeps updating and painting.
        GameCanvas2.stopMusic();
        fullTransition = true;
        pendingState = newState;
    }

    public final void handleInput() {
        // While a script scene runs, keys only close a finished dialog and resume the script. No
        // hero control happens.
        if (Scene.active) {
            if (Dialog2.isVisible() && Dialog2.isDone()) {
                Scene.resumeScene();
                Scene.setWaitState(0);
            }
            return;
        }
        // Only live play (state 1) turns keys into hero actions.
        switch (state) {
            case 1: {
                boolean popupHandled;
                if (Scene.active) {
                    if (Dialog2.isVisible() && Dialog2.isDone()) {
                        Scene.resumeScene();
                        Scene.setWaitState(0);
                    }
                    popupHandled = true;
                } else {
                    popupHandled = false;
                }
                // Keys act only while no dialog, menu dialog or script panel is open.
                if (!popupHandled && !isAnyModeActive()) {
                    GameScreen screen = instance;
                    boolean keyConsumed;
                    // A pending pause eats the keys of the following frames. It commits state 7
                    // once pauseDelay passes 1, which is two frames after the press.
                    if (screen.pausePending) {
                        // the pause key takes effect after two frames
                        screen.pauseDelay++;
                        if (screen.pauseDelay > 1) {
                            screen.pausePending = false;
                            screen.pauseDelay = 0;
                            screen.changeState(7);
                        }
                        keyConsumed = true;
                    } else {
                        keys:
                        switch (GameCanvas2.keyCode) {
                            // Key -7 asks for the shop (state 99) only when shops are enabled. The
                            // key is not consumed, so the hero handling below still runs.
                            case -7: {
                                if (GameCanvas2.shopEnabled) {
                                    screen.changeState(99);
                                }
                                keyConsumed = false;
                                break;
                            }
                            case -6: {
                                // Key -6 only arms the pause. The countdown above finishes it.
                                if (!screen.pausePending) {
                                    screen.pausePending = true;
                                    screen.pauseDelay = 0;
                                }
                                keyConsumed = true;
                                break;
                            }
                            case -5: 
                            // Confirm (-5 or 53) on the ground over a door handle (type 21 or 22)
                            // plays sound 17 and consumes the key. Handles before the matching one
                            // are updated in this scan.
                            case 53: {
                                if (player.isOnGround() && activeHandles != null) {
                                    for (int index = 0; index < activeHandles.length; index++) {
                                        if (activeHandles[index] != null) {
                                            switch (activeHandles[index].type) {
                                                case 21: 
                                                case 22: {
                                                    if (activeHandles[index].intersects(player)) {
                                                        GameCanvas2.playSound(17);
                                                        keyConsumed = true;
                                                        break keys;
                                                    }
                                                    break;
                                                }
                                            }
                                            // Handles are updated here as a side effect of the
                                            // scan.
                                            activeHandles[index].update();
                                        }
                                    }
                                }
                                keyConsumed = false;
                                break;
                            }
                            default: {
                                keyConsumed = false;
                                break;
                            }
                        }
                    }
                    if (!keyConsumed) {
                        // Key map: down is -2 or 56, attack is -5 or 53, and 48 throws a water
                        // ball. Jump is -1 or 50, with 49 and 51 jumping left and right. Left is
                        // -3 or 52 (walk(1)) and right is -4 or 54 (walk(2)).
                        switch (player.getState()) {
                            case 1: {
                                // Standing: holding down switches to state 8. Otherwise attack,
                                // water ball, jump or walk are tried in that order.
                                GameScreen walker = instance;
                                if (!display.isKeyPressed(-2) && !display.isKeyPressed(56)) {
                                    if (!display.isKeyPressed(-5) && !display.isKeyPressed(53)) {
                                        if (display.isKeyPressed(48)) {
                                            // trySpend uses up a water ball. When none is left and
                                            // hasCoins is false, shop 8 opens if shops are
                                            // enabled, or else a message is shown.
                                            if (player.trySpend()) {
                                                player.setState(player.attackState);
                                            } else {
                                                if (player.hasCoins()) {
                                                    break;
                                                }
                                                if (GameCanvas2.shopEnabled) {
                                                    MenuScreen.openDialog(8);
                                                    break;
                                                }
                                                Dialog2.showText("\u6c34\u7403\u7528\u5b8c\u4e86", -1);
                                            }
                                        } else if (!display.isKeyPressed(-1) && !display.isKeyPressed(50) && !display.isKeyPressed(49) && !display.isKeyPressed(51)) {
                                            // Left alone calls walk(1) and right alone calls
                                            // walk(2). Both held does nothing while standing.
                                            if (display.isKeyPressed(-4) || display.isKeyPressed(54) || display.isKeyPressed(-3) || display.isKeyPressed(52)) {
                                                if (!display.isKeyPressed(-4) && !display.isKeyPressed(54)) {
                                                    walker.walk(1);
                                                } else if (!display.isKeyPressed(-3) && !display.isKeyPressed(52)) {
                                                    walker.walk(2);
                                                    break;
                                                }
                                            }
                                        } else {
                                            // A jump starts in state 3 with vertical speed -24.
                                            // The diagonal keys also walk, unless the last key was
                                            // a straight-up jump key.
                                            player.setState(3);
                                            player.setVelocityY(-24);
                                            if (!display.isKeyPressed(51)) {
                                                if (display.isKeyPressed(49) && GameCanvas2.keyCode != -1 && GameCanvas2.keyCode != 50) {
                                                    walker.walk(1);
                                                }
                                                break;
                                            }
                                            // Both 49 and 51 held: the most recent of the two
                                            // decides the side, and when neither is the last key
                                            // the current facing is kept.
                                            if (display.isKeyPressed(49)) {
                                                if (GameCanvas2.keyCode == 51) {
                                                    walker.walk(2);
                                                } else if (GameCanvas2.keyCode == 49) {
                                                    walker.walk(1);
                                                } else {
                                                    if (GameCanvas2.keyCode == -1 || GameCanvas2.keyCode == 50) {
                                                        break;
                                                    }
                                                    walker.walk(player.getDirection());
                                                }
                                            } else {
                                                if (GameCanvas2.keyCode == -1 || GameCanvas2.keyCode == 50) {
                                                    break;
                                                }
                                                walker.walk(2);
                                            }
                                        }
                                    } else if (player.tryAttack()) {
                                        player.setState(player.attackState);
                                    } else {
                                        // When tryAttack fails without the slingshot (active), the
                                        // shop opens at 7 if it is enabled, otherwise a message is
                                        // shown. The water-ball key does the same with shop 8 when
                                        // trySpend finds no coin left.
                                        if (player.active) {
                                            break;
                                        }
                                        if (GameCanvas2.shopEnabled) {
                                            MenuScreen.openDialog(7);
                                            break;
                                        }
                                        Dialog2.showText("\u672a\u83b7\u5f97\u5f39\u5f13", -1);
                                    }
                                    return;
                                }
                                // Reached only while down is held. State 8 is the crouch handled
                                // in case 8 below.
                                player.setState(8);
                                break;
                            }
                            case 2: {
                                // Walking: the same choices as standing, except that releasing
                                // every direction key (or holding both) returns to state 1.
                                GameScreen walker = instance;
                                if (!display.isKeyPressed(-5) && !display.isKeyPressed(53)) {
                                    if (display.isKeyPressed(48)) {
                                        if (player.trySpend()) {
                                            player.setState(player.attackState);
                                        } else {
                                            if (player.hasCoins()) {
                                                break;
                                            }
                                            if (GameCanvas2.shopEnabled) {
                                                MenuScreen.openDialog(8);
                                                break;
                                            }
                                            Dialog2.showText("\u6c34\u7403\u7528\u5b8c\u4e86", -1);
                                        }
                                    } else if (!display.isKeyPressed(-1) && !display.isKeyPressed(50) && !display.isKeyPressed(49) && !display.isKeyPressed(51)) {
                                        if (display.isKeyPressed(-4) || display.isKeyPressed(54) || display.isKeyPressed(-3) || display.isKeyPressed(52)) {
                                            if (!display.isKeyPressed(-4) && !display.isKeyPressed(54)) {
                                                walker.walk(1);
                                                break;
                                            }
                                            if (!display.isKeyPressed(-3) && !display.isKeyPressed(52)) {
                                                walker.walk(2);
                                                break;
                                            }
                                            // Left and right together cancel the walk.
                                            player.setState(1);
                                            break;
                                        }
                                        player.setState(1);
                                    } else {
                                        player.setState(3);
                                        player.setVelocityY(-24);
                                        if (!display.isKeyPressed(51)) {
                                            if (display.isKeyPressed(49) && GameCanvas2.keyCode != -1 && GameCanvas2.keyCode != 50) {
                                                walker.walk(1);
                                            }
                                            break;
                                        }
                                        if (display.isKeyPressed(49)) {
                                            if (GameCanvas2.keyCode == 51) {
                                                walker.walk(2);
                                            } else if (GameCanvas2.keyCode == 49) {
                                                walker.walk(1);
                                            } else {
                                                if (GameCanvas2.keyCode == -1 || GameCanvas2.keyCode == 50) {
                                                    break;
                                                }
                                                walker.walk(player.getDirection());
                                            }
                                        } else {
                                            if (GameCanvas2.keyCode == -1 || GameCanvas2.keyCode == 50) {
                                                break;
                                            }
                                            walker.walk(2);
                                        }
                                    }
                                } else if (player.tryAttack()) {
                                    player.setState(player.attackState);
                                } else {
                                    if (player.active) {
                                        break;
                                    }
                                    if (GameCanvas2.shopEnabled) {
                                        MenuScreen.openDialog(7);
                                        break;
                                    }
                                    Dialog2.showText("\u672a\u83b7\u5f97\u5f39\u5f13", -1);
                                }
                                return;
                            }
                            case 3: {
                                // Airborne in the first jump: attacks use Hero.mapState to pick
                                // the air version of the attack state, and the direction keys
                                // steer.
                                GameScreen walker = instance;
                                if (!display.isKeyPressed(-5) && !display.isKeyPressed(53)) {
                                    if (display.isKeyPressed(48)) {
                                        if (player.trySpend()) {
                                            // mapState converts the ground attack state into its
                                            // airborne form.
                                            player.setState(Hero.mapState(player.attackState));
                                        } else {
                                            if (player.hasCoins()) {
                                                break;
                                            }
                                            if (GameCanvas2.shopEnabled) {
                                                MenuScreen.openDialog(8);
                                                break;
                                            }
                                            Dialog2.showText("\u6c34\u7403\u7528\u5b8c\u4e86", -1);
                                        }
                                    } else {
                                        if (display.isKeyPressed(-4) || display.isKeyPressed(54) || display.isKeyPressed(-3) || display.isKeyPressed(52)) {
                                            if (!display.isKeyPressed(-4) && !display.isKeyPressed(54)) {
                                                walker.walk(1);
                                            } else if (!display.isKeyPressed(-3) && !display.isKeyPressed(52)) {
                                                walker.walk(2);
                                            }
                                        }
                                        // A further jump is allowed here only once vertical
                                        // velocity is at least -15, while the last key is 50, -1,
                                        // 49 or 51 and no jump is under way (attacking). A falling player
                                        // (velocity above 0) gets -16 and effect 3 at its
                                        // position, and a rising one is set to 0.
                                        if (player.getVelocityY() >= -15
                                                && (GameCanvas2.keyCode == -1 || GameCanvas2.keyCode == 50 || GameCanvas2.keyCode == 49 || GameCanvas2.keyCode == 51)
                                                && !player.attacking) {
                                            if (player.getVelocityY() > 0) {
                                                player.setVelocityY(-16);
                                                player.spawnEffect(3, player.getX(), player.getY());
                                            } else {
                                                player.setVelocityY(0);
                                            }
                                            player.setState(4);
                                            if (GameCanvas2.keyCode == 51) {
                                                walker.walk(2);
                                            } else if (GameCanvas2.keyCode == 49) {
                                                walker.walk(1);
                                            }
                                        }
                                    }
                                } else if (player.tryAttack()) {
                                    player.setState(Hero.mapState(player.attackState));
                                } else {
                                    if (player.active) {
                                        break;
                                    }
                                    if (GameCanvas2.shopEnabled) {
                                        MenuScreen.openDialog(7);
                                        break;
                                    }
                                    Dialog2.showText("\u672a\u83b7\u5f97\u5f39\u5f13", -1);
                                }
                                return;
                            }
                            case 4: {
                                // Second jump (state 4): only attacks and steering are possible,
                                // and no further jump.
                                GameScreen walker = instance;
                                if (!display.isKeyPressed(-5) && !display.isKeyPressed(53)) {
                                    if (display.isKeyPressed(48)) {
                                        if (player.trySpend()) {
                                            player.setState(Hero.mapState(player.attackState));
                                            break;
                                        }
                                        if (!player.hasCoins()) {
                                            if (!GameCanvas2.shopEnabled) {
                                                Dialog2.showText("\u6c34\u7403\u7528\u5b8c\u4e86", -1);
                                                break;
                                            }
                                            MenuScreen.openDialog(8);
                                        }
                                        // Reached when trySpend fails but coins remain: nothing
                                        // happens this frame.
                                        return;
                                    }
                                    if (!display.isKeyPressed(-4) && !display.isKeyPressed(54) && !display.isKeyPressed(-3) && !display.isKeyPressed(52)) {
                                        break;
                                    }
                                    if (!display.isKeyPressed(-4) && !display.isKeyPressed(54)) {
                                        walker.walk(1);
                                        break;
                                    }
                                    if (!display.isKeyPressed(-3) && !display.isKeyPressed(52)) {
                                        walker.walk(2);
                                        return;
                                    }
                                    break;
                                }
                                if (player.tryAttack()) {
                                    player.setState(Hero.mapState(player.attackState));
                                    break;
                                }
                                if (!player.active) {
                                    if (!GameCanvas2.shopEnabled) {
                                        Dialog2.showText("\u672a\u83b7\u5f97\u5f39\u5f13", -1);
                                        break;
                                    }
                                    MenuScreen.openDialog(7);
                                }
                                return;
                            }
                            case 7: {
                                // Bouncing after a stomp (state 7): only steering.
                                if (!display.isKeyPressed(-4) && !display.isKeyPressed(54) && !display.isKeyPressed(-3) && !display.isKeyPressed(52)) {
                                    break;
                                }
                                if (!display.isKeyPressed(-4) && !display.isKeyPressed(54)) {
                                    instance.walk(1);
                                    return;
                                }
                                if (!display.isKeyPressed(-3) && !display.isKeyPressed(52)) {
                                    instance.walk(2);
                                    return;
                                }
                                break;
                            }
                            case 8: {
                                // Crouching: once down is released and the animation is at or
                                // before frame 6, the animation jumps to frame 4.
                                if (!display.isKeyPressed(-2) && !display.isKeyPressed(56) && player.getAnimation().getFrame() <= 6) {
                                    player.getAnimation().setFrame(4);
                                    return;
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            }
        }
    }


    public final void update() {
        switch (state) {
            case 1:
                {
                    // Live play advances only while no dialog, menu dialog or script panel is
                    // open. The fixed order below is missiles, doors, entities, enemies, pickups,
                    // enemy contact, traps, platforms, the hero, blocks, companions and exits, and
                    // then the camera.
                    if (!Dialog2.isVisible() && !Dialog2.isOpening() && !Dialog2.isClosing() && !MenuScreen.dialogOpen && !isPanelOpen()) {
                        if (!GameCanvas2.demoMode) {
                            playTime++;
                        }
                        // missiles come in from alternating sides on these levels
                        switch (level) {
                            // Levels 10 to 12 send missiles, but not in demo mode or during a boss
                            // fight.
                            case 10:
                            case 11:
                            case 12:
                                if (!GameCanvas2.demoMode && !bossFight) {
                                    if (this.missileDelay > 0) {
                                        this.missileDelay--;
                                        // This break leaves only the level switch. The rest
                                        // of the frame (doors, enemies, pickups and so on) still
                                        // runs while the countdown is pending.
                                        break;
                                    }
                                    // The next missile comes after a random wait from
                                    // GameCanvas2.random(150, 300). The first wait used
                                    // random(300, 600).
                                    this.missileDelay = GameCanvas2.random(150, 300);
                                    Actor missile = new Actor();
                                    missile.loadConfig(10);
                                    // An even count gives direction 2 with positive speed. An odd
                                    // count gives direction 1 with negative speed, so the sides
                                    // alternate.
                                    missile.setDirection(this.missileCount % 2 == 0 ? 2 : 1);
                                    missile.setVelocityX(this.missileCount % 2 == 0 ? missile.getSpeed() : -missile.getSpeed());
                                    missile.airborne = true;
                                    // A missile facing 1 starts bodyWidth beyond the right edge
                                    // of the view, and any other starts the same distance beyond
                                    // the left edge, so each one enters from outside. Its y is 120
                                    // below the view top.
                                    missile.setPosition(missile.isFacing(1)
                                            ? Viewport.getScrollX() - Viewport.getViewX() + Viewport.getViewWidth() + missile.bodyWidth
                                            : Viewport.getScrollX() - Viewport.getViewX() - missile.bodyWidth,
                                            Viewport.getScrollY() + 120);
                                    this.missileCount++;
                                    missile.setExiting(true);
                                    missile.setState(2);
                                    missile.setActive(true);
                                    // Missiles join the shared entity list, so updateEntities
                                    // handles their damage.
                                    addEntity(missile);
                                }
                                break;
                            default:
                                break;
                        }

                        // doors: remember the checkpoint and react to the fire keys
                        GameScreen current = instance;
                        if (activeHandles == null) {
                            current.atDoor = false;
                        } else {
                            // onDoor is set when any door handle seen so far holds the grounded
                            // player.
                            boolean onDoor = false;
                            for (int i = 0; i < activeHandles.length; i++) {
                                if (activeHandles[i] == null) {
                                    // A null slot also clears atDoor, but a later non-null handle
                                    // sets it again from onDoor.
                                    current.atDoor = false;
                                } else {
                                    switch (activeHandles[i].type) {
                                        case 21:
                                        case 22:
                                            if (activeHandles[i].intersects(player) && player.isOnGround()) {
                                                onDoor = true;
                                                // The checkpoint is recorded only when the player
                                                // stands on a solid or ladder-top tile, with the
                                                // door's x and the player's y.
                                                switch (tileAtOffset(player, 0, 0)) {
                                                    case 1:
                                                    case 4:
                                                    case 6:
                                                    case 8:
                                                    case 9:
                                                    case 10:
                                                    case 11:
                                                    case 31:
                                                    case 32:
                                                        checkpointX = activeHandles[i].getX();
                                                        checkpointY = player.getY();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Outside demo mode and with no dialog open, confirm
                                                // on a door opens canvas screen 17.
                                                if (!GameCanvas2.demoMode && !isAnyModeActive()) {
                                                    switch (GameCanvas2.keyCode) {
                                                        case -5:
                                                        case 53:
                                                            GameCanvas2.requestScreen(17);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    current.atDoor = onDoor;
                                    // Each non-null handle is updated here every frame, whether or
                                    // not it is a door.
                                    activeHandles[i].update();
                                }
                            }
                        }
                        // Entity movement runs before collisions so that the hits below use this
                        // frame's positions.
                        instance.updateObjects(entities, false);

                        // enemies: returning home, walking to a target or moving freely
                        if (enemies != null) {
                            for (int i = 0; i < enemies.size; i++) {
                                if (enemies.get(i) != null) {
                                    Enemy enemy = (Enemy) enemies.get(i);
                                    // Returning units, set up by attackUnit, walk at returnSpeed
                                    // to homeX in state 14. On arrival they snap home, stand and
                                    // resume the script. For example, speed 6 with x 100 and home
                                    // 103 gives distance 3 < 6, which snaps.
                                    if (enemy.returning) {
                                        int homeX = enemy.homeX;
                                        int speed = enemy.returnSpeed;
                                        if (enemy.getX() < homeX) {
                                            enemy.setDirection(2);
                                        } else if (enemy.getX() > homeX) {
                                            enemy.setDirection(1);
                                        }
                                        if (!enemy.isState(14)) {
                                            enemy.setState(14);
                                        }
                                        switch (enemy.getDirection()) {
                                            case 1:
                                                enemy.setVelocityX(-speed);
                                                break;
                                            case 2:
                                                enemy.setVelocityX(speed);
                                                break;
                                            default:
                                                break;
                                        }
                                        enemy.move();
                                        int distance = Math.abs(enemy.getX() - enemy.homeX);
                                        if (distance < enemy.returnSpeed) {
                                            enemy.setX(enemy.homeX);
                                            enemy.returning = false;
                                            enemy.setState(1);
                                            Scene.resumeScene();
                                            Scene.setWaitState(0);
                                        }
                                        enemy.update();
                                    } else if (enemy.walkingToTarget) {
                                        adjustMove(enemy);
                                        if (Math.abs(enemy.getX() - enemy.targetX) < 10) {
                                            enemy.setX(enemy.targetX);
                                            enemy.walkingToTarget = false;
                                            enemy.setState(1);
                                            Scene.resumeScene();
                                            Scene.setWaitState(0);
                                        }
                                        enemy.update();
                                    } else {
                                        // Free enemies move and collide, and any items they hold
                                        // fall under gravity 4 per frame until grounded.
                                        moveAndCollide(enemy);
                                        enemy.update();
                                        if (enemy.getItems() != null) {
                                            for (int j = 0; j < enemy.getItems().length; j++) {
                                                if (enemy.getItems()[j] != null) {
                                                    enemy.getItems()[j].updateBounds();
                                                    if (!enemy.getItems()[j].isOnGround()) {
                                                        enemy.getItems()[j].setVelocityY(enemy.getItems()[j].getVelocityY() + 4);
                                                        moveAndCollide((Actor2) enemy.getItems()[j]);
                                                        enemy.getItems()[j].update();
                                                    }
                                                }
                                            }
                                        }
                                        if (enemy.getShots() != null) {
                                            for (int j = 0; j < enemy.getShots().length; j++) {
                                                // Shot id 45 is removed once it is below the map. An
                                                // inactive shot of another id is removed when its
                                                // edge passes the view test: facing 1 compares its
                                                // left edge with the view's right edge, and other
                                                // facings compare their right edge with the view's
                                                // left edge. Id 44 is never removed here.
                                                if (enemy.getShots()[j] != null && (enemy.getShots()[j].id == 45
                                                        ? enemy.getShots()[j].getY() - enemy.getShots()[j].effectHeight > camera.getHeight()
                                                        : enemy.getShots()[j].id != 44 && !enemy.getShots()[j].isActive()
                                                        && (enemy.getShots()[j].isFacing(1)
                                                        ? enemy.getShots()[j].getX() - enemy.getShots()[j].effectWidth / 2 < Viewport.getViewX() + Viewport.getViewWidth()
                                                        : enemy.getShots()[j].getX() + enemy.getShots()[j].effectWidth / 2 > Viewport.getViewX()))) {
                                                    enemy.removeShot(j);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // pickups touched by the player
                        if (!player.isState(18) && pickups != null) {
                            for (int i = 0; i < pickups.size; i++) {
                                ActionCommand pickup;
                                // A pickup is taken when it is not in state 4, is active and
                                // overlaps the player.
                                if (pickups.get(i) != null && !(pickup = (ActionCommand) pickups.get(i)).isState(4) && pickup.isActive() && player.intersects(pickup)) {
                                    switch (pickup.getKind()) {
                                        // Kind 1 adds one unit through changeUnits, kind 2 raises
                                        // max health by one and refills it, kind 3 adds a life,
                                        // kinds 4 and 5 add a coin, kinds 6 to 8 add 5, 10 or 50
                                        // experience, and kind 21 only spawns an effect.
                                        case 1:
                                            {
                                                instance.queueAction(10);
                                                player.changeUnits(1);
                                                player.spawnProjectile(player, 10, 0, 0);
                                                GameCanvas2.playSound(6);
                                                // Only kinds 1 to 4 record their slot in
                                                // collectedItems, and only when slotIndex is 0 or
                                                // more. Kinds 5 to 8 and 21 are never recorded.
                                                if (pickup.slotIndex >= 0) {
                                                    collectedItems[pickup.slotIndex] = 1;
                                                }
                                                break;
                                            }
                                        case 2:
                                            {
                                                instance.queueAction(11);
                                                player.setMaxHealth(player.getMaxHealth() + 1);
                                                player.setHealth(player.getMaxHealth());
                                                player.spawnProjectile(player, 10, 0, 0);
                                                GameCanvas2.playSound(5);
                                                if (pickup.slotIndex >= 0) {
                                                    collectedItems[pickup.slotIndex] = 1;
                                                }
                                                break;
                                            }
                                        case 3:
                                            {
                                                instance.queueAction(12);
                                                player.setLives(player.getLives() + 1);
                                                player.spawnProjectile(player, 10, 0, 0);
                                                player.spawnProjectile(player, 12, 0, -player.bodyHeight / 2, 64, 40, new int[]{pickup.getKind()});
                                                GameCanvas2.playSound(5);
                                                if (pickup.slotIndex >= 0) {
                                                    collectedItems[pickup.slotIndex] = 1;
                                                }
                                                break;
                                            }
                                        case 4:
                                            {
                                                instance.queueAction(1);
                                                player.addCoins(1);
                                                player.spawnProjectile(player, 11, 0, -player.bodyHeight / 2);
                                                player.spawnProjectile(player, 12, 0, -player.bodyHeight / 2, 170, 7, new int[]{4, 1});
                                                GameCanvas2.playSound(4);
                                                if (pickup.slotIndex >= 0) {
                                                    collectedItems[pickup.slotIndex] = 1;
                                                }
                                                break;
                                            }
                                        case 5:
                                            instance.queueAction(4);
                                            player.addCoins(1);
                                            player.spawnProjectile(player, 11, 0, -player.bodyHeight / 2);
                                            player.spawnProjectile(player, 12, 0, -player.bodyHeight / 2, 620, 10, new int[]{5});
                                            // Kind 5 also makes the hero visible again.
                                            player.setVisible(true);
                                            GameCanvas2.playSound(7);
                                            break;
                                        case 6:
                                            instance.queueAction(13);
                                            player.spawnProjectile(player, 11, 0, -player.bodyHeight / 2);
                                            player.addExperience(5);
                                            GameCanvas2.playSound(4);
                                            break;
                                        case 7:
                                            instance.queueAction(13);
                                            player.spawnProjectile(player, 11, 0, -player.bodyHeight / 2);
                                            player.addExperience(10);
                                            GameCanvas2.playSound(4);
                                            break;
                                        case 8:
                                            instance.queueAction(13);
                                            player.spawnProjectile(player, 11, 0, -player.bodyHeight / 2);
                                            player.addExperience(50);
                                            GameCanvas2.playSound(4);
                                            break;
                                        case 21:
                                            player.spawnProjectile(player, 11, 0, -player.bodyHeight / 2);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Every touched pickup is deactivated, including kinds with no
                                    // case above.
                                    pickup.setActive(false);
                                }
                            }
                        }
                        // Entity contact (stomps, damage and hits) is handled after pickups.
                        instance.updateEntities(entities, false);

                        // player against enemies: stomping, contact damage and attacks
                        if (enemies != null && !player.isState(18)) {
                            for (int i = 0; i < enemies.size; i++) {
                                if (enemies.get(i) != null) {
                                    Enemy enemy;
                                    if ((enemy = (Enemy) enemies.get(i)).getItems() != null) {
                                        // Items held by an enemy can be collected through
                                        // useItems.
                                        useItems(enemy.getItems());
                                    }
                                    if (enemy.isActive() && !enemy.isState(4)) {
                                        if (player.intersects(enemy)) {
                                            // A stomp needs the player falling, above the enemy's
                                            // y and in jump state 3 or 4. A type-6 enemy in state
                                            // 13 cannot be stomped. The player is set 4 px above
                                            // the enemy top, bounces at -24 in state 7, and the
                                            // enemy goes to state 6.
                                            if (player.getVelocityY() > 0 && player.getY() < enemy.getY() && (player.isState(3) || player.isState(4))
                                                    && (!enemy.isType(6) || !enemy.isState(13))) {
                                                player.setY(enemy.getY() - enemy.bodyHeight - 4);
                                                player.setVelocityY(-24);
                                                player.setState(7);
                                                enemy.setState(6);
                                            } else {
                                                // player.timer above zero (set to 45 on respawn)
                                                // blocks contact damage. An enemy in state 6 deals
                                                // none either.
                                                if (player.timer > 0 || enemy.isState(6)) {
                                                    continue;
                                                }
                                                // The hurt player is turned to face the enemy before
                                                // losing the enemy's power in units.
                                                player.setDirection(player.getX() < enemy.getX() ? 2 : 1);
                                                player.changeUnits(-enemy.getPower());
                                            }
                                        } else if (enemy.shotHits(player)) {
                                            if (player.timer > 0 || enemy.isState(6)) {
                                                // Same skip as above: a shot of the enemy during
                                                // invulnerability also skips the player's attack on
                                                // this enemy.
                                                continue;
                                            }
                                            player.setDirection(player.getX() < enemy.getX() ? 2 : 1);
                                            player.changeUnits(-enemy.getPower());
                                        } else if (enemy.attackHits(player)) {
                                            // attackHits damage is also skipped while the timer
                                            // runs, and the continue also skips the player's own
                                            // hit check on this enemy.
                                            if (player.timer > 0) {
                                                continue;
                                            }
                                            player.changeUnits(-enemy.getPower());
                                        }
                                        // A player shot turns the enemy to face the player and
                                        // applies the player's power through takeDamage.
                                        if (player.shotHits(enemy)) {
                                            enemy.setDirection(player.getX() > enemy.getX() ? 2 : 1);
                                            enemy.takeDamage(-player.getPower());
                                        }
                                    }
                                }
                            }
                        }

                        // traps hurting the player
                        current = instance;
                        if (!player.isState(18) && current.traps != null) {
                            // Kinds 1 to 5 hurt on contact. If the player is still invulnerable
                            // when touching one, the whole scan ends, so traps later in the array
                            // are not checked this frame.
                            trapScan: for (int i = 0; i < current.traps.length; i++) {
                                if (current.traps[i] != null && !current.traps[i].isState(4) && current.traps[i].isActive()) {
                                    switch (current.traps[i].getKind()) {
                                        case 1:
                                        case 2:
                                        case 3:
                                            if (current.traps[i].intersects(player)) {
                                                if (player.timer <= 0) {
                                                    player.changeUnits(-current.traps[i].getPower());
                                                    break;
                                                }
                                                break trapScan;
                                            }
                                            break;
                                        case 4:
                                        case 5:
                                            if (current.traps[i].intersects(player)) {
                                                if (player.timer <= 0) {
                                                    // Kinds 4 and 5 also set skipTurn on the player.
                                                    player.skipTurn = true;
                                                    player.changeUnits(-current.traps[i].getPower());
                                                    break;
                                                }
                                                break trapScan;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // A trap's attack box also hurts. During invulnerability this
                                    // break ends the trap loop.
                                    if (current.traps[i].attackHits(player)) {
                                        if (player.timer > 0) {
                                            break;
                                        }
                                        player.changeUnits(-current.traps[i].getPower());
                                    }
                                }
                            }
                        }

                        // traps that wake up when the player comes near
                        current = instance;
                        if (current.traps != null) {
                            for (int i = 0; i < current.traps.length; i++) {
                                if (current.traps[i] != null) {
                                    switch (current.traps[i].getKind()) {
                                        case 1:
                                        case 2:
                                        case 3:
                                            switch (current.traps[i].getState()) {
                                                case 1:
                                                    // Coordinates are compared by magnitude. Within 90
                                                    // px tip 5 is queued, and within 80 px the trap
                                                    // switches to state 2. For example, a distance of 85
                                                    // queues the tip but leaves the trap in state 1.
                                                    if (current.traps[i].isActive()
                                                            && Math.abs(Math.abs(player.getX()) - Math.abs(current.traps[i].getX())) <= 90) {
                                                        instance.queueAction(5);
                                                    }
                                                    if (current.traps[i].isActive()
                                                            && Math.abs(Math.abs(player.getX()) - Math.abs(current.traps[i].getX())) <= 80) {
                                                        current.traps[i].setState(2);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // Every trap is updated whether active or not.
                                    current.traps[i].update();
                                }
                            }
                        }
                        if (triggers != null) {
                            for (int i = 0; i < triggers.length; i++) {
                                if (triggers[i] != null) {
                                    triggers[i].update();
                                }
                            }
                        }
                        if (pickups != null) {
                            for (int i = 0; i < pickups.size; i++) {
                                if (pickups.get(i) != null) {
                                    Actor2 pickup;
                                    // Kind-5 pickups stay inactive while player.active is true.
                                    // onHeroHidden turns them back on when it is false.
                                    if ((pickup = pickups.get(i)).isKind(5) && player.active) {
                                        pickup.setActive(false);
                                    }
                                    pickup.update();
                                }
                            }
                        }

                        // the player: falling off the map, scripted walking and actions
                        current = instance;
                        // Falling below the map with lives left starts the death state 18. Without
                        // lives, quick mode goes to canvas screen 115 with nextScreen 4, and
                        // otherwise to state 9.
                        if (player.getY() - player.bodyHeight > camera.getHeight() && !player.isState(18)) {
                            if (player.getLives() > 0) {
                                GameCanvas2.playSound(9);
                                player.setHealth(0);
                                player.setState(18);
                                // A shake and fade mode 8 start here. The respawn
                                // under action 18 looks for that fade mode.
                                startShake(0);
                                GameCanvas2.startEffect(8, 10, false);
                            } else {
                                player.setHealth(0);
                                if (GameCanvas2.quickMode) {
                                    display.nextScreen = 4;
                                    GameCanvas2.requestScreen(115);
                                    display.changeScreen();
                                } else {
                                    current.changeState(9);
                                }
                            }
                        } else {
                            // Grounded on a solid or ladder tile updates the safe spot that
                            // refreshView returns to.
                            player.updateBounds();
                            if (player.isOnGround()) {
                                switch (tileAtOffset(player, 0, 0)) {
                                    case 1:
                                    case 4:
                                    case 6:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 31:
                                    case 32:
                                        current.safeX = player.getX();
                                        current.safeY = player.getY();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (player.walkingToTarget) {
                                walk: {
                                    // Under autoWalk the hero is kept in state 62 at a fixed speed
                                    // of 6. States other than 1, 2 and 62 skip the forcing for
                                    // this frame.
                                    if (autoWalk) {
                                        int direction = player.getDirection();
                                        if (player.isState(1)) {
                                            switch (direction) {
                                                case 1:
                                                case 2:
                                                    player.setState(62);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        switch (player.getState()) {
                                            case 1:
                                                player.setState(62);
                                                break;
                                            case 2:
                                            case 62:
                                                break;
                                            default:
                                                break walk;
                                        }
                                        switch (player.getDirection()) {
                                            case 1:
                                                player.setVelocityX(-6);
                                                break;
                                            case 2:
                                                player.setVelocityX(6);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        current.walk(player.getDirection());
                                    }
                                }
                                // Arrival within 10 px snaps to walkTargetX, ends both walk modes
                                // and resumes the script. For example, target 400 with x 393 gives
                                // 7, which snaps.
                                if (Math.abs(player.getX() - walkTargetX) < 10) {
                                    player.setX(walkTargetX);
                                    autoWalk = false;
                                    player.walkingToTarget = false;
                                    player.setState(1);
                                    Scene.resumeScene();
                                    Scene.setWaitState(0);
                                }
                            }
                            switch (player.getState()) {
                                case 1:
                                    // In demo mode the standing hero is held on frame 0.
                                    if (GameCanvas2.demoMode) {
                                        player.getAnimation().setFrame(0);
                                    }
                                    break;
                                case 3:
                                    {
                                        // Jump state 3 returns to standing on landing. Otherwise
                                        // gravity adds 4 per frame and the move is resolved by
                                        // moveAndCollide.
                                        if (player.isOnGround()) {
                                            player.setState(1);
                                            break;
                                        }
                                        // gravity starts on the frame after take-off
                                        if (player.gravityApplied) {
                                            player.setVelocityY(player.getVelocityY() + 4);
                                        } else {
                                            player.gravityApplied = true;
                                        }
                                        moveAndCollide(player);
                                        break;
                                    }
                                case 4:
                                    {
                                        if (player.isOnGround()) {
                                            player.setState(1);
                                            break;
                                        }
                                        // The double jump fires by itself once the fall speed
                                        // passes 4, which is more than one gravity step. It can
                                        // fire only once, until the next jump (Hero action 4)
                                        // sets jumping again.
                                        if (player.jumping && player.getVelocityY() > 4) {
                                            player.setVelocityY(-16);
                                            player.jumping = false;
                                            player.getAnimation().setFrame(2);
                                            player.spawnEffect(3, player.getX(), player.getY());
                                        } else {
                                            if (player.gravityApplied) {
                                                player.setVelocityY(player.getVelocityY() + 4);
                                            } else {
                                                player.gravityApplied = true;
                                            }
                                        }
                                        moveAndCollide(player);
                                        break;
                                    }
                                case 6:
                                    current.walk(player.getDirection());
                                    break;
                                case 7:
                                    {
                                        if (player.isOnGround()) {
                                            player.setState(1);
                                            break;
                                        }
                                        // The stomp bounce (state 7) uses gravity 4 but caps
                                        // vertical speed at 20 either way.
                                        if (player.gravityApplied) {
                                            player.setVelocityY(player.getVelocityY() + 4);
                                            if (Math.abs(player.getVelocityY()) >= 20) {
                                                player.setVelocityY(player.getVelocityY() > 0 ? 20 : -20);
                                            }
                                        } else {
                                            player.gravityApplied = true;
                                        }
                                        moveAndCollide(player);
                                        break;
                                    }
                                case 10:
                                    {
                                        if (player.isOnGround()) {
                                            player.setState(1);
                                            break;
                                        }
                                        // State 10 falls slowly, with gravity 1 per frame.
                                        if (player.gravityApplied) {
                                            player.setVelocityY(player.getVelocityY() + 1);
                                        } else {
                                            player.gravityApplied = true;
                                        }
                                        moveAndCollide(player);
                                        break;
                                    }
                                case 11:
                                    // When the state-11 animation ends, the hero turns round and
                                    // leaps with speed 10 in the new facing and -16 upward. For
                                    // example, facing 1 becomes 2 with x speed +10.
                                    if (player.getAnimation().isFinished()) {
                                        player.setState(3);
                                        player.setDirection(player.isFacing(1) ? 2 : 1);
                                        player.setVelocityX(player.isFacing(1) ? -10 : 10);
                                        player.setVelocityY(-16);
                                    }
                                    break;
                                case 12:
                                    // The climb (state 12) ends when no up or down key is held.
                                    if (!display.isKeyPressed(-1) && !display.isKeyPressed(50) && !display.isKeyPressed(-2) && !display.isKeyPressed(56)) {
                                        player.setState(1);
                                    }
                                    break;
                                case 17:
                                    // State 17 halts on the ground until its animation ends. In
                                    // the air it switches to the jump state when the animation
                                    // ends, with gravity 2.
                                    if (player.isOnGround()) {
                                        player.setVelocityX(0);
                                        player.setVelocityY(0);
                                        if (player.getAnimation().isFinished()) {
                                            player.setState(1);
                                        }
                                        break;
                                    }
                                    if (player.getAnimation().isFinished()) {
                                        player.setState(3);
                                    }
                                    player.setVelocityY(player.getVelocityY() + 2);
                                    moveAndCollide(player);
                                    break;
                                case 18:
                                    {
                                        // Death waits for the animation to finish. In the air it
                                        // keeps falling with gravity 2.
                                        int finished = 0;
                                        if (player.isOnGround()) {
                                            player.setVelocityX(0);
                                            player.setVelocityY(0);
                                            if (player.getAnimation().isFinished()) {
                                                finished = 1;
                                            }
                                        } else {
                                            if (player.getAnimation().isFinished()) {
                                                finished = 1;
                                            }
                                            player.setVelocityY(player.getVelocityY() + 2);
                                            moveAndCollide(player);
                                        }
                                        if (finished != 0) {
                                            // respawn while lives are left
                                            if (player.getLives() > 0) {
                                                // One life is spent, the hero is hidden,
                                                // invulnerable for 45 frames and at full health.
                                                player.setLives(player.getLives() - 1);
                                                player.setVisible(false);
                                                player.timer = 45;
                                                player.setHealth(player.getMaxHealth());
                                                GameScreen screen = current;
                                                GameCanvas2.releaseSounds();
                                                if (player == null) {
                                                    player = new Hero();
                                                }
                                                if (isPlayModeOne()) {
                                                    // Play mode 1 respawns at the fixed start from
                                                    // levelSettings, snapped to the foot line of its
                                                    // tile row.
                                                    player.setPosition(levelSettings[0][3], (levelSettings[0][4] / camera.getTileSize() + 1) * camera.getTileSize() - camera.getFootOffset());
                                                } else if (!bossFight) {
                                                    // A negative checkpointX means no checkpoint, and
                                                    // the spawn from findCoordinates(1) is used instead. When
                                                    // bossFight is set outside the first scene, the
                                                    // player keeps the current position.
                                                    if (checkpointX >= 0) {
                                                        player.setPosition(checkpointX, checkpointY);
                                                    } else {
                                                        int[] spawn = findCoordinates(1);
                                                        player.setPosition(spawn[0] + 8, ((spawn[1] + 8) / camera.getTileSize() + 1) * camera.getTileSize() - camera.getFootOffset());
                                                    }
                                                }
                                                // The hero is shown again facing direction 2 and
                                                // standing.
                                                player.setDirection(2);
                                                player.setState(1);
                                                player.setVisible(true);
                                                // A temporary switch to camera state 3 snaps the
                                                // view onto the hero. It then goes back to follow
                                                // state 1.
                                                screen.selectActor(player, true);
                                                screen.updateState(player);
                                                computeViewRects(player.getX(), player.getY());
                                                camera.scrollBy(viewLeft - Viewport.getScrollX(), viewTop - Viewport.getScrollY());
                                                screen.selectActor(player, false);
                                                if (entities != null) {
                                                    for (int i = 0; i < entities.size; i++) {
                                                        Actor2 actor;
                                                        if (entities != null && (actor = entities.get(i)) != null) {
                                                            // Every actor stops following on respawn, so none
                                                            // stays attached to where it was before the death.
                                                            actor.following = false;
                                                        }
                                                    }
                                                }
                                                initScene();
                                                // If the fade-out (effect 8) is running, the fade-in
                                                // (16) starts.
                                                if (GameCanvas2.hasEffect(8)) {
                                                    GameCanvas2.startEffect(16, 10, false);
                                                }
                                                break;
                                            }
                                            // No lives left: the game ends the same way as after
                                            // falling with no lives.
                                            player.setHealth(0);
                                            if (GameCanvas2.quickMode) {
                                                display.nextScreen = 4;
                                                GameCanvas2.requestScreen(115);
                                                display.changeScreen();
                                                break;
                                            }
                                            current.changeState(9);
                                        }
                                        break;
                                    }
                                case 31:
                                case 32:
                                case 33:
                                case 50:
                                    // One-shot animation states return to standing when their
                                    // animation ends.
                                    if (player.getAnimation().isFinished()) {
                                        player.setState(1);
                                    }
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                case 51:
                                    // Airborne attacks hold vertical speed 0 on the ground until
                                    // done. In the air, when done they become jump state 3 on
                                    // frame 1 with gravity already applied, so falling continues
                                    // smoothly.
                                    if (player.isOnGround()) {
                                        if (player.getAnimation().isFinished()) {
                                            player.setState(1);
                                            break;
                                        }
                                        player.setVelocityY(0);
                                        break;
                                    }
                                    if (player.getAnimation().isFinished()) {
                                        player.setState(3);
                                        player.getAnimation().setFrame(1);
                                        player.gravityApplied = true;
                                    }
                                    player.setVelocityY(player.getVelocityY() + 4);
                                    moveAndCollide(player);
                                    break;
                                default:
                                    break;
                            }
                            player.update();
                            player.updateBounds();
                            if (player.getShots() != null) {
                                // The removal loop stops at the first empty shot slot.
                                for (int i = 0; i < player.getShots().length && player.getShots()[i] != null; i++) {
                                    if (!player.getShots()[i].isActive()) {
                                        player.removeShot(i);
                                    }
                                }
                            }
                        }

                        current = instance;
                        if (current.blocks != null) {
                            for (int i = 0; i < current.blocks.length; i++) {
                                if (current.blocks[i] != null) {
                                    current.blocks[i].update();
                                }
                            }
                        }

                        // companions following their leader or walking to a target
                        if (actors != null) {
                            for (int i = 0; i < actors.length; i++) {
                                if (actors[i] != null) {
                                    // Only kinds 1 to 3 are moved here.
                                    switch (actors[i].kind) {
                                        case 1:
                                        case 2:
                                        case 3:
                                            {
                                                actors[i].update();
                                                if (actors[i].following) {
                                                    adjustMove(actors[i]);
                                                    int leader = actors[i].leaderIndex;
                                                    int offset = actors[i].followOffset;
                                                    // A follower set up by moveUnitTo aims at leader.x -
                                                    // offset when the leader faces 1, and at leader.x +
                                                    // offset when it faces 2. Within 10 px it turns to
                                                    // face opposite the leader, stands and resumes the
                                                    // script. For example, leader facing 2 at 200 with
                                                    // offset 40 and follower at 245 gives 5 < 10, which
                                                    // stops.
                                                    switch (actors[leader].getDirection()) {
                                                        case 1:
                                                            if (Math.abs(actors[i].getX() + offset - actors[leader].getX()) < 10) {
                                                                actors[i].setDirection(Actor2.opposite(actors[leader].getDirection()));
                                                                Scene.resumeScene();
                                                                Scene.setWaitState(0);
                                                                actors[i].setState(1);
                                                                actors[i].following = false;
                                                                continue;
                                                            }
                                                            if (actors[i].getX() + offset < actors[leader].getX()) {
                                                                actors[i].setDirection(2);
                                                                continue;
                                                            }
                                                            if (actors[i].getX() + offset > actors[leader].getX()) {
                                                                actors[i].setDirection(1);
                                                                continue;
                                                            }
                                                            if (actors[i].getX() + offset == actors[leader].getX()) {
                                                                actors[i].setDirection(Actor2.opposite(actors[leader].getDirection()));
                                                                Scene.resumeScene();
                                                                Scene.setWaitState(0);
                                                                actors[i].setState(1);
                                                                actors[i].following = false;
                                                            }
                                                            continue;
                                                        case 2:
                                                            if (Math.abs(actors[i].getX() - (actors[leader].getX() + offset)) < 10) {
                                                                actors[i].setDirection(Actor2.opposite(actors[leader].getDirection()));
                                                                Scene.resumeScene();
                                                                Scene.setWaitState(0);
                                                                actors[i].setState(1);
                                                                actors[i].following = false;
                                                                continue;
                                                            }
                                                            if (actors[i].getX() > actors[leader].getX() + offset) {
                                                                actors[i].setDirection(1);
                                                            } else if (actors[i].getX() < actors[leader].getX() + offset) {
                                                                actors[i].setDirection(2);
                                                            } else if (actors[i].getX() == actors[leader].getX() + offset) {
                                                                actors[i].setDirection(Actor2.opposite(actors[leader].getDirection()));
                                                                Scene.resumeScene();
                                                                Scene.setWaitState(0);
                                                                actors[i].setState(1);
                                                                actors[i].following = false;
                                                                continue;
                                                            }
                                                            // Walking speed is set from walkSpeed only in the
                                                            // facing-2 branch and only while in walking state 2.
                                                            if (actors[i].isState(2)) {
                                                                switch (actors[i].getDirection()) {
                                                                    case 1:
                                                                        actors[i].setVelocityX(-actors[i].walkSpeed);
                                                                        break;
                                                                    case 2:
                                                                        actors[i].setVelocityX(actors[i].walkSpeed);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                            continue;
                                                        default:
                                                            continue;
                                                    }
                                                }
                                                // Only units that are not following reach this,
                                                // since following ones always continue above.
                                                if (actors[i].walkingToTarget) {
                                                    adjustMove(actors[i]);
                                                    if (Math.abs(actors[i].getX() - actors[i].targetX) < 10) {
                                                        actors[i].setX(actors[i].targetX);
                                                        actors[i].walkingToTarget = false;
                                                        actors[i].setState(1);
                                                        Scene.resumeScene();
                                                        Scene.setWaitState(0);
                                                    }
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                }
                            }
                        }

                        // scene exits, script triggers and damaging areas
                        current = instance;
                        if (activeHandles != null) {
                            for (int i = 0; i < activeHandles.length; i++) {
                                // Handles act only while active, touching the hero, and with the
                                // hero not dying.
                                if (activeHandles[i] != null && activeHandles[i].isActive() && activeHandles[i].intersects(player) && !player.isState(18)) {
                                    if (activeHandles[i].hasAttribute(1)) {
                                        int target;
                                        // Only the sign of target matters here. Any value of
                                        // 0 or more advances to the next scene of the level.
                                        // Example: with 3 scenes and subLevel 2, subLevel
                                        // becomes 3, which is at least 3, so it wraps to 0 and the
                                        // state becomes 8 instead of loading a scene.
                                        if ((target = activeHandles[i].param) >= 0) {
                                            subLevel++;
                                            System.out.println(new StringBuffer().append("level=").append(level)
                                                    .append(", scene=").append(subLevel).append("/").append(sceneCounts[level]).toString());
                                            if (subLevel >= sceneCounts[level]) {
                                                subLevel = 0;
                                                current.changeState(8);
                                                break;
                                            }
                                            current.loadScene(Controller.getMap(level), Controller.getFirstScene(level) + subLevel, 1);
                                            break;
                                        }
                                        switch (target) {
                                            // Negative params are script exits. -51 and -41 to -11
                                            // are ignored in demo mode. Outside demo, -41 also
                                            // switches its handle off so it fires once.
                                            case -51:
                                                if (!GameCanvas2.demoMode) {
                                                    break;
                                                }
                                                continue;
                                            case -41:
                                                if (!GameCanvas2.demoMode) {
                                                    activeHandles[i].setActive(false);
                                                    break;
                                                }
                                                continue;
                                            case -15:
                                                if (GameCanvas2.demoMode) {
                                                    continue;
                                                }
                                                break;
                                            case -14:
                                                if (GameCanvas2.demoMode) {
                                                    continue;
                                                }
                                                break;
                                            case -13:
                                                if (GameCanvas2.demoMode) {
                                                    continue;
                                                }
                                                break;
                                            case -12:
                                                if (GameCanvas2.demoMode) {
                                                    continue;
                                                }
                                                break;
                                            case -11:
                                                if (GameCanvas2.demoMode) {
                                                    continue;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // Any param above -1000 ends the scan at this handle.
                                        if (target > -1000) {
                                            break;
                                        }
                                        if (!GameCanvas2.demoMode) {
                                            if (activeHandles[i].isActive()) {
                                                int track;
                                                // Params of -1000 or less choose music: |param %
                                                // 1000| is the track and 999 stops music. For
                                                // example, -1005 plays 5 and -1999 stops.
                                                if ((track = Math.abs(target % 1000)) == 999) {
                                                    GameCanvas2.stopMusic();
                                                    break;
                                                }
                                                display.playMusic(track, true);
                                            }
                                            break;
                                        }
                                    } else if (activeHandles[i].hasAttribute(11) && player.timer <= 0 && !player.isState(18)) {
                                        player.changeUnits(-1);
                                    }
                                }
                            }
                        }
                        player.updateShots();
                        // The hero is clamped and pushed out of walls before the camera follows
                        // it.
                        keepInView(false);
                        player.updateBounds();
                        updateState(player);
                        Hero grounded;
                        // Velocity is zeroed on the ground, so any walk must set it again next
                        // frame.
                        if ((grounded = player).isOnGround()) {
                            grounded.setVelocityX(0);
                            grounded.setVelocityY(0);
                        }
                        return;
                    }
                    break;
                }
            case 2:
                return;
            case 3:
                {
                    atDoor = false;
                    switch (this.stageType) {
                        case 1:
                            // Steps run at every multiple of 10 (0 to 100, which is steps 0 to
                            // 10). Progress rises by 5 to 100 and then by 1, so it reaches 111
                            // after 31 frames.
                            if (this.loadProgress % 10 == 0) {
                                this.loadStep(this.loadProgress / 10);
                            }
                            if (this.loadProgress >= 100) {
                                this.loadProgress++;
                            } else {
                                this.loadProgress += 5;
                            }
                            // From loadProgress 60 onwards (60 / 10 = 6 > 5), redraw is called
                            // again on every frame until the transition ends.
                            if (this.loadProgress / 10 > 5 && camera != null) {
                                camera.redraw();
                            }
                            if (this.loadProgress == 100) {
                                // At exactly 100 the fade-out starts. Past 110 the fade-in starts
                                // and the script resumes. Sequence 1 does not change state itself.
                                GameCanvas2.startEffect(8, 10, false);
                            }
                            if (this.loadProgress > 110) {
                                Scene.resumeScene();
                                GameCanvas2.startEffect(16, 10, false);
                                return;
                            }
                            break;
                        case 2:
                            if (this.loadProgress % 10 == 0) {
                                this.loadStep(this.loadProgress / 10);
                            }
                            if (this.loadProgress >= 100) {
                                this.loadProgress++;
                            } else {
                                this.loadProgress += 5;
                            }
                            if (this.loadProgress / 10 > 5 && camera != null) {
                                camera.redraw();
                            }
                            if (this.loadProgress == 100) {
                                GameCanvas2.startEffect(8, 10, false);
                            }
                            if (this.loadProgress > 110) {
                                // A save was requested: entry 3 of key 113 is reset to 0 and the
                                // game is saved to slot 0.
                                if (paused) {
                                    GameCanvas2.writeInt(0, 113, 3);
                                    this.saveGame(0);
                                    paused = false;
                                }
                                // Sequence 2 ends in live play with the safe spot set at the
                                // spawn.
                                this.changeState(1);
                                this.initScene();
                                // Only the first scene shows the GO arrow, for 45 frames.
                                if (isPlayModeOne()) {
                                    showGoArrow();
                                }
                                Scene.resumeScene();
                                GameCanvas2.startEffect(16, 10, false);
                                return;
                            }
                            break;
                        case 3:
                            // Sequence 3 only runs the bar and fades, with no loading steps.
                            if (this.loadProgress >= 100) {
                                this.loadProgress++;
                            } else {
                                this.loadProgress += 5;
                            }
                            if (this.loadProgress == 100) {
                                GameCanvas2.startEffect(8, 10, false);
                            }
                            if (this.loadProgress > 110) {
                                GameCanvas2.startEffect(16, 10, false);
                                Scene.resumeScene();
                                return;
                            }
                            break;
                        case 4:
                            if (this.loadProgress % 10 == 0) {
                                this.loadStep(this.loadProgress / 10);
                            }
                            if (this.loadProgress >= 100) {
                                this.loadProgress++;
                            } else {
                                this.loadProgress += 5;
                            }
                            if (this.loadProgress / 10 > 5 && camera != null) {
                                camera.redraw();
                            }
                            if (this.loadProgress == 100) {
                                GameCanvas2.startEffect(8, 10, false);
                            }
                            if (this.loadProgress > 110) {
                                // The level is restored from the stored record before the scene is
                                // set up, and the hero's body box follows the place it gives him.
                                this.loadGame(GameCanvas2.readInt(113, 3));
                                player.updateBounds();
                                this.changeState(1);
                                this.initScene();
                                Scene.resumeScene();
                                GameCanvas2.startEffect(16, 10, false);
                                return;
                            }
                            break;
                        case 5:
                            // Sequence 5 only runs steps 0 to 3 (releasing image archives), then
                            // leaves for canvas screen 2 in state 0.
                            if (this.loadProgress / 10 < 4 && this.loadProgress % 10 == 0) {
                                this.loadStep(this.loadProgress / 10);
                            }
                            if (this.loadProgress >= 100) {
                                this.loadProgress++;
                            } else {
                                this.loadProgress += 5;
                            }
                            if (this.loadProgress == 100) {
                                GameCanvas2.startEffect(8, 10, false);
                            }
                            if (this.loadProgress > 110) {
                                this.changeState(0);
                                this.initScene();
                                GameCanvas2.requestScreen(2);
                                display.changeScreen();
                                GameCanvas2.startEffect(16, 10, false);
                                if (GameCanvas2.demoMode) {
                                    Scene.resumeScene();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 5:
                {
                    markIdle();
                    // For heightFrames frames, pictureHeight grows by heightStep and then holds.
                    // Example: step 3 over 10 frames adds 30.
                    if (heightFrames > 0) {
                        this.pictureHeight += this.heightStep;
                        this.heightFrames--;
                    }
                    break;
                }
            case 7:
                return;
            case 8:
                return;
            default:
                break;
        }
    }


    public final void paint(Graphics graphics) {
        switch (state) {
            case 1:
                drawStage(graphics);
                if (isWaveActive()) {
                    // The wave label (0xFF0000 red, outlined in black) is shown in quick mode with
                    // the number 1.
                    GameCanvas2.drawOutlinedText(graphics, new StringBuffer().append("\u7b2c").append(1).append("\u6ce2").toString(), 10, 50,
                            20, 16711680, 0);
                    if (bannerTime > 0) {
                        // the last frames show the banner steadily, before that it blinks
                        if (--bannerTime < 10) {
                            graphics.drawImage(MenuScreen.getFrameImage(79, 9), 320, 180, 3);
                        } else {
                            Image image = MenuScreen.getFrameImage(79, 7);
                            // Before the last 10 frames the banner shows for 3 frames and hides
                            // for 3.
                            if (bannerTime % 6 < 3) {
                                graphics.drawImage(image, 320, 180, 3);
                            }
                        }
                    }
                }
                if (this.pendingTip > 0) {
                    int tip = this.pendingTip;
                    // a tip is shown only once, and only while nothing else holds the screen
                    if (!hasSlotFlag(tip) && (!Dialog2.isVisible() && !Dialog2.isClosing() && !Dialog2.isOpening() && !MenuScreen.dialogOpen && !isPanelOpen())
                            && (player.riding || player.onGround)) {
                        this.currentTip = tip;
                        this.pendingTip = -1;
                        // While a tip is shown, a riding hero stands and an airborne one is set to
                        // the jump state on frame 1 with no negative speed.
                        if (player != null && !player.isState(1)) {
                            if (player.riding) {
                                player.setState(1);
                            } else if (!player.isState(3)) {
                                player.setState(3);
                                player.getAnimation().setFrame(1);
                                if (player.getSpeed() < 0) {
                                    player.setSpeed(0);
                                }
                            }
                        }
                        // Only tips 1 to 15 have texts. Other numbers are cleared from pendingTip
                        // without being flagged.
                        if (tip >= 1 && tip <= 15) {
                            Dialog2.showText(Texts.tips[tip - 1], -1);
                            this.setSlotFlag(this.currentTip, 1);
                        }
                    }
                }
                if (goArrowTime > 0) {
                    goArrowTime--;
                    // The arrow is drawn at a fixed spot near the right edge (576, 164).
                    goArrow.draw(576, 164, -1, 100, 0);
                }
                display.ui.drawSoftkeyArea(graphics);
                return;
            case 2:
                return;
            case 3:
                // The bar is capped at 100 while progress runs on to 111.
                display.ui.drawLoading(graphics, loadProgress > 100 ? 100 : loadProgress);
                return;
            case 5:
                // The picture background is drawn first. The portrait gets a white frame 5 px
                // wider on each side and is clipped to pictureHeight, so growing that height
                // reveals more of it. Anchor 17 is HCENTER|TOP.
                GameCanvas2.graphics.drawImage(MenuScreen.getFrameImage(81, 12), 0, 0, 20);
                if (this.busy) {
                    Image image = MenuScreen.getMenuIcon(this.pictureIndex);
                    graphics.setColor(16777215);
                    graphics.fillRect((640 - image.getWidth() >> 1) - 5, 45, image.getWidth() + 10, this.pictureHeight + 10);
                    graphics.setClip(0, 50, 640, this.pictureHeight);
                    graphics.drawImage(image, 320 + this.pictureX, 50 + this.pictureY, 17);
                    graphics.setClip(0, 0, 640, 360);
                }
                return;
            case 7:
                drawStage(graphics);
                display.ui.drawMainMenu(graphics);
                return;
            case 8:
                // The rank list falls through to the empty default and returns.
                display.ui.drawRankList(graphics, 0, 0, 0L);
                break;
            case 9:
                drawStage(graphics);
                display.ui.drawResult(graphics);
                return;
            case 99:
                drawStage(graphics);
                display.ui.drawItemShop(graphics);
                return;
            case 100:
                display.ui.drawConfirmPanel(graphics);
                return;
            default:
                break;
        }
    }

    public final void enterState(byte type) {
        // Resets the per-scene flags and then enters loading state 3 at once, because
        // applyPendingState runs straight after changeState.
        this.stageType = type;
        pendingTip = -1;
        loadProgress = 0;
        atDoor = false;
        boss = null;
        barMotion = 0;
        switch (type) {
            // Only restore (4) keeps collectedItems, because loadGame fills them again.
            case 4:
                break;
            default:
                collectedItems = new int[40];
                break;
        }
        changeState(3);
        applyPendingState();
        GameCanvas2.resetInput();
        // If a fade-out was left running, it is turned into a fade-in.
        if (GameCanvas2.hasEffect(8)) {
            GameCanvas2.startEffect(16, 10, false);
        }
    }


  /**
   * Runs the loading sequence in order. Steps 0 to 3 release quarters of the image cache (code at
   * the end), step 4 clears the animation cache, 5 loads the map and counts objects, 6 to 9 build
   * the object lists, and 10 only collects garbage. Each step relies on the counts and lists of
   * the earlier ones.
   */
  private void loadStep(int stepIndex) {
    switch (stepIndex) {
      case 4: 
        Animation.clearCache();
        // falls through
      case 10:
        System.gc();
        return;
      case 0: 
        // Step 0 also clears any running shake before falling through to release the first
        // quarter.
        shakeTime = 0;
        shakeX = 0;
        shakeY = 0;
        break;
      case 1: 
      case 2: 
      case 3: 
        break;
      case 5: {
        GameScreen self = instance;
        // Controller.screenRect gives the view size. The camera is kept across scenes.
        if (camera == null) camera = new Viewport(Controller.screenRect());

        camera.loadLevel(self.world, self.scene);
        // The foot line sits half a tile above each row bottom. For example, a 16 px tile gives 8.
        camera.setFootOffset(camera.getTileSize() >> 1);
        // Each spawn row holds [0] x, [1] y, [2] object type, [3] param, [4] config index counted
        // from 0, [5] facing flag and [6] link id.
        int[][] spawn = camera.getObjects();
        self.handleCount = 0;
        self.actorCount = 0;
        spriteCount = 0;
        self.enemyCount = 0;
        triggerCount = 0;
        self.actionCount = 0;
        moverCount = 0;
        self.trapCount = 0;
        self.blockCount = 0;
        activeHandles = null;

        if (entities == null)
          entities = new SpriteList();
        else entities.clear();

        // Lists are made afresh for this scene. entities ends up null here, and step 8 or
        // addEntity creates it again.
        enemies = new SpriteList();
        actors = null;
        actors = new Actor2[20];
        entities = null;
        triggers = null;
        self.blocks = null;
        self.traps = null;
        pickups = new SpriteList();

        for (int idx = 0; idx < camera.getObjectCount(); ++idx) {
          // Types 15 and 16 also count as traps. Every unlisted type counts as a handle for step
          // 6.
          switch (spawn[idx][2]) {
            case 3: 
              ++self.actorCount;
              break;
            case 4: 
              ++self.enemyCount;
              break;
            case 13: case 18: 
              ++triggerCount;
              break;
            case 14: case 17: case 19: 
              ++self.trapCount;
              break;
            case 15: case 16: 
              ++self.trapCount;
              break;
            case 20: 
              ++self.actionCount;
              break;
            case 23: 
              ++moverCount;
              break;
            case 24: 
              ++self.blockCount;
              break;
            case 27: case 28: 
              ++spriteCount;
              break;
            default: 
              ++self.handleCount;
          }
        }
        return;
      }
      case 6: {
        GameScreen self = (instance);
        // Sized by handleCount. Rows skipped below leave null slots at the end, so readers
        // null-check every entry.
        activeHandles = new TileMap2[self.handleCount];
        int[][] spawn = (camera.getObjects());
        int idx = 0;

        for (int row = 0; row < camera.getObjectCount(); ++row) {
          switch (spawn[row][2]) {
            case 1: 
              // Type 1 is the spawn handle. Play mode 1 leaves it out because the start is fixed.
              if (isPlayModeOne()) continue;
              break;
            case 21: 
            case 22: 
              // Types 21 and 22 are left out in level 13.
              if (level == 13) continue;
              break;
            case 3: case 4: case 13: case 14: case 15: 
            case 16: case 17: case 18: case 19: case 20: 
            case 23: case 24: case 27: case 28:
              continue;
          }

          activeHandles[idx] = new TileMap2();
          TileMap2 sprite = activeHandles[idx];
          sprite.param = spawn[row][3];

          // A parameter of -1000 or less ties the handle's enabled state to gameOver.
          if (sprite.param <= -1000) {
            // Tied handles start active only when gameOver is set. Script choices can switch them
            // on later.
            sprite.setActive(gameOver);
          }

          activeHandles[idx].loadConfig(spawn[row][2]);
          // For handles a zero facing flag means direction 1, the opposite of enemies and actors.
          activeHandles[idx].setDirection(spawn[row][5] == 0 ? 1 : 2);
          activeHandles[idx].setPosition(spawn[row][0] + activeHandles[idx].getAnchorX(),
              spawn[row][1] + activeHandles[idx].getAnchorY());
          // Every handle starts in state 1.
          activeHandles[idx].setState(1);
          ++idx;
        }
        return;
      }
      case 7: 
        // Step 7 builds types 27 and 28 only when some exist.
        if (spriteCount > 0) {
          sprites = (new TileMap2[spriteCount]);
          int[][] spawn = (camera.getObjects());
          int idx = 0;

          for (int row = 0; row < camera.getObjectCount(); ++row) {
            if (spawn[row][2] == 27 || spawn[row][2] == 28) {
              TileMap2 sprite;
              (sprite = new TileMap2()).loadConfig(spawn[row][2]);
              // A type-27 object takes its state from the param, and that state selects its offset
              // row. For example, param 3 adds (330, 180). Type 28 is always state 1 with offset
              // (6, 23).
              sprite.setState(spawn[row][2] == 27 ? spawn[row][3] : 1);
              sprite.linkId = spawn[row][6];

              sprite.setPosition(
                  spawn[row][0] + (spawn[row][2] == 27
                      ? spriteOffsets[sprite.getState() - 1][0]
                      : 6),
                  spawn[row][1]
                      + (spawn[row][2] == 27
                          ? spriteOffsets[sprite.getState() - 1][1] : 23));

              sprite.setDirection(spawn[row][5] == 0 ? 2 : 1);
              sprite.setRange(spawn[row][3]);
              int w = sprite.boundsWidth;
              int hh = sprite.boundsHeight;
              // The collision area is a box of the bounds size centred on the position plus the
              // bounds offset.
              sprite.setArea(
                  sprite.getX() - w / 2 + sprite.boundsOffsetX,
                  sprite.getY() - hh / 2 + sprite.boundsOffsetY, w, hh);
              sprites[idx] = sprite;
              ++idx;
            }
          }
        }
        return;
      case 8: {
        GameScreen self = (this);
        if (player == null) player = new Hero();

        // A revived game starts with the hero active.
        if (GameCanvas2.revived) player.setActive(true);

        player.setState(1);
        player.setControllable(true);

        if (isPlayModeOne()) {
          player.setActive(true);
          // In play mode 1 the raw start position is used with no tile snapping.
          player.setPosition(levelSettings[0][3], levelSettings[0][4]);
        } else if (self.stageType != 4) {
          int[] at = (findCoordinates(self.spawnType));

          // Snaps y to the middle of the tile row containing y + 8. Example: tile 16, footOffset 8, at[1]
          // 37 gives (45 / 16 + 1) * 16 - 8 = 40.
          player.setPosition(
              at[0] + 8,
              ((at[1] + 8) / camera.getTileSize() + 1)
                  * camera.getTileSize() - camera.getFootOffset());
        }

        player.setDirection(2);

        // level 13 uses a fixed camera target and player position, and does not scroll the camera
        // to the player.
        if (level == 13) {
          setCameraState(0);
          instance.updateTarget(1_750, 240);
          player.setPosition(1_580, 330);
        } else {
          computeViewRects(player.getX(), player.getY());
          // The camera scrolls straight to the view around the hero, then selectActor sets follow
          // state 1.
          camera.scrollBy(viewLeft - Viewport.getScrollX(),
              viewTop - Viewport.getScrollY());
          selectActor(player, false);
        }

        if (isPlayModeOne())
          Viewport.setLimits(levelSettings[0][2],
              levelSettings[0][2] + 360);

        if (!isPlayModeOne()) {
          if (instance.enemyCount > 0) {
            int[][] spawn = (camera.getObjects());

            for (int idx = 0; idx < camera.getObjectCount(); ++idx) {
              if (spawn[idx][2] == 4) {
                Enemy enemy;
                (enemy = new Enemy()).loadConfig(spawn[idx][4] + 1);

                // Enemies stand on the foot line of the tile row containing spawn y plus anchor y,
                // the same snap used for the hero.
                enemy.setPosition(
                    spawn[idx][0] + enemy.getAnchorX(),
                    ((spawn[idx][1] + enemy.getAnchorY())
                        / camera.getTileSize() + 1)
                        * camera.getTileSize() - camera.getFootOffset());

                enemy.setDirection(spawn[idx][5] == 0 ? 2 : 1);
                // Column 3 gives how far the enemy may travel.
                enemy.setTravelLimit(spawn[idx][3]);
                int w = enemy.boundsWidth;
                int hh = enemy.boundsHeight;
                enemy.setArea(
                    enemy.getX() - w / 2 + enemy.boundsOffsetX,
                    enemy.getY() - hh / 2 + enemy.boundsOffsetY, w, hh);

                enemy.setState(1);
                enemies.add(enemy);
              }
            }
          }

          GameScreen owner;
          if ((owner = (instance)).actorCount > 0) {
            if (entities == null)
              entities = new SpriteList();
            else entities.clear();

            // level 14 places no map actors, though the list is still created or cleared.
            if (level != 14) {
              int[][] spawn = (camera.getObjects());

              for (int idx = 0; idx < camera.getObjectCount(); ++idx) {
                if (spawn[idx][2] == 3) {
                  Actor actor;
                  (actor = new Actor()).loadConfig(spawn[idx][4] + 1);

                  actor.setPosition(
                      spawn[idx][0] + actor.getAnchorX(),
                      ((spawn[idx][1] + actor.getAnchorY())
                          / camera.getTileSize() + 1)
                          * camera.getTileSize() - camera.getFootOffset());

                  actor.setDirection(spawn[idx][5] == 0 ? 2 : 1);
                  actor.setTravelLimit(spawn[idx][3]);
                  // Actors with a travel limit start walking (state 2). A limit of 0 makes them
                  // stand.
                  actor.setState(
                      actor.travelLimit == 0 ? 1 : 2);

                  entities.add(actor);
                }
              }
            }
          }

          if (moverCount > 0) {
            actors = new Actor2[20];
            int[][] spawn = (camera.getObjects());

            for (int idx = 0; idx < camera.getObjectCount(); ++idx) {
              if (spawn[idx][2] == 23) {
                int kind = spawn[idx][3];
                // The mover kind doubles as its slot in actors, so kinds must stay below 20.
                int slot = kind;
                // kinds 1-3 are bonuses, 4-13 actors, 14-19 enemies
                int tier;
                switch (kind) {
                  case 1: case 2: case 3: 
                    tier = 1;
                    break;
                  case 4: case 5: case 6: case 7: case 8: 
                  case 9: case 10: case 11: case 12: case 13: 
                    tier = 2;
                    break;
                  case 14: case 15: case 16: case 17: case 18: 
                  case 19: 
                    tier = 3;
                    break;
                  default: 
                    tier = 0;
                }

                switch (tier) {
                  case 2: 
                    switch (level) {
                      case 10: 
                        // Tier-2 actors are left out in the first scene of level 10 and on levels
                        // 0 and 14.
                        if (subLevel == 0) continue;
                        break;
                      case 0: case 14: 
                        continue;
                    }

                    Actor actor;
                    (actor = new Actor()).loadConfig(spawn[idx][4] + 1);

                    actor.setPosition(
                        spawn[idx][0] + actor.getAnchorX(),
                        ((spawn[idx][1] + actor.getAnchorY())
                            / camera.getTileSize() + 1)
                            * camera.getTileSize() - camera.getFootOffset());

                    actor.setDirection(spawn[idx][5] == 0 ? 2 : 1);
                    actor.setTravelLimit(spawn[idx][3]);
                    actor.setState(1);
                    int mode = 1;
                    // Mode 1 makes drawStage draw it. setUnitFlag can change the mode later.
                    actor.mode = mode;

                    int kindVal = spawn[idx][3];
                    actor.kind = kindVal;

                    // The list is made here when the map has no type-3 actors to make it.
                    addEntity(actor);
                    actors[slot] = actor;
                    break;
                  case 3: 
                    // Tier-3 enemies are only built while gameOver is false.
                    if (!gameOver) {
                      // level 13 forces config 6 and kind 19, whatever the spawn row says.
                      Enemy enemy;
                      (enemy = new Enemy())
                          .loadConfig(level == 13 ? 6
                              : spawn[idx][4] + 1);

                      enemy.setPosition(
                          spawn[idx][0] + enemy.getAnchorX(),
                          ((spawn[idx][1] + enemy.getAnchorY())
                              / camera.getTileSize() + 1)
                              * camera.getTileSize() - camera.getFootOffset());

                      enemy.setDirection(spawn[idx][5] == 0 ? 2 : 1);
                      // Bosses get a fixed travel limit of 360.
                      enemy.setTravelLimit(360);
                      mode = 1;
                      enemy.mode = mode;

                      kindVal = level == 13 ? 19
                          : spawn[idx][3];
                      enemy.kind = kindVal;
                      int width = enemy.boundsWidth;

                      // Kinds 14 to 16, and kind 18 on levels 8 and 12, widen the area to 640.
                      // Kind 17 on levels 2, 5 and 10 widens it to 360.
                      switch (enemy.kind) {
                        case 14: width = 640; break;
                        case 15: width = 640; break;
                        case 16: width = 640; break;
                        case 18:
                          switch (level) {
                            case 8: width = 640; break;
                            case 12: width = 640; break;
                          }

                          break;
                        case 17:
                          switch (level) {
                            case 2: case 5: 
                            case 10: width = 360; break;
                          }

                          break;
                      }

                      int hh = enemy.boundsHeight;
                      enemy.setArea(
                          enemy.getX() - width / 2 + enemy.boundsOffsetX,
                          enemy.getY() - hh / 2 + enemy.boundsOffsetY, width, hh);

                      // A boss waits (mode 0) until the phase that begins its fight.
                      enemy.setState(0);
                      enemy.reset();

                      switch (level) {
                        case 12: 
                          if (enemy.isKind(5)) {
                            // Level 12 triples health and max health when isKind(5) is true. Level
                            // 10 doubles them when isKind(4) is true.
                            enemy.setHealth(enemy.getHealth() * 3);
                            enemy.setMaxHealth(enemy.getMaxHealth() * 3);
                          }
                          break;
                        case 10: 
                          if (enemy.isKind(4)) {
                            enemy.setHealth(enemy.getHealth() << 1);
                            enemy.setMaxHealth(enemy.getMaxHealth() << 1);
                          }
                          break;
                      }

                      actors[slot] = enemy;
                      enemies.add(enemy);
                    }
                    break;
                  case 1: 
                    Bonus bonus = new Bonus();
                    bonus.id = spawn[idx][4] + 1;

                    if (DataHolder.bonusTable == null) {
                      // The bonus table (record 16) is read once and cached in DataHolder.
                      DataHolder.bonusTable = Controller.database.readRecord(16);
                    }

                    String[] parts;
                    if ((parts = Controller.query(DataHolder.bonusTable, new int[] { 0 },
                        new String[] { String.valueOf(bonus.id) })) != null && parts.length >= 1) {
                      String record = parts[0];
                      // Table cells: 1 health, 2 power, 5 and 6 anchor, 9, 10, 7 and 8 hit box, 15
                      // score. Without a row, the bonus keeps its defaults.
                      bonus.setHealth(Controller.parseCell(record, 1));
                      bonus.setMaxHealth(bonus.getHealth());
                      bonus.setPower(Controller.parseCell(record, 2));
                      bonus.setAnchorX(Controller.parseCell(record, 5));
                      bonus.setAnchorY(Controller.parseCell(record, 6));
                      bonus.setHitBox(Controller.parseCell(record, 9),
                          Controller.parseCell(record, 10),
                          Controller.parseCell(record, 7),
                          Controller.parseCell(record, 8));
                      bonus.setScore(Controller.parseCell(record, 15));
                    }

                    bonus.setPosition(
                        spawn[idx][0] + bonus.getAnchorX(),
                        ((spawn[idx][1] + bonus.getAnchorY())
                            / camera.getTileSize() + 1)
                            * camera.getTileSize() - camera.getFootOffset());

                    // Bonuses use the handle mapping, where a zero flag means direction 1.
                    bonus.setDirection(spawn[idx][5] == 0 ? 1 : 2);
                    bonus.setState(1);
                    mode = 1;
                    bonus.mode = mode;

                    kindVal = spawn[idx][3];
                    bonus.kind = kindVal;

                    switch (bonus.kind) {
                      case 2: case 3: 
                        switch (level) {
                          // Bonus kinds 2 and 3 are skipped on level 0. Kind 1 is skipped on level
                          // 14 and forced to face 1 on level 0.
                          case 0: continue;
                        }
                        break;
                      case 1: 
                        switch (level) {
                          case 14: continue;
                          case 0: bonus.setDirection(1);
                        }
                    }

                    actors[slot] = bonus;
                    break;
                }
              }
            }
          }
        }
        return;
      }
      case 9: {
        GameScreen screen;
        if (!isPlayModeOne() && (screen = (instance)).actionCount > 0) {
          if (pickups == null) {
            pickups = new SpriteList();
          }

          // level 14 uses one fixed command at (590, 320) instead of the map rows. level 13
          // places none.
          if (level == 14) {
            ActionCommand cmd;
            (cmd = new ActionCommand()).loadConfig(21);

            cmd.setPosition(590, 320);
            cmd.setState(1);
            cmd.setActive(true);
            pickups.add(cmd);
          } else if (level != 13) {
            int[][] spawn = (camera.getObjects());
            int idx = 0;

            for (int row = 0; row < camera.getObjectCount(); ++row) {
              if (spawn[row][2] == 20) {
                ActionCommand cmd;
                (cmd = new ActionCommand()).loadConfig(spawn[row][4] + 1);

                cmd.setPosition(spawn[row][0] + cmd.getAnchorX(),
                    spawn[row][1] + cmd.getAnchorY());
                cmd.setState(1);

                // The reward index counts type-20 rows in map order, so collectedItems needs at least
                // actionCount entries.
                cmd.slotIndex = idx;
                // A pickup starts active only if its entry in collectedItems is still 0.
                cmd.setActive(collectedItems[idx] == 0);

                // Kind 5 is active only while the hero does not already have player.active set (or
                // no hero exists yet).
                if (cmd.isKind(5)) {
                  if (player == null) {
                    cmd.setActive(true);
                  } else {
                    if (!player.active) {
                      cmd.setActive(collectedItems[idx] == 0);
                    } else cmd.setActive(false);
                  }
                }

                pickups.add(cmd);
                ++idx;
              }
            }
          }
        }

        // Triggers are built after the action commands and before traps and blocks.
        buildTriggers();
        GameScreen owner;
        if ((owner = (instance)).trapCount > 0) {
          // Traps are filled in spawn order.
          owner.traps = (new Decor[owner.trapCount]);
          int[][] spawn = (camera.getObjects());
          int idx = 0;

          for (int row = 0; row < camera.getObjectCount(); ++row) {
            switch (spawn[row][2]) {
              case 14: case 15: case 16: case 17: case 19: 
                owner.traps[idx] = new Decor();
                owner.traps[idx].loadConfig(spawn[row][4] + 1);

                switch (spawn[row][2]) {
                  case 17: {
                    int direction;
                    // Type 17 traps turn their anchor and box to match the facing from the spawn
                    // row.
                    switch (direction = Actor2.toDirection(spawn[row][5], 3)) {
                      case 1: {
                        int py = (owner.traps[idx].getAnchorY());
                        int ox = (owner.traps[idx].getAnchorX());
                        owner.traps[idx].setAnchorX(py);
                        owner.traps[idx].setAnchorY(ox);
                        owner.traps[idx].setBox(
                            owner.traps[idx].boxY, owner.traps[idx].boxX,
                            owner.traps[idx].boxHeight, owner.traps[idx].boxWidth);
                        break;
                      }
                      case 2: {
                        int dx = (owner.traps[idx].getAnchorY()
                            - owner.traps[idx].boxY);
                        int ox = (owner.traps[idx].getAnchorX());
                        owner.traps[idx].setAnchorX(dx);
                        owner.traps[idx].setAnchorY(ox);
                        owner.traps[idx].setBox(
                            owner.traps[idx].boxY, owner.traps[idx].boxX,
                            owner.traps[idx].boxHeight - owner.traps[idx].boxY,
                            owner.traps[idx].boxWidth);
                        break;
                      }
                      case 4: {
                        int ox = owner.traps[idx].getAnchorX();
                        int dx = (owner.traps[idx].getAnchorY()
                            - owner.traps[idx].boxY);
                        owner.traps[idx].setAnchorX(ox);
                        owner.traps[idx].setAnchorY(dx);
                        owner.traps[idx].setBox(
                            owner.traps[idx].boxX, owner.traps[idx].boxY,
                            owner.traps[idx].boxWidth, owner.traps[idx].boxHeight
                                - owner.traps[idx].boxY);
                        break;
                      }
                    }
                    owner.traps[idx].setDirection(direction);
                    break;
                  }
                  case 19: {
                    int direction;
                    switch (direction = Actor2.toDirection(spawn[row][5], 2)) {
                      case 1: 
                        int ox = owner.traps[idx].getAnchorX();
                        int py = (owner.traps[idx].getAnchorY());
                        owner.traps[idx].setAnchorX(ox);
                        owner.traps[idx].setAnchorY(py);
                        break;
                    }
                    owner.traps[idx].setDirection(direction);
                    break;
                  }
                }

                owner.traps[idx].setPosition(
                    spawn[row][0] + owner.traps[idx].getAnchorX(),
                    spawn[row][1] + owner.traps[idx].getAnchorY());

                // All traps start in state 1, which the proximity check in update watches.
                owner.traps[idx].setState(1);
                ++idx;
                break;
            }
          }
        }

        if ((owner = (instance)).blockCount > 0) {
          if (Prop.registry != null) {
            // Blocks use a shared Prop registry that is emptied before rebuilding.
            Prop.registry.clear();
          }

          owner.blocks = (new Prop[owner.blockCount]);
          int[][] spawn = (camera.getObjects());
          int idx = 0;

          for (int row = 0; row < camera.getObjectCount(); ++row) {
            if (spawn[row][2] == 24) {
              owner.blocks[idx] = new Prop();
              // Column 3 selects the block type, and blocks are centred on the spawn x.
              owner.blocks[idx].setType(spawn[row][3]);

              owner.blocks[idx].setPosition(
                  spawn[row][0]
                      - owner.blocks[idx].width / 2,
                  spawn[row][1]);

              owner.blocks[idx].setEnabled(true);
              ++idx;
            }
          }
        }
        return;
      }
      default:
        return;
    }

    // Steps 0-3 each release the decoded images of one quarter of the image archives.
    int step = stepIndex;
    // Example: with a count of 20 the quarter is 5, so step 2 releases archives 10 to 15.
    int quarter = ResourceCache.count / 4;
    // When count is under 4 the quarter is 0, so steps 0 to 2 release nothing and step 3 releases
    // all of them.
    int from = step * quarter;
    int to = (step + 1) * quarter;
    // With a count of zero nothing is released.
    if (from < ResourceCache.count) {
      // Keeps the last range from going past the count; step 3 takes the rest up to it, so a
      // count not divisible by four (or below four) leaves no archive out.
      if (to >= ResourceCache.count || step == 3) {
        to = ResourceCache.count;
      }
      ResourceCache.releaseRange(from, to);
    }
    System.gc();
  }


    private void drawStage(Graphics g) {

        GameCanvas2.setColor(0xffffff);
        // shakeTime counts from 1 up to 8 and then clears the offsets. Mode 1 alternates y between
        // +amount and -amount, so it shakes for 7 frames. For example, time 1 gives +4 and time 2
        // gives -4.
        if (shakeTime != 0) {
            switch (shakeMode) {
                case 0:
//x轴震动方案   
                    if (shakeTime % 2 == 0) {
                        shakeX = shakeAmount;
                    }
                    if (shakeTime % 2 == 1) {
                        shakeX = -shakeAmount;
                    }
                    shakeY = 0;
                    break;
                case 1:
//y轴震动方案     
                    if (shakeTime % 2 == 0) {
                        shakeY = -shakeAmount;
                    }
                    if (shakeTime % 2 == 1) {
                        shakeY = shakeAmount;
                    }
                    shakeX = 0;
                    break;
                case 2:
//xy轴震动方案，原点震动      
                    if (shakeTime % 4 == 0) {
                        shakeX = shakeAmount;
                    }
                    if (shakeTime % 4 == 1) {
                        shakeX = -shakeAmount;
                    }
                    if (shakeTime % 4 == 2) {
                        shakeY = -shakeAmount;
                    }
                    if (shakeTime % 4 == 3) {
                        shakeY = shakeAmount;
                    }
                    break;
                default:
                    break;
            }

            shakeTime++;
            if (shakeTime >= 8) {
                shakeX = 0;
                shakeY = 0;
                shakeTime = 0;
            }
        }
        // The shake moves only the world. It is undone before the HUD is drawn.
        g.translate(shakeX, shakeY);

        if (camera != null) {
            camera.updateView();
        }

        if (activeHandles != null) {
            for (int i = 0; i < activeHandles.length; ++i) {
                if (activeHandles[i] != null) {
                    switch (activeHandles[i].type) {
                        case 25:
                        case 26:
                            // Handles of types 25 and 26 are hidden while a script scene runs.
                            if (!Scene.active) {
                                activeHandles[i].draw(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                            }
                            break;
                        default:
                            // Every world object is drawn with the same offset: camera scroll
                            // minus view origin.
                            activeHandles[i].draw(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());
                            break;
                    }
                }
            }
        }
        if (triggers != null) {
            for (int i = 0; i < triggers.length; ++i) {
                if (triggers[i] != null) {
                    triggers[i].draw(Viewport.getScrollX() - Viewport.getViewX(),
                            Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (traps != null) {
            for (int i = 0; i < traps.length; ++i) {
                if (traps[i] != null) {
                    traps[i].draw(Viewport.getScrollX() - Viewport.getViewX(),
                            Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (enemies != null) {
            for (int i = 0; i < enemies.size; ++i) {
                if (enemies.get(i) != null) {
                    enemies.get(i).draw(Viewport.getScrollX() - Viewport.getViewX(),
                            Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }
        if (actors != null) {
            for (int j = 0; j < actors.length; ++j) {
                if (actors[j] != null) {
                    // Units in mode 0 (see setUnitFlag) are not drawn.
                    switch (actors[j].mode) {
                        case 1:
                            actors[j].draw(Viewport.getScrollX() - Viewport.getViewX(),
                                    Viewport.getScrollY() - Viewport.getViewY());
                            break;
                        case 2:
                            actors[j].draw(Viewport.getScrollX() - Viewport.getViewX(),
                                    Viewport.getScrollY() - Viewport.getViewY());
                            break;
                        case 3:
                            actors[j].draw(Viewport.getScrollX() - Viewport.getViewX(),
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

        if (pickups != null) {
            for (int i = 0; i < pickups.size; ++i) {
                if (pickups.get(i) != null) {
                    pickups.get(i).draw(Viewport.getScrollX() - Viewport.getViewX(),
                            Viewport.getScrollY() - Viewport.getViewY());
                }
            }
        }

        player.draw(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());

        if (camera != null) {
            camera.updateCursor();
            int cx = Viewport.getScrollX() - Viewport.getViewX();
            int cy = Viewport.getScrollY() - Viewport.getViewY();

            switch (GameCanvas2.keyCode) {
                case 55:
                    if (!overlayOn) {
                        setRange(Viewport.getScrollX() + 140, 360);
                    }
                    setRange(0, camera.getWidth());
                    break;
                default:
                    break;
            }
            // This maps level to a frame and tile step. For example, level 5 gives index 2,
            // which selects frame 13 and a step of 80 from positions.
            int viewIdx = -1;
            switch (level) {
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
            // The side walls are drawn at overlayX[0] (extending left to the scroll edge) and
            // overlayX[1] (extending right to the view edge), repeated every tileSteps pixels.
            switch (overlayState) {
                case 1:
                    ImageDraw.draw(img, overlayX[0] - img.getWidth() - cx, overlayY[0] - cy, 20, 0);
                    ImageDraw.draw(img, overlayX[1] - cx, overlayY[1] - cy, 20, 2);
                    for (int x = overlayX[0]; x > Viewport.getScrollX(); x -= tileSteps[viewIdx]) {
                        ImageDraw.drawRegion(img, x - img.getWidth() - cx, overlayY[0] - cy, 0, 0, tileSteps[viewIdx], img.getHeight(), 20, 0);
                    }
                    for (int x = overlayX[1] + img.getWidth(); x < Viewport.getScrollX() + Viewport.getViewWidth(); x += tileSteps[viewIdx]) {
                        ImageDraw.drawRegion(img, x - cx, overlayY[1] - cy, 0, 0, tileSteps[viewIdx], img.getHeight(), 20, 2);
                    }
                    overlayY[0] += overlayStep;
                    overlayY[1] += overlayStep;
                    // Lowering ends at the end y, which returns the overlay to state 0 and so
                    // resumes the script and restores the full camera range.
                    if (overlayY[0] >= overlayEndY[0]) {
                        overlayY[0] = overlayEndY[0];
                        overlayY[1] = overlayEndY[1];
                        setScrollState(0);
                    }
                    break;
                case 2:
                    ImageDraw.draw(img, overlayX[0] - img.getWidth() - cx, overlayY[0] - cy, 20, 0);
                    ImageDraw.draw(img, overlayX[1] - cx, overlayY[1] - cy, 20, 2);
                    for (int x = overlayX[0]; x > Viewport.getScrollX(); x -= tileSteps[viewIdx]) {
                        ImageDraw.drawRegion(img, x - img.getWidth() - cx, overlayY[0] - cy, 0, 0, tileSteps[viewIdx], img.getHeight(), 20, 0);
                    }
                    for (int x = overlayX[1] + img.getWidth(); x < Viewport.getScrollX() + Viewport.getViewWidth(); x += tileSteps[viewIdx]) {
                        ImageDraw.drawRegion(img, x - cx, overlayY[1] - cy, 0, 0, tileSteps[viewIdx], img.getHeight(), 20, 2);
                    }
                    overlayY[0] += overlayStep;
                    overlayY[1] += overlayStep;
                    // Raising stops one image height above the end y and holds in state 3, which
                    // resumes the script.
                    if (overlayY[0] <= overlayEndY[0] - img.getHeight()) {
                        overlayY[0] = overlayEndY[0] - img.getHeight();
                        overlayY[1] = overlayEndY[1] - img.getHeight();
                        setScrollState(3);
                    }
                    break;
                case 3:
                    ImageDraw.draw(img, overlayX[0] - img.getWidth() - cx, overlayY[0] - cy, 20, 0);
                    ImageDraw.draw(img, overlayX[1] - cx, overlayY[1] - cy, 20, 2);
                    for (int x = overlayX[0]; x > Viewport.getScrollX(); x -= tileSteps[viewIdx]) {
                        ImageDraw.drawRegion(img, x - img.getWidth() - cx, overlayY[0] - cy, 0, 0, tileSteps[viewIdx], img.getHeight(), 20, 0);
                    }
                    for (int x = overlayX[1] + img.getWidth(); x < Viewport.getScrollX() + Viewport.getViewWidth(); x += tileSteps[viewIdx]) {
                        ImageDraw.drawRegion(img, x - cx, overlayY[1] - cy, 0, 0, tileSteps[viewIdx], img.getHeight(), 20, 2);
                    }
                    break;
                default:
                    break;
            }

        }
        // Child effects are drawn before the translate is undone, so they shake with the world.
        player.paintChildren(Viewport.getScrollX() - Viewport.getViewX(), Viewport.getScrollY() - Viewport.getViewY());

        g.translate(-shakeX, -shakeY);
        if (!Scene.active) {
            // play time is shown as minutes and seconds
            display.ui.drawHud(g, 5, 2, player.getHealth(), player.getMaxHealth(), player.getLives(),
                    playTime / 15 / 60, playTime / 15 % 60, player.experience, player.coins);
            if (bossFight && boss != null) {
                // Once the boss reaches 0 health, the bar blinks for 12 frames (2 on, 2 off) and
                // then the boss reference is cleared.
                if (barBlink > 0) {
                    --barBlink;
                    if (barBlink % 4 > 1) {
                        GameCanvas2.drawOutlinedText(g, SoundIds.names[boss.getType() - 1], 320, 346, Graphics.BOTTOM | Graphics.HCENTER, 0xffff00, 0);
                        MenuScreen.drawEnergyBar(g, 246, 347, boss.getHealth(), boss.getMaxHealth());
                    }
                    if (barBlink <= 0) {
                        boss = null;
                    }
                } else {
                    GameCanvas2.drawOutlinedText(g, SoundIds.names[boss.getType() - 1], 320, 346, Graphics.BOTTOM | Graphics.HCENTER, 0xffff00, 0);
                    MenuScreen.drawEnergyBar(g, 246, 347, boss.getHealth(), boss.getMaxHealth());
                    if (boss.getHealth() <= 0) {
                        barBlink = 12;
                    }
                }
            }
        }

        camera.drawBorders();

    }

    public final void startScroll(boolean overlayOn, int overlayStart, int overlayLength) {
        // true raises walls from start to start plus length and limits the camera to that span.
        // false lowers walls that are showing. With none showing, the script resumes at once.
        this.overlayOn = overlayOn;
        this.overlayStart = overlayStart;
        this.overlayLength = overlayLength;
        if (this.overlayOn) {
            setScrollState(2);
            setRange(overlayStart, overlayLength);
        } else if (overlayState != 0) {
            setScrollState(1);
        } else {
            Scene.resumeScene();
            Scene.setWaitState(0);
        }
    }

    private void setScrollState(int n) {
        overlayState = n;
        // The arrays are created on first use and kept.
        if (overlayX == null) {
            overlayX = new int[2];
            overlayY = new int[2];
            overlayStartX = new int[2];
            overlayEndY = new int[2];
        }
        switch (overlayState) {
            case 0:
                overlayStep = 0;
                if (camera != null) {
                    setRange(0, camera.getWidth());
                }
                break;
            case 1:
                // States 1 and 2 pause the script until the walls finish moving.
                Scene.pauseScene();
                overlayStep = 16;
                break;
            case 2:
                Scene.pauseScene();
                overlayStep = -16;
                overlayStartX[0] = overlayStart;
                // Both walls start at the map bottom and rise toward camera height minus the image
                // height.
                overlayEndY[0] = camera.getHeight();
                overlayStartX[1] = overlayStart + overlayLength;
                overlayEndY[1] = camera.getHeight();
                overlayX[0] = overlayStart;
                overlayY[0] = camera.getHeight();
                overlayX[1] = overlayStart + overlayLength;
                overlayY[1] = camera.getHeight();
                break;
            case 3:
                overlayStep = 0;
                break;
            default:
                break;
        }
        if (overlayState == 0 || overlayState == 3) {
            // Finishing states 0 and 3 resume the script.
            Scene.resumeScene();
            Scene.setWaitState(0);
        }
    }

    public final void updatePhase(Graphics g) {
        // Draws and drives the dialogue row on show: mapType 0 as a bubble next to the speaker
        // marker, mapType 1 in the bottom save panel.
        switch (mapType) {
            case 0:
                if (markers != null) {
                    if (markers[currentSlot] != null) {
                        int x = markers[currentSlot].x;
                        // nextSway bobs the bubble vertically.
                        int y = markers[currentSlot].y + display.ui.nextSway();
                        if (markers[currentSlot].flipped) {
                            // x is clamped so the bubble stays on screen. For example, a flipped
                            // marker at 620 becomes 606, and the text is drawn at 606 + 34 - 11 -
                            // 94 = 535.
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
                        mapOffset = (mapOffset + 1) % 10;
                        switch (GameCanvas2.keyCode) {
                            case -7:
                                // Key -7 skips the whole dialogue and resumes the script.
                                busy = false;
                                Scene.resumeScene();
                                Scene.setWaitState(0);
                                break;
                            case -5:
                            case 53:
                                // The confirm key only moves to the next line once the current
                                // text is complete. Before that, the press goes to setActive
                                // instead. Going past lastLine closes the dialogue.
                                if (textBox.isComplete()) {
                                    ++lineIndex;
                                    clearSelectedItem();
                                    if (lineIndex <= lastLine) {
                                        loadMap(dialogLines.getRow(lineIndex));
                                    } else {
                                        busy = false;
                                        Scene.resumeScene();
                                        Scene.setWaitState(0);
                                    }
                                } else {
                                    textBox.advance(false, 1);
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
                // Results of drawSavePanel: 0 draws the markers only, 2 draws nothing, 3 means the
                // panel has closed and resumes the script, and anything else also draws the text
                // centred vertically in the panel.
                switch (display.ui.drawSavePanel(g, 0, 360 - (MenuScreen.panelHeight + (MenuScreen.panelPadY << 1)), true)) {
                    case 0:
                        animateItems();
                        drawSlots(g);
                        break;
                    case 2:
                        break;
                    case 3:
                        busy = false;
                        Scene.resumeScene();
                        Scene.setWaitState(0);
                        break;
                    default:
                        animateItems();
                        drawSlots(g);
                        textBox.drawText(20, 360 - (MenuScreen.panelHeight + (MenuScreen.panelPadY << 1)) + (MenuScreen.panelHeight + (MenuScreen.panelPadY << 1) - (LevelData2.measure(false, 1) << 1) - 4) / 2, 20, false, 1, true, true, false, 1);
                        break;
                }
                // Keys are ignored while any dialog is open over the panel.
                if (Dialog2.isVisible() || Dialog2.isClosing() || Dialog2.isOpening() || MenuScreen.dialogOpen) {
                    break;
                }
                switch (GameCanvas2.keyCode) {
                    case -7:
                        // Key -7 asks the panel to close (panel state 2). The close then ends the
                        // dialogue through result 3.
                        display.ui.setPanelState(2);
                        break;
                    case -5:
                    case 53:
                        if (textBox.isComplete()) {
                            ++lineIndex;
                            clearSelectedItem();
                            if (lineIndex <= lastLine) {
                                loadMap(dialogLines.getRow(lineIndex));
                            } else {
                                display.ui.setPanelState(2);
                            }
                        } else {
                            textBox.advance(false, 1);
                        }
                        // The key is consumed so it is not handled again this frame.
                        GameCanvas2.keyCode = GameCanvas2.NO_KEY;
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
        if (busy) {
            // With a portrait the box sits below it. Otherwise the box is centred vertically. For
            // example, 3 lines of 20 px start at (360 - 80) / 2 = 140.
            GameCanvas2.fillRoundRect(GameCanvas2.graphics, 12, 50 + MenuScreen.getMenuIcon(pictureIndex).getHeight() + 20 - 8, 616, textBox.lineCount * LevelData2.measure(false, 1) + 16, 16, 16, 0xf8ffaa);
            textBox.drawText(20, 50 + MenuScreen.getMenuIcon(pictureIndex).getHeight() + 20, 20, false, 1, true, false, true, 1);
        } else {
            GameCanvas2.fillRoundRect(GameCanvas2.graphics, 12, (360 - (textBox.lineCount + 1) * LevelData2.measure(false, 1)) / 2 - 8, 616, textBox.lineCount * LevelData2.measure(false, 1) + 16, 16, 16, 0xf8ffaa);
            // Single-option text is centred on x 320 with anchor HCENTER|TOP (17). Longer text is
            // left-aligned at 20.
            textBox.drawText(textBox.optionCount <= 1 ? 320 : 20, (360 - (textBox.lineCount + 1) * LevelData2.measure(false, 1)) / 2, textBox.optionCount <= 1 ? 17 : 20, false, 1, true, false, true, 1);
        }
        // Keys are not read while a fade runs.
        if (GameCanvas2.hasEffect(16)) {
            return;
        }
        if (GameCanvas2.hasEffect(8)) {
            return;
        }
        MenuScreen.drawPulseIcon(g, 320, 359);
        GameCanvas2.addHotspot(-5, 160, 312, 320, 0x30);
        switch (GameCanvas2.keyCode) {
            case -7:
                // Key -7 skips only while the text is still revealing.
                if (!textBox.isComplete()) {
                    Scene.resumeScene();
                    Scene.setWaitState(0);
                }
                break;
            case -5:
            case 53:
                if (textBox.isComplete()) {
                    Scene.resumeScene();
                    Scene.setWaitState(0);
                    // After confirming a finished text, its line count is set back to 2.
                    textBox.lineCount = 2;
                } else {
                    textBox.advance(true, 1);
                }
                break;
            default:
                break;
        }
        if (!textBox.isComplete()) {
            GameCanvas2.drawRightButton(null, "\u8df3\u8fc7", 0, 0xffffff);
        }
    }

    public final void drawCutscene(Graphics g) {
        // With no cutscene loaded, the wait ends at once.
        if (cutscene == null) {
            Scene.resumeScene();
            Scene.setWaitState(0);
            return;
        }
        GameCanvas2.setColor(0x0);
        cutscene.draw(320, 180, -1, 100, 0);
        if (dropOffset > 0) {
            g.setClip(0, 0, 640, 360);
            g.setColor(0);
            // Black bars cover everything above 165 - dropOffset and below 165 + dropOffset.
            g.fillRect(0, 0, 640, 165 - dropOffset);
            g.fillRect(0, 165 + dropOffset, 640, 360);
        } else {
            GameCanvas2.setColor(0);
        }
        // These frames open (1) or close (2) the letterbox.
        switch (cutscene.getFrame()) {
            case 28:
                barMotion = 2;
                break;
            case 32:
                barMotion = 1;
                break;
            case 42:
                barMotion = 2;
                break;
            case 48:
                barMotion = 1;
                break;
            case 64:
                barMotion = 2;
                break;
            default:
                break;
        }
        switch (barMotion) {
            case 1:
                if (dropOffset < 95) {
                    // The bars move 19 px per frame, so fully open is 95 after 5 frames.
                    dropOffset += 19;
                    // scrollOffset moves opposite to dropOffset by the same step.
                    scrollOffset -= 19;
                } else {
                    barMotion = 0;
                }
                break;
            case 2:
                if (dropOffset > 0) {
                    dropOffset -= 19;
                    scrollOffset += 19;
                } else {
                    barMotion = 0;
                }
                break;
            default:
                break;
        }
        if (cutscene.isFinished()) {
            cutscene = null;
            Scene.resumeScene();
            Scene.setWaitState(0);
        }
        GameCanvas2.drawRightButton(null, "\u8df3\u8fc7", 0, 0xffffff);
        // Key -7 skips the cutscene and resumes the script.
        switch (GameCanvas2.keyCode) {
            case -7:
                cutscene = null;
                Scene.resumeScene();
                Scene.setWaitState(0);
                break;
            default:
                break;
        }
    }

    public final void drawDemo(Graphics g) {
        if (this.demo != null) {
            this.demo.draw(0, 0);
            // While a fade runs, the clip is held: on frame 0 if stopped, otherwise on savedFrame.
            if (GameCanvas2.hasEffect(16) || GameCanvas2.hasEffect(8)) {
                if (this.demo.getClip().isStopped()) {
                    this.demo.getClip().setFrame(0);
                    return;
                }
                this.demo.getClip().setFrame(savedFrame);
                return;
            }
            if (this.demo.getClip().isDone() && !this.demo.getClip().isStopped()) {
                // Once the clip is done, the demo step advances every frame until confirm resumes
                // the script with a fade-out.
                this.demo.setStep(this.demo.step + 1);
                // Confirm only ends the demo when transitioning is clear. Result 3 from the save panel
                // clears it.
                if (!transitioning) {
                    switch (GameCanvas2.keyCode) {
                        case -5:
                        case 53:
                            Scene.resumeScene();
                            Scene.setWaitState(0);
                            GameCanvas2.startEffect(8, 10, true);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // The demo shares the save panel. Key -7, or confirm past the last line, falls through to
        // close the panel.
        switch (display.ui.drawSavePanel(g, 0, 360 - (MenuScreen.panelHeight + (MenuScreen.panelPadY << 1)), true)) {
            case 0:
                animateItems();
                drawSlots(g);
                return;
            case 2:
                return;
            case 3:
                transitioning = false;
                return;
            default:
                animateItems();
                drawSlots(g);
                textBox.drawText(20, 360 - (MenuScreen.panelHeight + (MenuScreen.panelPadY << 1)) + (MenuScreen.panelHeight + (MenuScreen.panelPadY << 1) - (LevelData2.measure(false, 1) << 1) - 4) / 2, 20, false, 1,
                        true, true, false, 1);
                switch (GameCanvas2.keyCode) {
                    case -7:
                        break;
                    case -5:
                    case 53:
                        if (textBox.isComplete()) {
                            lineIndex++;
                            clearSelectedItem();
                            if (lineIndex <= lastLine) {
                                loadMap(dialogLines.getRow(lineIndex));
                                return;
                            }
                            break;
                        }
                        textBox.advance(false, 1);
                        return;
                    default:
                        return;
                }
                // remember where the demo stopped before opening the menu
                savedFrame = this.demo.getClip().getFrame();
                display.ui.setPanelState(2);
                GameCanvas2.startEffect(8, 10, true);
                return;
        }
    }

    private void drawSlots(Graphics g) {
        if (markers == null) {
            return;
        }
        if (markerOrder == null) {
            return;
        }
        if (busy) {
            // With a portrait on screen, markers are clipped to its area.
            g.setClip(0, 50, 640, pictureHeight);
        }
        // Slots are drawn in markerOrder, so later entries cover earlier ones. The y minus 3 and the
        // anchors (36 and 40, as Graphics BOTTOM with LEFT or RIGHT) place each portrait by its
        // bottom edge, mirrored when flip is set.
        for (int i = 0; i < markerCount; i++) {
            if (markers[markerOrder[i]] != null && markers[markerOrder[i]].active) {
                GameCanvas2.drawImage(MenuScreen.getHudIcon(markers[markerOrder[i]].kind), markers[markerOrder[i]].x,
                        markers[markerOrder[i]].y - 3, markers[markerOrder[i]].flipped ? 40 : 36,
                        markers[markerOrder[i]].flipped ? 2 : 0);
            }
        }
        g.setClip(0, 0, 640, 360);
    }

    public final void restart(byte value) {
        // The start point comes from level, shifted down by subLevel.
        int x = Controller.getMap(level);
        int y = Controller.getFirstScene(level) + subLevel;
        int state = 4;
        pendingTip = -1;
        world = x;
        scene = y;
        // -1 selects no spawn handle type. The position comes from the save.
        spawnType = -1;
        checkpointX = -1;
        checkpointY = -1;
        bannerTime = 0;
        missileDelay = GameCanvas2.random(300, 600);
        // Play time restarts only at a level's first scene.
        if (subLevel == 0) {
            playTime = 0;
        }
        if (subLevel == 0 && player != null && state != 4) {
            player.setHealth(player.getMaxHealth());
        }
        enterState((byte) state);
    }















	/**
	 * Prepares a fresh start at the given world, scene and spawn type, then always ends by entering state 2.
	 * The checkpoint is re-applied only when subLevel is 0, a player exists and stageType is not 4.
	 */
	public final void loadScene(int world, int scene, int spawnType) {
		// The spawn handle type is used by loadStep 8 to place the hero.
		pendingTip = -1;
		this.world = world;
		this.scene = scene;
		this.spawnType = spawnType;
		// A new scene drops the old checkpoint.
		checkpointX = -1;
		checkpointY = -1;
		bannerTime = 0;
		missileDelay = GameCanvas2.random(300, 600);
		if (subLevel == 0) {
			playTime = 0;
		}

		// At a level's first scene the hero is healed to full, unless the current stageType is 4.
		if (subLevel == 0) {
			if (player != null) {
				if (stageType != 4) {
					player.setHealth(player.getMaxHealth());
				}
			}
		}
		this.enterState((byte) 2);
	}

	private static int[] findCoordinates(int type) {
		// {0, 0} is returned when there are no handles or none match.
		int[] coords = new int[2];
		if (activeHandles == null) {
			return coords;
		}

		for (int idx = 0; idx >= 0 && idx < activeHandles.length; ++idx) {
			if (activeHandles[idx] == null) continue;
			if (!activeHandles[idx].isActive()) continue;

			// When several active handles match, the last one in the array wins.
			if (activeHandles[idx].type == type) {
				coords[0] = activeHandles[idx].getX();
				coords[1] = activeHandles[idx].getY();
			}
		}
		return coords;
	}

	
	public static boolean isAnyModeActive() {
		// True while any dialog, menu dialog or script panel is up. Input and play update stop
		// while it holds.
		if (!Dialog2.isVisible() 
			&& !Dialog2.isClosing() 
			&& !Dialog2.isOpening() 
			&& !MenuScreen.dialogOpen
			&& !isPanelOpen()) {
			return false;
		}
		return true;
	}

	/**
	 * True while a script layer (dialogue, text page, letterbox or demo) is drawn over the stage.
	 */
	private static boolean isPanelOpen() {
		return Scene.waitState != 0;
	}
	

	/**
	 * Turns kind-5 pickups back on while player.active is false.
	 */
	public static void onHeroHidden() {
		if (pickups == null) return;
		int i = 0;
		while (i >= 0 && i < pickups.size) {
			if (pickups.get(i) == null) {
				++i;
				continue;
			}
			Actor2 actor = pickups.get(i);
			if (actor.isKind(5) 
				&& !player.active) {
				actor.setActive(true);
			}
			++i;
		}
	}

	private void animateItems() {
		if (markers == null) return;
		int i = 0;
		while (i >= 0 && i < markers.length) {
			if (markers[i] == null) {
				++i;
				continue;
			}
			Marker item = markers[i];
			// Each marker changes its offset by 15 per frame for steps frames. For example, offset
			// 45 gives 3 steps, which brings it to 0 when flipped or 90 otherwise.
			if (item.steps > 0) {
				if (item.flipped) {
					item.offset -= 15;
				} else {
					item.offset += 15;
				}
				item.steps -= 1;
			}
			++i;
		}
	}

	/**
	 * Rewinds the current slot's marker to frame 0. currentSlot is only checked against 0, so it
	 * must also be below markers.length.
	 */
	private void clearSelectedItem() {
		if (markers == null) {
			return;
		}
		if (currentSlot < 0) {
			return;
		}
		if (markers[currentSlot] == null) {
			return;
		}
		markers[currentSlot].frame = 0;
	}

	private void loadMap(String data) {
		// Every marker is hidden first, so only the current speaker is shown.
		if (markers != null) {
			int i = 0;
			while (i >= 0 && i < markers.length) {
				if (markers[i] == null) {
					i += 1;
					continue;
				}
				markers[i].active = false;
				i += 1;
			}
		}
		// Row format: two digits of marker slot, two digits of frame counted from 1, one skipped
		// character, then the text. For example, "0302 Hi" gives slot 3, frame 1 and text "Hi".
		int slot = Integer.parseInt(data.substring(0, 4).substring(0, 2));
		int n = Integer.parseInt(data.substring(0, 4).substring(2));
		if (instance.markers != null
				&& instance.markers[slot] != null) {
			instance.markers[slot].frame = n - 1;
			instance.markers[slot].active = true;
			instance.currentSlot = slot;
		}

		String text = data.substring(5);

		this.textBox = new LevelData2();

		this.textBox.width = 2;
		this.textBox.height = 0;
		
		this.textBox.setText(text);

		switch (mapType) {
	 		default: {
	 			break;
	 		}
	 		case 0: {
	 			// The bubble wraps at 94 by 45, and the panel at 600 by 60. "\n" and "$" are the
	 			// break markers.
	 			this.textBox.layout(94, 45, "\n", "$", false, true);
	 			break;

	 		}
	 		case 1: {
	 			this.textBox.layout(600, 60, "\n", "$", false, true);
	 			break;
	 		}
	 	}
		display.ui.resetPanel();
	}

	/**
	 * Moves an actor one frame against the tile map. Rising checks ceiling tiles (99). Falling
	 * checks trigger platforms (hero only), then the ground tiles in its column, using the slope
	 * shape for tiles 4 to 11 and the foot line for flat ground. If still airborne, corner tiles
	 * along the projected path push it sideways.
	 */
	public static void moveAndCollide(Actor2 actor) {
		int tileAtXRange;
		int tileAtXRange2;
		int tileAtYRange;
		int tileAtYRange2;
		if (actor.getVelocityY() < 0) {
			// The columns covered by the body depend on facing: direction 2 spans x - bodyOffsetX
			// to that plus bodyWidth, and direction 1 mirrors it.
			if (actor.isFacing(2)) {
				tileAtXRange = (actor.getX() - actor.bodyOffsetX)
					/ camera.getTileWidth();
				tileAtXRange2 = (actor.getX() - actor.bodyOffsetX + actor.bodyWidth)
									/ camera.getTileWidth();
				
			} else if (actor.isFacing(1)) {
				tileAtXRange = (actor.getX() + actor.bodyOffsetX - actor.bodyWidth)
									/ camera.getTileWidth();
				tileAtXRange2 = (actor.getX() + actor.bodyOffsetX)
									/ camera.getTileWidth();
			} else {
				tileAtXRange = actor.getX() / camera.getTileWidth();
				tileAtXRange2 = tileAtXRange;
				
			}
			
			// Rows are scanned from the head's row up to the row the head reaches this frame.
			tileAtYRange = (actor.getY() - actor.bodyOffsetY)
				/ camera.getTileHeight();
			tileAtYRange2 = (actor.getY() - actor.bodyOffsetY + actor.getVelocityY())
									/ camera.getTileHeight();
			
			for (int row = tileAtYRange; row >= tileAtYRange2; --row) {
				for (int col = tileAtXRange; col <= tileAtXRange2; ++col) {
					int intersect;
					if ((intersect = GameScreen.tileAt(row, col)) == 99
							|| intersect == 99) {
						// The head is put one pixel below the bottom of the ceiling tile, and
						// rising stops.
						actor.setY((row + 1) * camera.getTileHeight() + actor.bodyOffsetY + 1);
						actor.setVelocityY(0);
						actor.updateBounds();
						
						break;
					}
				}
			}
		} else {
			int newX = actor.getX() / camera.getTileWidth();
			int newY = actor.getY() / camera.getTileHeight();
			int newYY = (actor.getY() + actor.getVelocityY()) / camera.getTileHeight();
			int slope;
			
			// Only a falling, airborne hero checks trigger platforms. Other actors go straight to
			// the tile scan.
			if (GameScreen.triggers == null 
					|| actor.isOnGround()
					|| !(actor instanceof Hero)) {
				tileAtXRange = newY;
				tileAtXRange2 = newX;
			} else {
				slope = 0;
				
				while (slope >= 0 && slope < GameScreen.triggers.length) {
					if (GameScreen.triggers[slope] == null 
						|| !GameScreen.triggers[slope].contains(actor.getX(), actor.getY()) 
						&& !GameScreen.triggers[slope].contains(actor.getX(), actor.getY() + actor.getVelocityY() / 2)) {
						++slope;
						continue;
					}
					GameScreen.triggers[slope].activate();
					// A dying hero triggers the platform but does not land on it.
					if (((Hero)actor).isState(18)) {
						++slope;
						continue;
					}
					// The hero is centred vertically in the platform box and rides it.
					actor.setY(GameScreen.triggers[slope].boxY
										+ (GameScreen.triggers[slope].boxHeight - GameScreen.triggers[slope].getHeight()) / 2);
					actor.setVelocityY(0);
					actor.updateBounds();
		 			switch (GameScreen.triggers[slope].getType()) {
						default: {
							break;
						}
		 				case 5:
		 				case 6: {
							// Platform types 5 and 6 switch to state 3 and queue tip 7.
							GameScreen.triggers[slope].setState(3);
							break;
						}
		 			}
		 	
					((Hero)actor).setRiding(true, GameScreen.triggers[slope]);
					actor.setState(1);
					switch (GameScreen.triggers[slope].getType()) {
						default: {
							break;
						}
						case 5:
	 				    case 6: {
							instance.queueAction(7);
							break;
						}
					}
					actor.updateBounds();
					
					return;
				}
				
				tileAtXRange = newY;
				tileAtXRange2 = newX;
			}
	 		
			// Each row from the feet to where the feet will be is checked in the actor's own
			// column. The first ground tile that catches the fall shortens the velocity to land
			// exactly on its surface.
			for (slope = tileAtXRange; slope <= newYY; slope++) {
				int tile = GameScreen.tileAt(slope, tileAtXRange2);

				if (!GameScreen.isGroundTile(tile)) {
					continue;
				}

				if (GameScreen.isSlopeTile(tile)) {
				switch (tile) {
					case 4:
					case 5: {
						// inTileX is the actor's X within its tile. For tiles 4 and 5 the surface
						// rises one pixel per pixel rightward from the tile's bottom. Example:
						// rows 16, row 2, inTileX 5 gives surface 43.
						int inTileX = (actor.getX() - actor.getX() / GameScreen.camera.getTileWidth() * GameScreen.camera.getTileWidth());
						if (actor.getY() + actor.getVelocityY() >= (slope + 1) * GameScreen.camera.getTileHeight() - inTileX) {
							actor.setVelocityY((slope + 1) * GameScreen.camera.getTileHeight() - inTileX - actor.getY());
							// On a column boundary inTileX is 0, so the target would be (row+1)*rows,
							// which divides into the row below. One pixel less keeps the actor in
							// this row. Example: 48/16 = 3, but 47/16 = 2.
							if (actor.getX() % GameScreen.camera.getTileWidth() == 0) 
								actor.setVelocityY(actor.getVelocityY() - 1);
							landActor(actor);
						}
						break;
					}
					case 6:
		 			case 7: {
		 				int inTileX = (actor.getX() - actor.getX() / GameScreen.camera.getTileWidth() * GameScreen.camera.getTileWidth());
						// Tiles 6 and 7 slope the other way: the surface drops one pixel per pixel
						// rightward from the row top.
						if (actor.getY() + actor.getVelocityY() >= slope * GameScreen.camera.getTileHeight() + inTileX) {
							actor.setVelocityY(slope * GameScreen.camera.getTileHeight() + inTileX - actor.getY());
							landActor(actor);
						}
		 		 		break;
		 			}
					// Tiles 8 to 11 combine a sloped part with a flat ledge at getFootOffset above the
					// tile bottom. Which part applies depends on the actor's X within the tile.
					case 8: {
						int tileLeft = actor.getX() / GameScreen.camera.getTileWidth() * GameScreen.camera.getTileWidth();
						int split = GameScreen.camera.getFootOffset();
						if (actor.getX() - tileLeft > split) {
							int inTileX = (actor.getX() - tileLeft);
							if (actor.getY() + actor.getVelocityY() >= (slope + 1) * GameScreen.camera.getTileHeight() - inTileX) {
								actor.setVelocityY((slope + 1) * GameScreen.camera.getTileHeight() - inTileX - actor.getY());
								if (actor.getX() % GameScreen.camera.getTileWidth() == 0) actor.setVelocityY(actor.getVelocityY() - 1);
								landActor(actor);
							}
						} else if (actor.getY() + actor.getVelocityY() >= (slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()
								&& actor.getY() <= (slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()) {
							actor.setVelocityY((slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset() - actor.getY());
							landActor(actor);
						}
						break;
					}
					case 9: {
						int tileLeft = actor.getX() / GameScreen.camera.getTileWidth() * GameScreen.camera.getTileWidth();
						int split = GameScreen.camera.getTileWidth() - GameScreen.camera.getFootOffset();
						if (actor.getX() - tileLeft < GameScreen.camera.getTileWidth() - split) {
							int inTileX = (actor.getX() - tileLeft);
							if (actor.getY() + actor.getVelocityY() >= (slope + 1) * GameScreen.camera.getTileHeight() - inTileX) {
								actor.setVelocityY((slope + 1) * GameScreen.camera.getTileHeight() - inTileX - actor.getY());
								if (actor.getX() % GameScreen.camera.getTileWidth() == 0) actor.setVelocityY(actor.getVelocityY() - 1);
								landActor(actor);
							}
						} else if (actor.getY() + actor.getVelocityY() >= (slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()
								&& actor.getY() <= (slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()) {
							actor.setVelocityY((slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset() - actor.getY());
							landActor(actor);
						}
						break;
					}
					case 10: {
						int tileLeft = actor.getX() / GameScreen.camera.getTileWidth() * GameScreen.camera.getTileWidth();
						int split = GameScreen.camera.getTileWidth() - GameScreen.camera.getFootOffset();
						if (actor.getX() - tileLeft > split) {
							int inTileX = (actor.getX() - tileLeft);
							if (actor.getY() + actor.getVelocityY() >= slope * GameScreen.camera.getTileHeight() + inTileX) {
								actor.setVelocityY(slope * GameScreen.camera.getTileHeight() + inTileX - actor.getY());
								landActor(actor);
							}
						}
						else if (actor.getY() + actor.getVelocityY() >= (slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset() 
								&& actor.getY() <= (slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()) {
							actor.setVelocityY((slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset() - actor.getY());
							landActor(actor);
						}
						break;
					}
					case 11: {
						int tileLeft = actor.getX() / GameScreen.camera.getTileWidth() * GameScreen.camera.getTileWidth();
						int split = GameScreen.camera.getFootOffset();
						if (actor.getX() - tileLeft < GameScreen.camera.getTileWidth() - split) {
							int inTileX = (actor.getX() - tileLeft);
							if (actor.getY() + actor.getVelocityY() >= slope * GameScreen.camera.getTileHeight() + inTileX) {
								actor.setVelocityY(slope * GameScreen.camera.getTileHeight() + inTileX - actor.getY());
								landActor(actor);
							}
						} else if (actor.getY() + actor.getVelocityY() >= (slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset() 
								&& actor.getY() <= (slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()) {
							actor.setVelocityY((slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset() - actor.getY());
							landActor(actor);
						}
						break;
					}
				}
				} else if (actor.getY() + actor.getVelocityY() >= (slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()
 		 		 		 	&& actor.getY() <= (slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()) {
					actor.setVelocityY((slope + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset() - actor.getY());
					landActor(actor);
				}
			}
		}
		
		actor.updateBounds();
		// A grounded actor needs no corner check.
		if (actor.isOnGround()) return;
		
		int nextX = actor.getX() + actor.getVelocityX();
		int nextY = actor.getY() + actor.getVelocityY();
		int nextCol = nextX / GameScreen.camera.getTileWidth();
		int nextRow = nextY / GameScreen.camera.getTileHeight();
		int cellLeft = nextCol * GameScreen.camera.getTileWidth();
		int cellTop = nextRow * GameScreen.camera.getTileHeight();
		int tile = GameScreen.tileAt(nextRow, nextCol);
	 	switch (tile) {
	 		case 4:
	 		case 5:
	 		case 8:
			{
				int cellBottom = cellTop + GameScreen.camera.getTileHeight();
				
				// Corner tiles compare the distance into the cell with the distance to its bottom,
				// and move x back by the difference. For example, 10 from the left and 6 from the
				// bottom moves x back by 4.
				if (Math.abs(nextX - cellLeft) > Math.abs(nextY - cellBottom)) {
					actor.setX(nextX - (Math.abs(nextX - cellLeft) - Math.abs(nextY - cellBottom)));
					landActor(actor);
				}
				break;
	 		}
			case 6:
			case 7:
			case 11: {
				int cellRight = cellLeft + GameScreen.camera.getTileWidth();
				int cellBottom = cellTop + GameScreen.camera.getTileHeight();
				if (Math.abs(nextX - cellRight) > Math.abs(nextY - cellBottom)) {
					actor.setX(nextX + (Math.abs(nextX - cellRight) - Math.abs(nextY - cellBottom)));
					landActor(actor);
	 			}
	 			break;
	 		}
			case 9: {
	 			int cellBottom = cellTop + GameScreen.camera.getTileHeight();
	 			if (Math.abs(nextY - cellBottom) < GameScreen.camera.getFootOffset() 
	 		 		&& Math.abs(nextX - cellLeft) > Math.abs(nextY - cellBottom)) {
	 				actor.setX(nextX - (Math.abs(nextX - cellLeft) - Math.abs(nextY - cellBottom)));
	 				landActor(actor);
	 		 	}
	 			break;
	 		}
			case 10: {
	 			int cellRight = cellLeft + GameScreen.camera.getTileWidth();
	 			int cellBottom = cellTop + GameScreen.camera.getTileHeight();
				if (Math.abs(nextY - cellBottom) < GameScreen.camera.getFootOffset() 
						&& Math.abs(nextX - cellRight) > Math.abs(nextY - cellBottom)) {
	 				actor.setX(nextX + (Math.abs(nextX - cellRight) - Math.abs(nextY - cellBottom)));
	 				landActor(actor);
	 			}
	 			break;
	 		}
			case 12: {
				// Tile 12 puts the actor just inside the cell's left edge, one pixel above its
				// top. Tile 13 puts it at the cell's right edge on its top.
				actor.setX(nextCol * GameScreen.camera.getTileWidth() + 1);
				actor.setY(nextRow * GameScreen.camera.getTileHeight() - 1);
				actor.setVelocityY(0);
				landActor(actor);
				break;
	 		}
	 		case 13: {
	 			actor.setX((nextCol + 1) * GameScreen.camera.getTileWidth());
	 			actor.setY(nextRow * GameScreen.camera.getTileHeight());
	 			actor.setVelocityY(0);
		 		landActor(actor);
		 		break;
	 		}
		}
	 	
		actor.updateBounds();
	}

	/**
	 * Halts a mover on the ground: speed 0, grounded, state 3.
	 */
	private static void stopMover(Command actor) {
		actor.setSpeed(0);
		actor.setGrounded(true);
		actor.setState(3);
	}

	

	/**
	 * Same tile geometry as moveAndCollide for Command movers. There are no trigger platforms,
	 * flat ground requires the current y to be strictly above the line, and every landing or
	 * corner contact stops the mover through stopMover.
	 */
	public static void moveAndCollideMover(Command actor) {
		int tileAtXRange;
		int tileAtXRange2;
		int tileAtYRange;
		int tileAtYRange2;
		if (actor.getVelocityY() < 0) {
			if (actor.isFacing(2)) {
				tileAtXRange = (actor.getX() - actor.bodyOffsetX)
						/ GameScreen.camera.getTileWidth();
				tileAtXRange2 = (actor.getX() - actor.bodyOffsetX + actor.bodyWidth)
						/ GameScreen.camera.getTileWidth();
			} else if (actor.isFacing(1)) {
				tileAtXRange = (actor.getX() + actor.bodyOffsetX - actor.bodyWidth)
						/ GameScreen.camera.getTileWidth();
				tileAtXRange2 = (actor.getX() + actor.bodyOffsetX)
						/ GameScreen.camera.getTileWidth();
			} else {
				tileAtXRange = actor.getX() / GameScreen.camera.getTileWidth();
				tileAtXRange2 = tileAtXRange;
			}
			tileAtYRange = (actor.getY() - actor.bodyOffsetY)
					/ GameScreen.camera.getTileHeight();
			tileAtYRange2 = (actor.getY() - actor.bodyOffsetY + actor.getVelocityY())
					/ GameScreen.camera.getTileHeight();
			for (int i = tileAtYRange; i >= tileAtYRange2; i--) {
				for (int ii = tileAtXRange; ii <= tileAtXRange2; ii++) {
					int interactedTile;
					if (
							(interactedTile = GameScreen.tileAt(i, ii)) == 99
							|| interactedTile == 99
						) {
						// Unlike moveAndCollide there is no extra pixel below the ceiling, and
						// every ceiling tile hit also sets state 3.
						actor.setY((i + 1) * GameScreen.camera.getTileHeight() + actor.bodyOffsetY);
						actor.setVelocityY(0);
						actor.setState(3);
					}
				}
			}
		} else {
			int newX = actor.getX() / GameScreen.camera.getTileWidth();
			int newY = actor.getY() / GameScreen.camera.getTileHeight();
			int newYY = (actor.getY() + actor.getVelocityY())
					/ GameScreen.camera.getTileHeight();
			for (int j = newY; j <= newYY; ++j) {
				int tile = GameScreen.tileAt(j, newX);

				if (!GameScreen.isGroundTile(tile)) {
					continue;
				}

				if (GameScreen.isSlopeTile(tile)) {
				switch (tile) {
					case 4:
					case 5: {
						int inTileX = (actor.getX() - actor.getX() / GameScreen.camera.getTileWidth() * GameScreen.camera.getTileWidth());
						if (actor.getY() + actor.getVelocityY() >= (j + 1) * GameScreen.camera.getTileHeight() - inTileX) {
							actor.setVelocityY((j + 1) * GameScreen.camera.getTileHeight() - inTileX - actor.getY());
							if (actor.getX() % GameScreen.camera.getTileWidth() == 0) 
								actor.setVelocityY(actor.getVelocityY() - 1);
							stopMover(actor);
						}
						break;
					}
					case 6:
		 			case 7: {
						int inTileX = (actor.getX() - actor.getX() / GameScreen.camera.getTileWidth() * GameScreen.camera.getTileWidth());
						if (actor.getY() + actor.getVelocityY() >= j * GameScreen.camera.getTileHeight() + inTileX) {
							actor.setVelocityY(j * GameScreen.camera.getTileHeight() + inTileX - actor.getY());
							stopMover(actor);
						}
						break;
					}
		 			case 8: {
						int tileLeft = actor.getX() / GameScreen.camera.getTileWidth() * GameScreen.camera.getTileWidth();
						int split  = GameScreen.camera.getFootOffset();
						if (actor.getX() - tileLeft > split) {
							int inTileX = (actor.getX() - tileLeft);
							if (actor.getY() + actor.getVelocityY() >= (j + 1) * GameScreen.camera.getTileHeight() - inTileX) {
								actor.setVelocityY((j + 1) * GameScreen.camera.getTileHeight() - inTileX - actor.getY());
								if (actor.getX() % GameScreen.camera.getTileWidth() == 0) actor.setVelocityY(actor.getVelocityY() - 1);
								stopMover(actor);
							}
						} else if (actor.getY() + actor.getVelocityY() >= (j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()
									&& actor.getY() < (j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()) {
							actor.setVelocityY((j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset() - actor.getY());
							stopMover(actor);
						}
						break;
					}
					case 9: {
		 		 		int tileLeft = actor.getX() / GameScreen.camera.getTileWidth() * GameScreen.camera.getTileWidth();
		 		 		int split = GameScreen.camera.getTileWidth() - GameScreen.camera.getFootOffset();
		 		 		if (actor.getX() - tileLeft < GameScreen.camera.getTileWidth() - split) {
		 		 			int inTileX = (actor.getX() - tileLeft);
		 		 			if (actor.getY() + actor.getVelocityY() >= (j + 1) * GameScreen.camera.getTileHeight() - inTileX) {
		 		 				actor.setVelocityY((j + 1) * GameScreen.camera.getTileHeight() - inTileX - actor.getY());
		 		 				if (actor.getX() % GameScreen.camera.getTileWidth() == 0) actor.setVelocityY(actor.getVelocityY() - 1);
		 		 				stopMover(actor);
		 		 			}
		 		 		} else if (actor.getY() + actor.getVelocityY() >= (j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()
		 		 		 		&& actor.getY() < (j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()) {
		 		 			actor.setVelocityY((j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset() - actor.getY());
		 		 			stopMover(actor);
		 		 		}
		 		 		break;
		 			}
		 			case 10: {
		 		 		int tileLeft = actor.getX() / GameScreen.camera.getTileWidth() * GameScreen.camera.getTileWidth();
		 		 		int split = GameScreen.camera.getTileWidth() - GameScreen.camera.getFootOffset();
		 		 		if (actor.getX() - tileLeft > split) {
		 		 			int inTileX = (actor.getX() - tileLeft);
		 		 			if (actor.getY() + actor.getVelocityY() >= j * GameScreen.camera.getTileHeight() + inTileX) {
		 		 				actor.setVelocityY(j * GameScreen.camera.getTileHeight() + inTileX - actor.getY());
		 		 				stopMover(actor);
		 		 			}

		 		 		} else if (actor.getY() + actor.getVelocityY() >= (j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()
		 		 		 		&& actor.getY() < (j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()) {
		 		 			actor.setVelocityY((j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset() - actor.getY());
		 		 			stopMover(actor);
		 		 		}
		 		 		break;
		 			}
		 			case 11: {
		 		 		int tileLeft = actor.getX() / GameScreen.camera.getTileWidth() * GameScreen.camera.getTileWidth();
		 		 		int split  = GameScreen.camera.getFootOffset();
		 		 		if (actor.getX() - tileLeft < GameScreen.camera.getTileWidth() - split) {
		 		 			int inTileX = (actor.getX() - tileLeft);
		 		 			if (actor.getY() + actor.getVelocityY() >= j * GameScreen.camera.getTileHeight() + inTileX) {
		 		 				actor.setVelocityY(j * GameScreen.camera.getTileHeight() + inTileX - actor.getY());
		 		 				stopMover(actor);
		 		 			}
		 		 		} else if (actor.getY() + actor.getVelocityY() >= (j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()
		 		 		 		&& actor.getY() < (j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()) {
		 		 			actor.setVelocityY((j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset() - actor.getY());
		 		 			stopMover(actor);
		 		 		}
		 		 		break;
		 			}
		 		}
				} else if (actor.getY() + actor.getVelocityY() >= (j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()
		 		 		&& actor.getY() < (j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset()) {
					actor.setVelocityY((j + 1) * GameScreen.camera.getTileHeight() - GameScreen.camera.getFootOffset() - actor.getY());
					stopMover(actor);
				}
			}
		}
		// A mover that landed keeps its position and skips the corner checks.
		if (actor.isOnGround()) {
			actor.updateBounds();
			return;
		}
		int nextX = actor.getX() + actor.getVelocityX();
		int nextY = actor.getY() + actor.getVelocityY();
		int nextCol = nextX / GameScreen.camera.getTileWidth();
		int nextRow = nextY / GameScreen.camera.getTileHeight();
		int cellLeft = nextCol * GameScreen.camera.getTileWidth();
		int cellTop = nextRow * GameScreen.camera.getTileHeight();
		// Tile 9 returns directly without a push when either test fails.
		switch (GameScreen.tileAt(nextRow, nextCol)) {
			case 12: {
				actor.setX(nextCol * GameScreen.camera.getTileWidth() + 1);
				actor.setY(nextRow * GameScreen.camera.getTileHeight() - 1);
				actor.setVelocityY(0);
				stopMover(actor);
				return;
			}
			case 13: {
				actor.setX((nextCol + 1) * GameScreen.camera.getTileWidth());
				actor.setY(nextRow * GameScreen.camera.getTileHeight());
				actor.setVelocityY(0);
				stopMover(actor);
				return;
			}
			case 6:
			case 7:
			case 11: {
				int cellRight = cellLeft + GameScreen.camera.getTileWidth();
				int cellBottom = cellTop + GameScreen.camera.getTileHeight();
				if (Math.abs(nextX - cellRight) <= Math.abs(nextY - cellBottom))
					break;
				actor.setX(nextX + (Math.abs(nextX - cellRight) - Math.abs(nextY - cellBottom)));
				stopMover(actor);
				return;
			}
			case 10: {
				int cellRight = cellLeft + GameScreen.camera.getTileWidth();
				int cellBottom = cellTop + GameScreen.camera.getTileHeight();
				if (Math.abs(nextY - cellBottom) >= GameScreen.camera.getFootOffset()
						|| Math.abs(nextX - cellRight) <= Math.abs(nextY - cellBottom))
					break;
				actor.setX(nextX + (Math.abs(nextX - cellRight) - Math.abs(nextY - cellBottom)));
				stopMover(actor);
				return;
			}
			case 4:
			case 5:
			case 8: {
				int cellBottom = cellTop + GameScreen.camera.getTileHeight();
				if (Math.abs(nextX - cellLeft) <= Math.abs(nextY - cellBottom))
					break;
				actor.setX(nextX - (Math.abs(nextX - cellLeft) - Math.abs(nextY - cellBottom)));
				stopMover(actor);
				return;
			}
			case 9: {
				int cellBottom = cellTop + GameScreen.camera.getTileHeight();
				if (Math.abs(nextY - cellBottom) >= GameScreen.camera.getFootOffset()
						|| Math.abs(nextX - cellLeft) <= Math.abs(nextY - cellBottom))
					return;
				actor.setX(nextX - (Math.abs(nextX - cellLeft) - Math.abs(nextY - cellBottom)));
				stopMover(actor);
				return;
			}
		}
	}



    // Keeps the player inside the horizontal bounds and pushes it out of blocking tiles.
    private static void keepInView(boolean flag)
    {
        // The clamps run in order: viewport limits first, then the map edges, so the map edge wins
        // when the limits lie outside it.
        if(player.getX() - (player.bodyWidth >> 1) < Viewport.getLeftLimit()) {
            player.setX(Viewport.getLeftLimit() + (player.bodyWidth >> 1));
        }
        if(player.getX() + (player.bodyWidth >> 1) > Viewport.getRightLimit()) {
            player.setX(Viewport.getRightLimit() - (player.bodyWidth >> 1));
        }
        if(player.getX() - (player.bodyWidth >> 1) < 0) {
            player.setX(player.bodyWidth >> 1);
        }
        if(player.getX() + (player.bodyWidth >> 1) > camera.getWidth()) {
            player.setX(camera.getWidth() - (player.bodyWidth >> 1));
        }
        // The wall scan covers every row from the feet up to the head.
        int bottomRow = player.getY() / camera.getTileHeight();
        int topRow = (player.getY() - player.bodyHeight) / camera.getTileHeight();
        int column;
        switch(player.getDirection()) {

        case 1:
            if(player.isFacing(1)) {
                column = (player.getX() - player.bodyOffsetX) / camera.getTileWidth();
            } else {
                column = (player.getX() + player.bodyOffsetX - player.bodyWidth) / camera.getTileWidth();
            }
            // Moving in direction 1, the column at the body's leading edge is checked. A 99 tile
            // puts the body just right of that column and stops the scan.
            for(int i = bottomRow; i >= topRow; i--) {
                if(tileAt(i, column) == 99) {
                    if(player.isFacing(2)) {
                        player.setX((column + 1) * camera.getTileWidth() + player.bodyOffsetX + 1);
                    } else {
                        player.setX((column + 1) * camera.getTileWidth() + player.bodyWidth - player.bodyOffsetX + 1);
                    }
                    return;
                }
                // A tile of 2 blocks only when the feet are lower than footOffset above the bottom
                // of that row, so a higher player passes over it. The scan goes on after the push.
                if(tileAt(i, column) == 2 && player.getY() > (i + 1) * camera.getTileHeight() - camera.getFootOffset()) {
                    if(player.isFacing(2)) {
                        player.setX((column + 1) * camera.getTileWidth() + player.bodyOffsetX + 1);
                    } else {
                        player.setX((column + 1) * camera.getTileWidth() + player.bodyWidth - player.bodyOffsetX + 1);
                    }
                }
            }

            break;

        case 2:
            if(player.isFacing(1)) {
                column = (player.getX() - player.bodyOffsetX + player.bodyWidth) / camera.getTileWidth();
            } else {
                column = (player.getX() + player.bodyOffsetX) / camera.getTileWidth();
            }
            // Moving in direction 2, a blocking tile puts the body just left of that column.
            for(int j = bottomRow; j >= topRow; j--) {
                if(tileAt(j, column) == 99) {
                    if(player.isFacing(2)) {
                        player.setX(column * camera.getTileWidth() - player.bodyWidth + player.bodyOffsetX - 1);
                    } else {
                        player.setX(column * camera.getTileWidth() - player.bodyOffsetX - 1);
                    }
                    return;
                }
                if(tileAt(j, column) == 2 && player.getY() > (j + 1) * camera.getTileHeight() - camera.getFootOffset()) {
                    if(player.isFacing(2)) {
                        player.setX(column * camera.getTileWidth() - player.bodyWidth + player.bodyOffsetX - 1);
                    } else {
                        player.setX(column * camera.getTileWidth() - player.bodyOffsetX - 1);
                    }
                }
            }

            break;
        }
    }

    private void centerOnActor()
    {
        // Without a focus the view is left where it is.
        if(focus != null) {
            computeViewRects(focus.getX(), focus.getY());
        }
    }

    private static void setCameraState(int i)
    {
        // The old state is kept so a pan can return to it.
        previousCameraState = cameraState;
        cameraState = i;
    }

    private void selectActor(Actor2 actor, boolean flag)
    {
        // true snaps to the actor (state 3), false follows it (state 1). A null actor leaves the
        // camera state unchanged.
        focus = actor;
        if(focus != null) {
            setCameraState(flag ? 3 : 1);
        }
    }

    // Clamps the view centre to the map and rebuilds the view, outer and culling rectangles.
    private static void computeViewRects(int i, int j)
    {
        // The view is 640 by 360, so its centre must stay 320 and 180 inside the map. For example,
        // on a map 2000 wide, x 1900 becomes 1680, giving viewLeft 1360.
        if(j < 180) {
            j = 180;
        } else
        if(j > camera.getHeight() - 180) {
            j = camera.getHeight() - 180;
        }
        if(i < 320) {
            i = 320;
        } else
        if(i > camera.getWidth() - 320) {
            i = camera.getWidth() - 320;
        }
        // These run after the edge clamps and override them. For a map 300 wide, i is first raised
        // to 320 and then set to 150, so viewLeft becomes -170. Heights are tested against 320 as
        // well.
        if(camera.getWidth() <= 320) {
            i = camera.getWidth() >> 1;
        }
        if(camera.getHeight() <= 320) {
            j = camera.getHeight() >> 1;
        }
        viewLeft = i - 320;
        viewTop = j - 180;
        viewRect[0] = i - 320;
        viewRect[1] = j - 180;
        viewRect[2] = i + 320;
        viewRect[3] = j + 180;
        outerRect[0] = i - 640;
        outerRect[1] = j - 360;
        outerRect[2] = i + 640;
        outerRect[3] = j + 360;
        // The cull rectangle adds two tiles on each side of the view.
        cullRect[0] = viewRect[0] - (camera.getTileWidth() << 1);
        cullRect[1] = viewRect[1] - (camera.getTileHeight() << 1);
        cullRect[2] = viewRect[2] + (camera.getTileWidth() << 1);
        cullRect[3] = viewRect[3] + (camera.getTileHeight() << 1);
    }

    private void updateState(Actor2 actor)
    {
        // Called every play frame, it moves the camera according to cameraState.
        switch(cameraState) {

        default:
            return;

        case 2:
            // Pans towards the target, choosing the closest of eight neighbouring steps each time.
            int distances[] = new int[8];
            // Five sub-steps per frame, each moving panStep to the neighbour with the smallest
            // Manhattan distance to the target. Among equal distances the highest index wins
            // unless index 0 ties. For example, a target 30 to the right with panStep 4 moves 20
            // per frame.
            for(int step = 4; step > -1; step--) {
                distances[0] = Math.abs(panTargetX - (panX - panStep)) + Math.abs(panTargetY - panY);
                distances[1] = Math.abs(panTargetX - (panX + panStep)) + Math.abs(panTargetY - panY);
                distances[2] = Math.abs(panTargetX - panX) + Math.abs(panTargetY - (panY - panStep));
                distances[3] = Math.abs(panTargetX - panX) + Math.abs(panTargetY - (panY + panStep));
                distances[4] = Math.abs(panTargetX - (panX - panStep)) + Math.abs(panTargetY - (panY - panStep));
                distances[5] = Math.abs(panTargetX - (panX - panStep)) + Math.abs(panTargetY - (panY + panStep));
                distances[6] = Math.abs(panTargetX - (panX + panStep)) + Math.abs(panTargetY - (panY + panStep));
                distances[7] = Math.abs(panTargetX - (panX + panStep)) + Math.abs(panTargetY - (panY - panStep));
                int best = 0;
                for(int k = distances.length - 1; k >= 0; k--) {
                    if(distances[k] < distances[best]) {
                        best = k;
                    }
                }

                switch(best) {
                case 0:
                    panX -= panStep;
                    break;

                case 1:
                    panX += panStep;
                    break;

                case 2:
                    panY -= panStep;
                    break;

                case 3:
                    panY += panStep;
                    break;

                case 4:
                    panX -= panStep;
                    panY -= panStep;
                    break;

                case 5:
                    panX -= panStep;
                    panY += panStep;
                    break;

                case 6:
                    panX += panStep;
                    panY += panStep;
                    break;

                case 7:
                    panX += panStep;
                    panY -= panStep;
                    break;

                default:
                    break;
                }
            }

            computeViewRects(panX, panY);
            camera.scrollBy(viewLeft - Viewport.getScrollX(), viewTop - Viewport.getScrollY());
            // The pan ends within panStep of the target on both axes, then restores the previous
            // camera state and resumes the script.
            if(Math.abs(panX - panTargetX) < panStep && Math.abs(panY - panTargetY) < panStep) {
                setCameraState(previousCameraState);
                Scene.resumeScene();
                Scene.setWaitState(0);
            }
            break;

        case 3:
            centerOnActor();
            break;

        case 1:
            centerOnActor();
            // Only this state skips the scrollBy after the switch.
            camera.tick(actor.getX(), actor.getY(), true, true, actor.isFacing(2));
            return;
        }
        camera.scrollBy(viewLeft - Viewport.getScrollX(), viewTop - Viewport.getScrollY());
    }

    private static void landActor(Actor2 actor)
    {
        // Clearing gravityApplied means gravity is skipped on the frame after landing and starts
        // on the next airborne frame.
        actor.gravityApplied = false;
        actor.setGrounded(true);
        actor.updateBounds();
    }

    private static void liftActor(Actor2 actor)
    {
        // The actor is marked airborne and its bounds refreshed.
        actor.setGrounded(false);
        actor.updateBounds();
    }

    private static boolean isGroundTile(int i)
    {
        // Tiles the feet can stand on: flat 1 to 3, slopes 4 to 11 and ladder tops 31 and 32.
        switch(i) {
        case 31:
        case 32:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
            return true;
        }
        return false;
    }

    private static boolean isSlopeTile(int i)
    {
        switch(i) {
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        // Every slope tile is also a ground tile.
        case 11:
            return true;
        }
        return false;
    }

    private static boolean isClimbTile(int i)
    {
        switch(i) {
        case 31:
        case 32:
        // 33 is a climb tile but not a ground tile.
        case 33:
            return true;
        }
        return false;
    }

    public static int tileAtOffset(Actor2 actor, int dx, int dy)
    {
        // The point is clamped to the grid, so off-map points read the nearest edge tile.
        int col = (actor.getX() + dx) / camera.getTileWidth();
        int row = (actor.getY() + dy) / camera.getTileHeight();
        if(col < 0) {
            col = 0;
        }
        if(col >= camera.getCols()) {
            col = camera.getCols() - 1;
        }
        if(row < 0) {
            row = 0;
        }
        if(row >= camera.getRows()) {
            row = camera.getRows() - 1;
        }
        return camera.queryTile(row, col);
    }

    private static int tileAt(int row, int col)
    {
        // Unlike tileAtOffset this does no clamping and passes row and column straight to the
        // camera.
        return camera.queryTile(row, col);
    }

    public final void markIdle()
    {
        idleCount++;
    }

    public final void pushHistory(int idx)
    {
        // After a long idle the whole history is cleared instead of shifted.
        if(idleCount > 5) {
            for(int i = 0; i < history.length; i++) {
                history[i] = 0xfffffff;
            }

        } else {
            // Otherwise every entry moves one slot toward index 0 and the oldest is dropped.
            for(int j = 0; j < history.length - 1; j++) {
                history[j] = history[j + 1];
            }

        }
        history[history.length - 1] = idx;
        idleCount = 0;
    }

    public static boolean handleKeyAction(int dialogId, int choice)
    {
        // Maps a dialog id and chosen option to its effect for the current level: entering a
        // scene, advancing to the next scene, or ending a boss fight with music and the GO arrow.
        // Returns true when the choice was handled, and false lets the caller handle it.
        switch(dialogId) {
        case 16:
            switch(level) {
            case 9:
                switch(choice) {
                case 2:
                    Scene.enterScene(24, true);
                    return true;

                case 3:
                    Scene.enterScene(25, true);
                    return true;

                case 4:
                    instance.advanceFrame();
                    return true;
                }
                break;
            }
            break;

        case 18:
            switch(level) {
            case 8:
                switch(choice) {
                case 1:
                    // Level 8, dialog 18 option 1: ends the boss fight, sets gameOver through
                    // setBusy and enables the matching exits.
                    bossFight = false;
                    setBusy(true);
                    if(activeHandles != null) {
                        for(int i = 0; i < activeHandles.length; i++) {
                            if(activeHandles[i] != null && activeHandles[i].hasAttribute(1)) {
                                int tag;
                                // Only actors whose tag is -1000 or below and encodes this dialog
                                // fire. For example, tag -18500 gives 18500 / 1000 = 18.
                                // showGoArrow runs once per matching actor, recreating the arrow
                                // each time.
                                if((tag = activeHandles[i].param) <= -1000 && Math.abs(tag) / 1000 == dialogId) {
                                    showGoArrow();
                                    activeHandles[i].setActive(true);
                                }
                            }
                        }

                    }
                    GameCanvas2.playMusic(7);
                    return true;

                case 2:
                    Scene.enterScene(21, true);
                    return true;

                case 3:
                    Scene.enterScene(22, true);
                    return true;
                }
                break;

            case 12:
                switch(choice) {
                case 2:
                    Scene.enterScene(33, true);
                    return true;

                case 3:
                    Scene.enterScene(34, true);
                    return true;

                case 4:
                    bossFight = false;
                    // Level 12, option 4: spawns unit type 21 at (2120, 320) as a pickup.
                    GameScreen.spawnUnit(21, 2120, 320);
                    showGoArrow();
                    setBusy(true);
                    GameCanvas2.playMusic(4);
                    return true;
                }
                break;
            }
            break;

        case 19:
            switch(level) {
            case 12:
                switch(choice) {
                case 2:
                    Scene.enterScene(36, true);
                    return true;

                case 3:
                    Scene.enterScene(37, true);
                    return true;

                case 4:
                    bossFight = false;
                    tutorialMode = true;
                    GameCanvas2.gameScreen.changeState(8);
                    return true;

                default:
                    // Level 12, dialog 19 consumes every option.
                    return true;
                }
            }
            break;

        case 17:
            switch(choice) {
            case 1:
                switch(level) {
                case 2:
                    Scene.enterScene(7, true);
                    bossFight = false;
                    return true;

                case 5:
                    Scene.enterScene(14, true);
                    return true;

                case 10:
                    Scene.enterScene(29, true);
                    return true;
                }
                break;

            case 3:
                switch(level) {
                case 5:
                    Scene.enterScene(15, true);
                    bossFight = false;
                    return true;

                case 10:
                    Scene.enterScene(30, true);
                    setBusy(true);
                    bossFight = false;
                    GameCanvas2.playMusic(8);
                    return true;
                }
                break;

            case 0:
                switch(level) {
                case 2:
                    Scene.enterScene(6, true);
                    return true;

                case 5:
                    Scene.enterScene(13, true);
                    return true;

                case 10:
                    Scene.enterScene(28, true);
                    return true;
                }
                break;

            case 4:
                switch(level) {
                case 5:
                    // Level 5, option 4 opens the whole map to the camera and autosaves to slot 0.
                    Viewport.setLimits(0, camera.getWidth());
                    bossFight = false;
                    GameCanvas2.playMusic(6);
                    showGoArrow();
                    setBusy(true);
                    instance.showSavedNotice();
                    return true;
                }
                break;
            }
            break;

        case 14:
            switch(choice) {
            case 4:
                instance.advanceFrame();
                return true;

            case 3:
                Scene.enterScene(18, true);
                return true;

            case 2:
                Scene.enterScene(17, true);
                return true;
            }
            break;

        case 15:
            switch(choice) {
            case 4:
                instance.advanceFrame();
                return true;

            case 3:
                Scene.enterScene(10, true);
                return true;

            case 2:
                Scene.enterScene(9, true);
                return true;
            }
            break;
        }
        return false;
    }

    public final void onResume()
    {
    }

    public static void startShake(int i)
    {
        // The argument is not read. Every call starts a vertical shake of 4 px from frame 1.
        shakeMode = 1;
        shakeAmount = 4;
        shakeTime = 1;
    }

    public static Hero getPlayer()
    {
        return player;
    }

    public static int[] readClockFields(int slot)
    {
        // Reads the save time fields of a slot, in the order saveGame wrote them: year, month,
        // day, hour, minute, second, weekday.
        int[] time = new int[7];
        time[0] = GameCanvas2.readInt(7220, slot);
        time[1] = GameCanvas2.readInt(7476, slot);
        time[2] = GameCanvas2.readInt(7732, slot);
        time[3] = GameCanvas2.readInt(7988, slot);
        time[4] = GameCanvas2.readInt(8244, slot);
        time[5] = GameCanvas2.readInt(8500, slot);
        time[6] = GameCanvas2.readInt(8756, slot);
        return time;
    }

    public static int readLevel(int slot)
    {
        // The level number saved in that slot.
        return GameCanvas2.readInt(6708, slot);
    }

    public final void loadFlags()
    {
        for(int i = 0; i < 3; i++) {
            // Entries 0 to 2 of key 113 are the per-slot used flags. Entry 3 belongs to
            // writeFlags and is not read here.
            usedSlots[i] = (byte)GameCanvas2.readInt(113, i);
        }
    }

    public static void writeFlags(int value)
    {
        // Entry 3 of key 113 names the slot that loading sequence 4 restores.
        GameCanvas2.writeInt(value, 113, 3);
    }

    private boolean hasSlotFlag(int i)
    {
        // With no flags array, or a number outside 1 to 20, the tip counts as already shown, so
        // queueAction ignores it.
        if(flags == null) {
            return true;
        }
        if(i >= 1 && i <= 20) {
            return flags[i] > 0;
        }
        return true;
    }

    private void setSlotFlag(int i, int value)
    {
        if(flags == null) {
            return;
        }
        if(i >= 1 && i <= 20) {
            flags[i] = (byte)value;
        }
    }

    public final byte[] getFlags()
    {
        // Returns the live array of the three save slots' used flags.
        return usedSlots;
    }

    public final boolean allFlagsClear()
    {
        // True when no save slot is marked used.
        for(int i = 0; i < 3; i++) {
            if(usedSlots[i] > 0) {
                return false;
            }
        }
        return true;
    }

    public final void resetGame()
    {
        // Clears the canvas state and replaces the hero and tip flags for a new game. level is
        // reset to 0.
        GameCanvas2.resetAll();
        atDoor = false;
        pendingTip = -1;
        gameOver = false;
        goArrowTime = 0;
        level = 0;
        flags = null;
        flags = new byte[20];
        player = null;
        player = new Hero();
        boss = null;
    }

    public final void saveGame(int slot)
    {
        // The slot is marked used the first time it is written. Slots above 2 have no used flag.
        if (slot < 3 && usedSlots[slot] == 0) {
            usedSlots[slot] = 1;
        }
        
        for (int i = 0; i < 1 && slot <= 2; i++) {
            GameCanvas2.writeInt(usedSlots[slot], 113, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            // Each field uses its own key, with the slot number as the entry.
            GameCanvas2.writeInt(gameOver ? 1 : 0, 1201, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(playTime, 3828, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.getX(), 4084, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.getY(), 4340, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(checkpointX, 4596, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(checkpointY, 4852, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.coins, 5108, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.experience, 5364, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.getMaxHealth(), 5620, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.getHealth(), 5876, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.level, 6132, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.getLives(), 6388, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.active ? 1 : 0, 6641, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(level, 6708, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(subLevel, 6964, slot + 0);
        }

        for (int i = 0; i < 20; i++) {
            int index = i;
            // Tip flags are stored at entry i * 4 + slot. Entry 0 and missing flags are written as
            // -1.
            GameCanvas2.writeInt(flags == null ? -1 : index >= 1 && index <= 20 ? (int) flags[index] : -1, 9009, (i << 2) + slot);
        }

        for (int i = 0; i < 40; i++) {
            // Collected items use the same layout. For example, slot 2, item 5 is entry 22.
            GameCanvas2.writeInt(collectedItems[i], 1265, (i << 2) + slot);
        }

        // Save timestamp: year, month, day, hour, minute, second, weekday.
        int[] result = new int[7];
        Calendar calendar = Calendar.getInstance();
        // Calendar fields 1, 2, 5, 11, 12, 13 and 7 are YEAR, MONTH (counted from 0, hence + 1),
        // DAY_OF_MONTH, HOUR_OF_DAY, MINUTE, SECOND and DAY_OF_WEEK.
        result[0] = calendar.get(1);
        result[1] = calendar.get(2) + 1;
        result[2] = calendar.get(5);
        result[3] = calendar.get(11);
        result[4] = calendar.get(12);
        result[5] = calendar.get(13);
        result[6] = calendar.get(7);

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(result[0], 7220, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(result[1], 7476, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(result[2], 7732, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(result[3], 7988, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(result[4], 8244, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(result[5], 8500, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(result[6], 8756, slot + 0);
        }

        // Nothing is final until commit runs.
        GameCanvas2.onSaved();
        GameCanvas2.commit();
    }

    public final void loadGame(int slot)
    {
        // Reads the fields back under the keys saveGame used. The hero must already exist, and
        // loadStep 8 skips placement for this case so these positions stand.
        GameCanvas2.onLoad();
        for (int i = 0; i < 1; i++) {
            gameOver = GameCanvas2.readInt(1201, slot + 0) == 1;
        }

        for (int i = 0; i < 1; i++) {
            playTime = GameCanvas2.readInt(3828, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            player.setX(GameCanvas2.readInt(4084, slot + 0));
        }

        for (int i = 0; i < 1; i++) {
            player.setY(GameCanvas2.readInt(4340, slot + 0));
        }

        for (int i = 0; i < 1; i++) {
            checkpointX = GameCanvas2.readInt(4596, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            checkpointY = GameCanvas2.readInt(4852, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            player.coins = GameCanvas2.readInt(5108, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            player.experience = GameCanvas2.readInt(5364, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            // The saved max health is applied through setMaxUnits.
            player.setMaxUnits(GameCanvas2.readInt(5620, slot + 0));
        }

        for (int i = 0; i < 1; i++) {
            player.setHealth(GameCanvas2.readInt(5876, slot + 0));
        }

        for (int i = 0; i < 1; i++) {
            player.level = GameCanvas2.readInt(6132, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            player.setLives(GameCanvas2.readInt(6388, slot + 0));
        }

        for (int i = 0; i < 1; i++) {
            // unlockAll makes the hero active regardless of what was saved.
            boolean value = GameCanvas2.unlockAll ? true : GameCanvas2.readInt(6641, slot + 0) == 1;
            player.setActive(value);
        }

        for (int i = 0; i < 1; i++) {
            level = GameCanvas2.readInt(6708, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            subLevel = GameCanvas2.readInt(6964, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            level = GameCanvas2.readInt(6708, slot + 0);
        }

        for (int i = 0; i < 20; i++) {
            int value = GameCanvas2.readInt(9009, (i << 2) + slot);
            // setSlotFlag ignores entry 0 and does nothing while flags is null. Slot flags are
            // therefore restored only after resetGame has allocated the array.
            setSlotFlag(i, value);
        }

        for (int i = 0; i < 40; i++) {
            // The collected items of the slot replace the current ones. enterState kept the array
            // for stageType 4 so these values stand.
            collectedItems[i] = GameCanvas2.readInt(1265, (i << 2) + slot);
        }
    }

    private static void showGoArrow()
    {
        // The arrow shows for 45 frames, using a looping animation of 5 frames starting at frame
        // 69 with delay 60.
        goArrowTime = 45;
        goArrow = new Animation(true);
        goArrow.setDelay(60);
        goArrow.setFrames(69, 5);
    }

    // Challenge mode is played in waves.
    private static boolean isWaveActive()
    {
        return GameCanvas2.quickMode;
    }

    public static boolean canContinue()
    {
        // True in quick mode while the wave banner still has frames left.
        return isWaveActive() && bannerTime > 0;
    }

    public final void startNewGame()
    {
        // Starts play mode 1 on canvas screen 6 at the level and scene offset from levelSettings
        // row 0 (level 11, scene 1), with no spawn type.
        GameCanvas2.requestScreen(6);
        playMode = 1;
        blinkCount = 0;
        tick = 0;
        loadScene(Controller.getMap(levelSettings[0][0]), Controller.getFirstScene(levelSettings[0][0]) + levelSettings[0][1], -1);
    }















	// Creates a trigger for every map tile of type 13 or 18.
	private static void buildTriggers() {
		if (triggerCount <= 0) {
			return;
		}
		// Sized from triggerCount, which loadStep 5 counted.
		triggers = new Dialog[triggerCount];
		int index = 0;
		int[][] tiles = camera.getObjects();
		int i = 0;
		for (; i < camera.getObjectCount(); ++i) {
			int layer = 0;
			int start = 0;
			if (tiles[i][2] == 13 || tiles[i][2] == 18) {
				switch (tiles[i][2]) {
				case 13:
					// A type-13 param splits into thousands (the trigger type) and the remainder
					// (the start value). For example, 2150 gives type 2 with start Y 150. Type 18
					// is always type 1 starting at 0.
					layer = tiles[i][3] / 1000;
					start = tiles[i][3] % 1000;
					break;
				case 18:
					layer = 1;
					start = 0;
					break;
				}
				triggers[index] = new Dialog();
				triggers[index].setType(layer);
				// Column 4 plus one becomes the duration.
				triggers[index].setDuration(tiles[i][4] + 1);
				switch (layer) {
				case 1:
					triggers[index].setStartX(start);
					break;
				case 2:
					triggers[index].setStartY(start);
					break;
				}
				triggers[index].setPosition(tiles[i][0] + triggers[index].getX(), tiles[i][1] + triggers[index].getY());
				// Alignment flags 0 | 2.
				triggers[index].setAlign(0 | 2);
				++index;
			}
		}
	}

	public static void addEntity(Actor missile) {
		// Creates the list if a scene has none yet, so spawns also work on maps without type-3
		// actors.
		if (entities == null) {
			entities = new SpriteList();
		}
		entities.add(missile);
	}

	public static void removeEntity(Actor missile) {
		if (entities == null) {
			return;
		}
		entities.remove(missile);
	}

	private static boolean useItems(ActionCommand[] items) {
		if (items == null) {
			return false;
		}
		// A dying hero collects nothing, and true is returned.
		if (player.isState(18)) {

			return true;
		}
		boolean anyUsable = false;
		int i = 0;
		while (i < items.length) {
			// anyUsable reports whether any item could still be collected, touched or not.
			if (items[i] != null && !items[i].isState(4) && items[i].isUsable()) {
				anyUsable = true;
				if (player.intersects(items[i])) {
					switch (items[i].getKind()) {
					case 4:
						instance.queueAction(1);
						player.addCoins(1);
						// These effects are offset by half the body width, where the pickup loop
						// in update uses half the body height.
						player.spawnProjectile(player, 11, 0, -(player.bodyWidth / 2));
						player.spawnProjectile(player, 12, 0, -(player.bodyWidth / 2), 34 * 5, 7, new int[] {0x04, 0x01});
						GameCanvas2.playSound(4);
						if (items[i].slotIndex >= 0) {
							collectedItems[items[i].slotIndex] = 1;
						}
						break;
					case 21:
						player.spawnProjectile(player, 11, 0, -(player.bodyWidth / 2));
						break;
					case 1:
						instance.queueAction(10);
						player.changeUnits(1);
						player.spawnProjectile(player, 10, 0, 0);
						GameCanvas2.playSound(6);
						if (items[i].slotIndex >= 0) {
							collectedItems[items[i].slotIndex] = 1;
						}
						break;
					case 3:
						instance.queueAction(12);
						player.setLives(player.getLives() + 1);
						player.spawnProjectile(player, 10, 0, 0);
						player.spawnProjectile(player, 12, 0, -(player.bodyWidth / 2), 70,
								11 * 4, new int[] {items[i].getKind()});
						GameCanvas2.playSound(5);
						if (items[i].slotIndex >= 0) {
							collectedItems[items[i].slotIndex] = 1;
						}
						break;
					case 2:
						instance.queueAction(11);
						// Kind 2 sets max units to the current health plus one and sets health to
						// its own value.
						player.setMaxUnits(player.getHealth() + 1);
						player.setHealth(player.getHealth());
						player.spawnProjectile(player, 10, 0, 0);
						GameCanvas2.playSound(5);
						if (items[i].slotIndex >= 0) {
							collectedItems[items[i].slotIndex] = 1;
						}
						break;
					case 5:
						instance.queueAction(4);
						player.addCoins(1);
						player.spawnProjectile(player, 11, 0, -(player.bodyWidth / 2));
						player.spawnProjectile(player, 12, 0, -(player.bodyWidth / 2), 620,
								10, new int[] {0x05});
						player.setVisible(true);
						GameCanvas2.playSound(7);
						break;
					case 6:
						instance.queueAction(13);
						player.spawnProjectile(player, 11, 0, -(player.bodyWidth / 2));
						player.addExperience(5);
						GameCanvas2.playSound(4);
						break;
					case 7:
						instance.queueAction(13);
						player.spawnProjectile(player, 11, 0, -(player.bodyWidth / 2));
						player.addExperience(10);
						GameCanvas2.playSound(4);
						break;
					case 8:
						instance.queueAction(13);
						player.spawnProjectile(player, 11, 0, -(player.bodyWidth / 2));
						player.addExperience(50);
						GameCanvas2.playSound(4);
						break;
					}
					// Each collected item is marked as no longer usable.
					items[i].setUsed(false);
				}
			}
			++i;
		}
		return anyUsable;
	}

	public final void updateEntities(SpriteList list, boolean active) {
		// Runs damage and stomping for every entity while the hero lives.
		if (player.isState(18)) {
			return;
		}
		if (list == null) {
			return;
		}
		int i = 0;
		for (; i < list.size; ++i) {
			Actor missile = (Actor) list.get(i);
			// Entities take part when active or in state 4.
			if (missile != null && missile.isActive() || missile != null && missile.isState(4)) {
				if (missile.getItems() != null) {
					boolean notUsed = !GameScreen.useItems(missile.getItems());
					// An entity in state 4 with finished animation and no usable items left is
					// removed from the list.
					if (notUsed && missile.isState(4) && missile.getAnimation().isFinished()) {
						list.removeAt(i);
					}
				}
				if (!missile.isState(4)) {
					// Level 0 queues tip 2 once the hero is at x 1220 or beyond and an entity is
					// at most 110 ahead. Level 1 queues tip 14 when a type-6 entity is that close
					// and the hero stands or rides.
					if (level == 0 && missile.getX() - player.getX() <= 110 && player.getX() >= 1220) {
						instance.queueAction(2);
					}
					if ((level == 1 && missile.isType(6) && missile.getX() - player.getX()
							<= 110) && (player.isOnGround() || player.riding) && !player.isState(18)) {
						instance.queueAction(14);
					}
					if (player.intersects(missile)) {
						if (player.getVelocityY() > 0 && player.getY() < missile.getY() && (player.isState(3)
								|| player.isState(4))) {
							// Stomping works as for enemies, but the hero is set relative to the
							// entity's bodyOffsetY.
							player.setY(missile.getY() - missile.bodyOffsetY - 4);
							player.setVelocityY(-4 * 6);
							player.setState(7);
							missile.setState(2 * 3);
						} else if (player.timer <= 0 && !missile.isState(6)) {
							player.setDirection(player.getX() < missile.getX() ? 2 : 1);
							player.changeUnits(-missile.getPower());
						}
					} else if (missile.attackHits(player) && !missile.isState(6) && player.timer <= 0) {
						player.setDirection(player.getX() < missile.getX() ? 2 : 1);
						player.changeUnits(-missile.getPower());
					}
					if (player.shotHits(missile)) {
						missile.setDirection(player.getX() > missile.getX() ? 2 : 1);
						missile.changeHealth(-player.getPower());
					}
				}
				// Entity shots also hurt, even from state-4 entities.
				if (missile.shotHits(player) && player.timer <= 0) {
					player.setDirection(player.getX() < missile.getX() ? 2 : 1);
					player.changeUnits(-missile.getPower());
				}
				missile.updateShots();
			}
		}
	}

	private static void adjustMove(Actor2 actor) {
		// Starts or keeps a walk. A standing actor facing 1 or 2 switches to walking state 2.
		// Other states are left alone. Directions 3 and 4 move vertically at the same speed.
		int height = actor.getSpeed();
		int type = actor.getDirection();
		if (actor.isState(1)) {
			switch (type) {
			case 0x01:
			case 0x02:
				actor.setState(2);
				break;
			}
		}
		switch (actor.getState()) {
		case 0x02:
			break;
		case 0x01:
			actor.setState(2);
			break;
		default:
			return;
		}
		int speed = actor.getSpeed();
		switch (actor.getDirection()) {
		case 0x01:
			actor.setVelocityX(-speed);
			break;
		case 0x02:
			actor.setVelocityX(speed);
			break;
		case 0x03:
			actor.setVelocityY(-height);
			break;
		case 0x04:
			actor.setVelocityY(height);
			break;
		}
	}

	// At the end of a ladder the climber stands again, as when the climb key is let go.
	private static void finishClimb(Hero climber) {
		climber.setState(1);
	}

	private void walk(final int dir) {
		int step = 0;
		// The first press against the facing only turns the hero, unless it is airborne.
		if (!player.isFacing(dir) && !player.isState(3)
				&& !player.isState(4)) {
			player.setDirection(dir);
			return;
		}
		// From standing: directions 1 and 2 start walking, and 3 or 4 start climbing.
		if (player.isState(1)) {
			switch (dir) {
			case 1:
			case 2:
				player.setState(2);
				break;
			case 3:
				// A climb starts only on a climb tile. Tile 32 refuses an upward start and tile
				// 31 a downward one.
				if (!isClimbTile(tileAtOffset(player, 0, 0))) {
					return;
				}
				if (tileAtOffset(player, 0, 0) == 32) {
					return;
				}
				player.setState(12);
				break;
			case 4:
				if (!isClimbTile(tileAtOffset(player, 0, 0))) {
					return;
				}
				if (tileAtOffset(player, 0, 0) == 31) {
					return;
				}
				player.setState(12);
				break;
			}
		}
		// State 100 keeps its facing while sliding.
		if (!player.isState(100)) {
			player.setDirection(dir);
		}
		// With riding on, the step is a fixed 7 regardless of state or tile.
		if (player.riding) {
			step = 7;
		} else {
			label_generic: {
				switch (player.getState()) {
				case 2:
				case 6:
					// Walking reads the tile underfoot. Empty (-1) steps 7 and falls. On flat
					// tiles 1 and 2, if the tile 7 px ahead is empty, the hero drops 1 px down,
					// moves 3 px and falls with step 5. Slopes hand over to steerSprite.
					switch (tileAtOffset(player, 0, 0)) {
					case -1:
						step = 7;
						player.getX();
						player.setX(player.getX() + (dir == 2 ? step : -step));
						player.updateBounds();
						player.setState(3);
						player.setVelocityY(0);
						break;
					case 1:
					case 2: {
						step = 7;
						final int xOffset = dir == 2 ? step : -step;
						if (tileAtOffset(player, xOffset, 0) == -1) {
							player.setState(3);
							player.setVelocityY(0);
							player.setX(player.getX() + (dir == 2 ? 3 : -3));
							player.setY(player.getY() + 1);
							step = 5;
						}
					}
						break;
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11:
						// The slope step is 10 * MathUtil.sin(45) / 1000.
						steerSprite(player, 10 * MathUtil.sin(45) / 1000);
						return;
					case 31:
					case 32:
						step = 7;
						break;
					}
					break label_generic;
				case 3:
				case 4:
				case 7:
					// Airborne states steer at 7 and state 10 at 3.
					step = 7;
					break label_generic;
				case 8:
					// From crouch (8) a press moves to state 9, and the tile switch below picks
					// the step.
					player.setState(9);
					break;
				case 9:
					break;
				case 10:
					step = 3;
					break label_generic;
				case 12: {
					// climbing: move along the ladder and stop at the tile edge
					Hero climber = player;
					int climbDir = -1;
					switch (tileAtOffset(climber, 0, 0)) {
					case 31:
						if (climber.isFacing(3)) {
							climbDir = 1;
							break;
						}
						climbDir = 4;
						break;
					case 32:
						if (!climber.isFacing(4)) {
							climbDir = 3;
							break;
						}
						climbDir = 2;
						break;
					case 33:
						if (climber.isFacing(3)) {
							climbDir = 1;
							break;
						}
						climbDir = 2;
						break;
					}
					int row = climber.getY() / camera.getTileHeight();
					switch (climbDir) {
					case 1:
						climber.setVelocityY(-5);
						return;
					case 2:
						climber.setVelocityY(5);
						return;
					case 3:
						if (climber.getY() - 5 <= (row + 1) * camera.getTileHeight() - camera.getFootOffset()) {
							climber.setVelocityY((row + 1) * camera.getTileHeight() - camera.getFootOffset() - climber.getY());
							finishClimb(climber);
							return;
						}
						climber.setVelocityY(-5);
						return;
					case 4:
						if (climber.getY() + 5 >= (row + 1) * camera.getTileHeight() - camera.getFootOffset()) {
							climber.setVelocityY((row + 1) * camera.getTileHeight() - camera.getFootOffset() - climber.getY());
							finishClimb(climber);
							return;
						}
						climber.setVelocityY(5);
						break;
					}
					return;
				}
				case 99:
					// State 99 accelerates by 1 per frame from the current speed. On reaching 10
					// on flat ground (or 7 on slopes) it switches to walking. For example, speed 4
					// gives step 5.
					switch (tileAtOffset(player, 0, 0)) {
					case 1:
					case 2:
						if (Math.abs(player.getVelocityX()) < 10) {
							step = Math.abs(player.getVelocityX()) + 1;
						} else {
							step = 7;
							player.setState(2);
						}
						if (tileAtOffset(player, dir == 2 ? step : -step, 0) == -1) {
							player.setState(3);
							player.setVelocityY(0);
						}
						break;
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11: {
						int speed;
						if (Math.abs(player.getVelocityX()) == Math.abs(player.getVelocityY())) {
							if (Math.abs(player.getVelocityX()) < 7) {
								speed = Math.abs(player.getVelocityX()) + 1;
							} else {
								speed = 7;
								player.setState(2);
							}
						} else if (Math.max(Math.abs(player.getVelocityX()), Math.abs(player.getVelocityY())) < 7) {
							speed = Math.max(Math.abs(player.getVelocityX()), Math.abs(player.getVelocityY())) + 1;
						} else {
							speed = 7;
							player.setState(2);
						}
						steerSprite(player, speed);
						return;
					}
					}
					break label_generic;
				case 100:
					// State 100 slows by 1 per frame with no direction (0), standing at 0.
					// Pressing the facing direction goes back to 99. Pressing the other way slows
					// by 2 and turns round into 99 once the step reaches 0 or less.
					switch (tileAtOffset(player, 0, 0)) {
					case 1:
					case 2: {
						if (dir == 0) {
							if (Math.abs(player.getVelocityX()) > 0) {
								step = Math.abs(player.getVelocityX()) - 1;
							} else {
								player.setState(1);
							}
						} else if (player.isFacing(dir)) {
							player.setState(99);
						} else if (Math.abs(player.getVelocityX()) > 0) {
							step = Math.abs(player.getVelocityX()) - 2;
							if (step <= 0) {
								player.setDirection(dir);
								player.setState(99);
							}
						}
						final int xOffset2 = dir == 2 ? step : -step;
						if (tileAtOffset(player, xOffset2, 0) == -1) {
							player.setState(3);
							player.setVelocityY(0);
						}
					}
						break;
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11: {
						if (dir == 0) {
							if (Math.abs(player.getVelocityX()) == Math.abs(player.getVelocityY())) {
								if (Math.abs(player.getVelocityX()) > 0) {
									step = Math.abs(player.getVelocityX()) - 1;
								} else {
									player.setState(1);
								}
							} else if (Math.max(Math.abs(player.getVelocityX()), Math.abs(player.getVelocityY())) > 0) {
								step = Math.max(Math.abs(player.getVelocityX()), Math.abs(player.getVelocityY())) - 1;
							} else {
								player.setState(1);
							}
						} else if (player.isFacing(dir)) {
							player.setState(99);
						} else if (Math.abs(player.getVelocityX()) == Math.abs(player.getVelocityY())) {
							if (Math.abs(player.getVelocityX()) > 0) {
								step = Math.abs(player.getVelocityX()) - 2;
								if (step <= 0) {
									player.setDirection(dir);
									player.setState(99);
								}
							}
						} else if (Math.max(Math.abs(player.getVelocityX()), Math.abs(player.getVelocityY())) > 0) {
							step = Math.max(Math.abs(player.getVelocityX()), Math.abs(player.getVelocityY())) - 2;
							if (step <= 0) {
								player.setDirection(dir);
								player.setState(99);
							}
						}
						steerSprite(player, step);
						return;
					}
					}
					break label_generic;
				case 101:
					// State 101 on flat ground keeps its speed and moves to state 100. On slopes
					// it accelerates like 99 but hands over to walking at speed 5.
					switch (tileAtOffset(player, 0, 0)) {
					case 1:
					case 2:
						step = Math.abs(player.getVelocityX());
						player.setState(100);
						break;
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11: {
						int speed;
						if (Math.abs(player.getVelocityX()) == Math.abs(player.getVelocityY())) {
							if (Math.abs(player.getVelocityX()) < 7) {
								speed = Math.abs(player.getVelocityX()) + 1;
							} else {
								speed = 5;
								player.setState(2);
							}
						} else if (Math.max(Math.abs(player.getVelocityX()), Math.abs(player.getVelocityY())) < 7) {
							speed = Math.max(Math.abs(player.getVelocityX()), Math.abs(player.getVelocityY())) + 1;
						} else {
							speed = 5;
							player.setState(2);
						}
						steerSprite(player, speed);
						return;
					}
					}
					break label_generic;
				default:
					return;
				}
				// states 8 and 9 continue here
				switch (tileAtOffset(player, 0, 0)) {
				case 1:
				case 2:
					step = 7;
					break;
				case 4:
				case 6:
				case 8:
				case 9:
				case 10:
				case 11:
					steerSprite(player, 7);
					return;
				case 31:
				case 32:
					step = 7;
					break;
				}
			}
		}

		// Directions 1 and 2 set horizontal speed to the step. Vertical directions zero the
		// vertical speed.
		switch (player.getDirection()) {
			case 1:
				player.setVelocityX(-step);
				break;
			case 2:
				player.setVelocityX(step);
				break;
			case 3:
				player.setVelocityY(0);
				break;
			case 4:
				player.setVelocityY(0);
				break;
		}
		player.updateBounds();
	}


  // Moves the actor along the slope of the tile it stands on.
  private static void steerSprite(Actor2 actor,int amount)
   { 
    // Tile shape and facing choose one of six diagonal moves: 1 up and right from the cell
    // bottom-left, 2 down and left from the top-right, 3 down and right from the top-left, 4 up
    // and left from the bottom-right, 5 and 6 horizontal with a limited rise or drop. Tiles
    // without a case leave -1 and nothing moves.
    int moveDirection=-1;

    switch(tileAtOffset(actor,0,0))
     { case 4:
        if(actor.isFacing(1))
         { moveDirection=2;
          }
        else
         { moveDirection=1;
          }
        break;
       case 8:
        if(actor.isFacing(1))
         { moveDirection=6;
          }
        else
         { moveDirection=1;
          }
        break;
       case 6:
        if(actor.isFacing(1))
         { moveDirection=4;
          }
        else
         { moveDirection=3;
          }
        break;
       case 11:
        if(actor.isFacing(1))
         { moveDirection=4;
          }
        else
         { moveDirection=6;
          }
        break;
       case 10:
        if(actor.isFacing(1))
         { moveDirection=5;
          }
        else
         { moveDirection=3;
          }
        break;
       case 9:
        if(actor.isFacing(1))
         { moveDirection=2;
          }
        else
         { moveDirection=5;
          }
        break;
      }

    // Tile-aligned origin of the actor's cell. getTileWidth() and getTileHeight() must be non-zero or
    // these divisions throw.
    int originColumn=actor.getX()/camera.getTileWidth();
    int originRow=actor.getY()/camera.getTileHeight();
    int originX=originColumn*camera.getTileWidth();
    int originY=originRow*camera.getTileHeight();
    int speed=amount;

    switch(moveDirection)
     { case 1:
        int baseY=originY+camera.getTileHeight();
        // Each diagonal move compares the distances into the cell on both axes. When they are
        // equal it moves speed on both. Otherwise it trims the longer axis so the actor returns to
        // the diagonal. For example, 5 across and 5 up moves (+speed, -speed).
        if(Math.abs(actor.getX()-originX)==Math.abs(actor.getY()-baseY))
         { actor.setVelocityX(speed);
           actor.setVelocityY(-speed);
          }
        else if(Math.abs(actor.getX()-originX)>Math.abs(actor.getY()-baseY))
         { actor.setVelocityX(speed-(Math.abs(actor.getX()-originX)-Math.abs(actor.getY()-baseY)));
           actor.setVelocityY(-speed);
          }
        else
         { actor.setVelocityX(speed);
           if(Math.abs(actor.getX()-originX)+speed<Math.abs(actor.getY()-baseY))
            { actor.setVelocityY(0);
             }
            else
            { actor.setVelocityY(Math.abs(actor.getY()-baseY)-Math.abs(actor.getX()-originX)-speed);
             }
          }

        // Landing exactly on a cell corner is shifted one pixel along the slope, so the next tile
        // lookup stays on the slope.
        if(((actor.getX()+actor.getVelocityX())%(camera.getTileWidth())==0)&&((actor.getY()+actor.getVelocityY())%(camera.getTileHeight())==0))
         { actor.setVelocityX(actor.getVelocityX()+1);
           actor.setVelocityY(actor.getVelocityY()-1);
          }

        break;
       case 2:
        int referenceX=originX+camera.getTileWidth();
        if(Math.abs(actor.getX()-referenceX)==Math.abs(actor.getY()-originY))
         { actor.setVelocityX(-speed);
           actor.setVelocityY(speed);
          }
         else if(Math.abs(actor.getX()-referenceX)>Math.abs(actor.getY()-originY))
         { actor.setVelocityX(Math.abs(actor.getX()-referenceX)-Math.abs(actor.getY()-originY)-speed);
           actor.setVelocityY(speed);
          }
         else
         { actor.setVelocityX(-speed);
           if(Math.abs(actor.getX()-referenceX)+speed<Math.abs(actor.getY()-originY))
            { actor.setVelocityY(0);
             }
            else
            { actor.setVelocityY(speed-(Math.abs(actor.getY()-originY)-Math.abs(actor.getX()-referenceX)));
             }
          }

        if(((actor.getX()+actor.getVelocityX())%(camera.getTileWidth())==0)&&((actor.getY()+actor.getVelocityY())%(camera.getTileHeight())==0))
         { actor.setVelocityX(actor.getVelocityX()-1);
           actor.setVelocityY(actor.getVelocityY()+1);
          }
        break;
       case 3:
        if(Math.abs(actor.getX()-originX)==Math.abs(actor.getY()-originY))
         { actor.setVelocityX(speed);
           actor.setVelocityY(speed);
          }
        else if(Math.abs(actor.getX()-originX)>Math.abs(actor.getY()-originY))
         { actor.setVelocityX(speed-(Math.abs(actor.getX()-originX)-Math.abs(actor.getY()-originY)));
           actor.setVelocityY(speed);
          }
         else
         { actor.setVelocityX(speed);
           if(Math.abs(actor.getX()-originX)+speed<Math.abs(actor.getY()-originY))
            { actor.setVelocityY(0);
             }
            else
            { actor.setVelocityY(speed-(Math.abs(actor.getY()-originY)-Math.abs(actor.getX()-originX)));
             }
          }
        break;
       case 4:
        int nextColumn=originX+camera.getTileWidth();
        int nextRow=originY+camera.getTileHeight();
        if(Math.abs(actor.getX()-nextColumn)==Math.abs(actor.getY()-nextRow))
         { actor.setVelocityX(-speed);
           actor.setVelocityY(-speed);
          }
         else if(Math.abs(actor.getX()-nextColumn)>Math.abs(actor.getY()-nextRow))
         { actor.setVelocityX(Math.abs(actor.getX()-nextColumn)-Math.abs(actor.getY()-nextRow)-speed);
           actor.setVelocityY(-speed);
          }
         else
         { actor.setVelocityX(-speed);
           if(Math.abs(actor.getX()-nextColumn)+speed<Math.abs(actor.getY()-nextRow))
            { actor.setVelocityY(0);
             }
            else
            { actor.setVelocityY(Math.abs(actor.getY()-nextRow)-Math.abs(actor.getX()-nextColumn)-speed);
             }
          }
        break;
       case 5:
        int bottomEdge=originY+camera.getTileHeight();
        // Directions 5 and 6 move x at full speed and clamp only y. The band limit comes from
        // camera.getFootOffset().
        if(actor.isFacing(1))
         { actor.setVelocityX(-speed);
          }
        else
         { actor.setVelocityX(speed);
          }

        // Clamp so the rise above the bottom edge stops at getFootOffset(). With footOffset 8, offset 6 and
        // speed 4, 10 is not below 8, so dy is 6-8=-2.
        if(Math.abs(actor.getY()-bottomEdge)+speed<camera.getFootOffset())
         { actor.setVelocityY(-speed);
          }
        else
         { actor.setVelocityY(Math.abs(actor.getY()-bottomEdge)-camera.getFootOffset());
          }

        break;
       case 6:
        if(actor.isFacing(1))
         { actor.setVelocityX(-speed);
          }
        else
         { actor.setVelocityX(speed);
          }

        // Clamp so the drop below originY stops at tileHeight-footOffset. With 16 rows, footOffset 8, offset 6 and
        // speed 4, dy is 8-6=2.
        if(Math.abs(actor.getY()-originY)+speed<camera.getTileHeight()-camera.getFootOffset())
         { actor.setVelocityY(speed);
          }
        else
         { actor.setVelocityY(camera.getTileHeight()-camera.getFootOffset()-Math.abs(actor.getY()-originY));
          }
      }

   return;
  }

  // A scene starts, or starts again after a respawn, with its safe spot where the player stands.
  private void initScene()
   { safeX=player.getX();
    safeY=player.getY();
   }

  public final void refreshView()
   { GameCanvas2.inputLocked=false;
    buildTriggers();
    player.setGrounded(true);
    player.setPosition(safeX, safeY);
    player.setGrounded(true);
    // Snapping state 3 then follow state 1 centres the view without a pan.
    selectActor(player,true);
    updateState(player);
    computeViewRects(player.getX(),player.getY());
    // Scrolling by the difference lands the view exactly on viewLeft/viewTop, wherever it was
    // before.
    camera.scrollBy(viewLeft-Viewport.getScrollX(),viewTop-Viewport.getScrollY());
    selectActor(player,false);
    return;
   }

  public final void updateObjects(SpriteList objects,boolean slowMode)
   { if(objects==null)
     {
      return;
     }

    for(int iterator=0;iterator<objects.size;iterator++)
     { Actor currentObject;
 
      if((currentObject=(Actor)objects.get(iterator))!=null)
       { if(currentObject.dying)
         {
          adjustMove((Actor2)currentObject);

          if(Math.abs(currentObject.getX()-currentObject.homeX)<10)
           { currentObject.setX(currentObject.homeX);

            currentObject.dying=false;
            currentObject.setState(1);
            Scene.resumeScene();
            Scene.setWaitState(0);
            }

          currentObject.update();
          }
         else
          { switch(currentObject.getState())
            { case 1:
               if(currentObject.isOnGround())
                 {
                 // level 0 turns off the player collision check for grounded objects.
                 switch(level)
                  {
                    case 0:
                    break;
                    default:
                    // Outside level 0, grounded idle or walking objects check their range against
                    // the hero.
                    currentObject.checkRange(player);
                    break;
                  }
                 }
              break;
              case 2:
               // Walking objects move at their speed in their facing.
               switch(currentObject.getDirection())
                { case 1:
                   currentObject.setVelocityX(-currentObject.getSpeed());
                  break;
                  case 2:
                   currentObject.setVelocityX(currentObject.getSpeed());
              }

              if(currentObject.isOnGround())
              {
                 switch(level)
                  {
                    case 0:
                    break;
                    default: currentObject.checkRange(player);
                    break;
                  }
                 }
              break;
             }

           currentObject.update();

          ActionCommand[] children;

           // Items held by an object fall with gravity 4 until grounded.
           if((children=currentObject.getItems())!=null)
            { for(int index=0;index<children.length;index++)
               { if(children[index]!=null)
                  { children[index].updateBounds();

                    if(!children[index].isOnGround())
                     { children[index].setVelocityY(children[index].getVelocityY()+4);
                       moveAndCollide(children[index]);
                       children[index].update();
                      }
                   }
                 }
             }
           }
         }
       }

     return;
   }

  /**
   * Picks an attack state for an enemy by type. Only a grounded, not busy enemy whose sight box
   * (the camera limits across, areaY and areaHeight down) contains the hero chooses. The last
   * digit of a random 0 to 999 decides. For type 1 standing, digits 0 and 1 give 14; within 80 px,
   * digits 2 to 5 give 11; farther away, digits 2 and 3 give 12.
   */
  public static void updateEnemy(Enemy enemy)
   { switch(enemy.getType())
     { case 1:
        switch(enemy.getState())
         { case 1:
            if(!enemy.isBusy())
             { enemy.setVelocityX(0);
              // Enemies pick an attack only when grounded and idle, and the player must be within
              // the sight box built from the camera limits and the enemy's areaY/areaHeight.
              if(enemy.isOnGround())
               { if(Actor2.isInside(player.getX(),player.getY(),camera.getLeftLimit(),enemy.areaY,camera.getRightLimit()-camera.getLeftLimit(),enemy.areaHeight))
                  { int whichAttack=GameCanvas2.random(0,999);

                   if(whichAttack%10<2)
                    { enemy.setState(14);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setState(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<4)
                     { enemy.setState(12);
                      }
                   }
                 }
              }
            break;
           case 2:
            switch(enemy.getDirection())
             { case 1:
                enemy.setVelocityX(-enemy.getSpeed());
               break;
               case 2:
                enemy.setVelocityX(enemy.getSpeed());
               break;
              }

            if(!enemy.dying && (enemy.isOnGround()) && !enemy.isBusy())
                { if(Actor2.isInside(player.getX(),player.getY(),camera.getLeftLimit(),enemy.areaY,camera.getRightLimit()-camera.getLeftLimit(),enemy.areaHeight))
                  { int whichAttack=GameCanvas2.random(0,999);

                   // Walking type-1 enemies test the range attacks before the random 14.
                   if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setState(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<4)
                     { enemy.setState(12);
                      }
                    else if(whichAttack%10<2)
                     { enemy.setState(14);
                      }
                   }
                 }
           break;
          }
         break;
        case 2:
         switch(enemy.getState())
          { case 1:
             if(!enemy.isBusy())
              { enemy.setVelocityX(0);
              if((enemy.isOnGround()))
                { if(Actor2.isInside(player.getX(),player.getY(),camera.getLeftLimit(),enemy.areaY,camera.getRightLimit()-camera.getLeftLimit(),enemy.areaHeight))
                 { int whichAttack=GameCanvas2.random(0,999);

                    // Type 2 uses state 13 for far targets on digits 7 to 9. Walking type-2
                    // enemies also strike up close on digits 6 and 7.
                    if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10>6)
                    { enemy.setState(13);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setState(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<4)
                     { enemy.setState(12);
                      }
                   }
                 }
               }
             break;
            case 2:
             switch(enemy.getDirection())
              { case 1:
                 enemy.setVelocityX(-enemy.getSpeed());
                break;
                case 2:
                 enemy.setVelocityX(enemy.getSpeed());
               break;
              }

            if(!enemy.dying && (enemy.isOnGround()) && !enemy.isBusy())
              { if(Actor2.isInside(player.getX(),player.getY(),camera.getLeftLimit(),enemy.areaY,camera.getRightLimit()-camera.getLeftLimit(),enemy.areaHeight))
                  { int whichAttack=GameCanvas2.random(0,999);

                   if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10>6)
                    { enemy.setState(13);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<8)
                    { enemy.setState(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<4)
                    { enemy.setState(12);
                     }
                   }
                 }
            break;
           }
          break;
         case 3:
          switch(enemy.getState())
           { case 1:
              if(!enemy.isBusy())
               { if((enemy.isOnGround()))
                {
                 if(Actor2.isInside(player.getX(),player.getY(),camera.getLeftLimit(),enemy.areaY,camera.getRightLimit()-camera.getLeftLimit(),enemy.areaHeight))
                  { int whichAttack=GameCanvas2.random(0,999);

                   // Type 3 allows the far attack 12 on digits below 7.
                   if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10>6)
                    { enemy.setState(13);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setState(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<7)
                     { enemy.setState(12);
                      }
                   }
                 }
               }
             break;
            case 2:
             switch(enemy.getDirection())
              { case 1:
                 enemy.setVelocityX(-enemy.getSpeed());
                break;
                case 2:
                 enemy.setVelocityX(enemy.getSpeed());
               break;
              }

            if(!enemy.dying && (enemy.isOnGround()) && !enemy.isBusy())
              { if(Actor2.isInside(player.getX(),player.getY(),camera.getLeftLimit(),enemy.areaY,camera.getRightLimit()-camera.getLeftLimit(),enemy.areaHeight))
                  { int whichAttack=GameCanvas2.random(0,999);

                   if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10>6)
                    { enemy.setState(13);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setState(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<7)
                    { enemy.setState(12);
                     }
                   }
                 }
           break;
          }
         break;
        case 4:
         switch(enemy.getState())
          { case 1:
             if(!enemy.isBusy())
              { if((enemy.isOnGround()))
                { if(Actor2.isInside(player.getX(),player.getY(),camera.getLeftLimit(),enemy.areaY,camera.getRightLimit()-camera.getLeftLimit(),enemy.areaHeight))
                  { int whichAttack=GameCanvas2.random(0,999);

                   if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setState(11+GameCanvas2.random(0,2));
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<6)
                     { enemy.setState(14);
                      }
                   }
                 }
              }
             break;
            case 2:
             switch(enemy.getDirection())
              { case 1:
                 enemy.setVelocityX(-enemy.getSpeed());
                break;
                case 2:
                 enemy.setVelocityX(enemy.getSpeed());
               break;
              }

            if(!enemy.dying && (enemy.isOnGround()) && !enemy.isBusy())
                  { if(Actor2.isInside(player.getX(),player.getY(),camera.getLeftLimit(),enemy.areaY,camera.getRightLimit()-camera.getLeftLimit(),enemy.areaHeight))
                 { int whichAttack=GameCanvas2.random(0,999);

                   if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setState(11+GameCanvas2.random(0,2));
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<6)
                    { enemy.setState(14);
                     }
                   }
                 }
           break;
          }
         break;
        case 5:
         switch(enemy.getState())
          { case 1:
             if(!enemy.isBusy())
              { if((enemy.isOnGround()))
                 { if(Actor2.isInside(player.getX(),player.getY(),camera.getLeftLimit(),enemy.areaY,camera.getRightLimit()-camera.getLeftLimit(),enemy.areaHeight))
                  { int whichAttack=GameCanvas2.random(0,999);

                   // Type 5 chooses only between close attack 11 and far state 14.
                   if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setState(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<4)
                     { enemy.setState(14);
                      }
                   }
                 }
              }
             break;
            case 2:
             switch(enemy.getDirection())
              { case 1:
                 enemy.setVelocityX(-enemy.getSpeed());
                break;
                case 2:
                 enemy.setVelocityX(enemy.getSpeed());
               break;
              }

            if(!enemy.dying && (enemy.isOnGround()) && !enemy.isBusy())
                  { if(Actor2.isInside(player.getX(),player.getY(),camera.getLeftLimit(),enemy.areaY,camera.getRightLimit()-camera.getLeftLimit(),enemy.areaHeight))
                 { int whichAttack=GameCanvas2.random(0,999);

                   if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setState(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<4)
                     { enemy.setState(14);
                      }
                   }
                 }
           break;
          }
         break;
        case 6:
         switch(enemy.getState())
          { case 1:
             if(!enemy.isBusy())
              { if((enemy.isOnGround()))
                { if(Actor2.isInside(player.getX(),player.getY(),camera.getLeftLimit(),enemy.areaY,camera.getRightLimit()-camera.getLeftLimit(),enemy.areaHeight))
                  { int whichAttack=GameCanvas2.random(0,999);

                   // Health percentage uses integer division, so 39 of 100 gives 39 and passes the
                   // test. getMaxHealth() must be non-zero. Type 6 measures range at 120 px instead of
                   // 80.
                   if(enemy.getHealth()*100/enemy.getMaxHealth()<40&&Math.abs(player.getX()-enemy.getX())>120&&whichAttack%10>6)
                    { enemy.setState(13);
                      return;
                     }
                    else if(Math.abs(player.getX()-enemy.getX())<=120&&whichAttack%10<7)
                    { enemy.setState(11);
                      return;
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>120&&whichAttack%10<6)
                     { enemy.setState(12);
                      }
                   }
                 }
              }
             break;
            case 2:
             switch(enemy.getDirection())
              { case 1:
                 enemy.setVelocityX(-enemy.getSpeed());
                break;
                case 2:
                 enemy.setVelocityX(enemy.getSpeed());
               break;
              }

            if(!enemy.dying && (enemy.isOnGround()) && !enemy.isBusy())
              { if(Actor2.isInside(player.getX(),player.getY(),camera.getLeftLimit(),enemy.areaY,camera.getRightLimit()-camera.getLeftLimit(),enemy.areaHeight))
                 { int whichAttack=GameCanvas2.random(0,999);

                    if(enemy.getHealth()*100/enemy.getMaxHealth()<40&&Math.abs(player.getX()-enemy.getX())>120&&whichAttack%10>6)
                    { enemy.setState(13);
                      return;
                     }
                    else if(Math.abs(player.getX()-enemy.getX())<=120&&whichAttack%10<6)
                    { enemy.setState(11);
                      return;
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>120&&whichAttack%10<7)
                     { enemy.setState(12);
                       return;
                      }
                   }
                 }
           break;
          }
         break;
       }
     }

  // A destination of -1 keeps the current view centre on that axis.
  public final void scrollViewTo(int destX,int destY,int duration)
   { panX=viewLeft+320;
    // The pan starts from the current view centre.
    panY=viewTop+180;
    panTargetX=destX;
    panTargetY=destY;

    if(destX==-1)
     { panTargetX=viewLeft+320;
      }

    if(destY==-1)
     { panTargetY=viewTop+180;
      }

    // The duration is stored in panStep, and camera state 2 runs the scroll.
    panStep=duration;
    setCameraState(2);
    return;
   }

  public static void walkPlayerTo(int targetPosition,int horizontalBias)
   { walkTargetX=targetPosition;
    player.targetX = targetPosition; player.walkingToTarget = true;
    
    // The turn is skipped in two cases: a hero left of the target already in state 2, or one right
    // of it already in state 1.
    if(player.getX()<targetPosition&&!player.isState(2))
     { player.setDirection(2);
      }
     else if(player.getX()>targetPosition&&!player.isState(1))
     { player.setDirection(1);
      }

    player.setState(2);
    return;
   }

  public static void autoWalkPlayerTo(int targetPosition,int horizontalTarget)
{
    walkTargetX=targetPosition;
    player.targetX = targetPosition; player.walkingToTarget = true;
// Same as walkPlayerTo, but this also sets autoWalk and uses action 62.
autoWalk=true;
    
    if(player.getX()<targetPosition&&!player.isState(2))
     { player.setDirection(2);
      }
     else if(player.getX()>targetPosition&&!player.isState(1))
     { player.setDirection(1);
      }

    player.setState(62);
    
    return;
   }

  public final void setPath(int pathStartIndex,int pathCount,int pathMapType)
   { lineIndex=pathStartIndex-1;
    lastLine=(lineIndex+pathCount)-1;
    mapType=pathMapType;
    loadMap(dialogLines.getRow(lineIndex));
    Scene.pauseScene();
    Scene.setWaitState(1);
    return;
   }

  public final void queueAction(int slotIndex)
   { if(pendingTip>0)
     {
      return;
      }

    if(hasSlotFlag(slotIndex))
     {
      return;
      }

    this.pendingTip=slotIndex;
    return;
   }

   public static void reset()
    { showGoArrow();
    }

  public static void setPlayerState(int newState)
   { player.setState(newState);
    return;
   }

  public static void setPlayerDirection(int newDirection)
   { player.setDirection(newDirection);
    return;
   }

  public static void setPlayerFrame(int frameIndex)
   { player.getAnimation().setFrame(frameIndex);
    return;
   }

  public final void startPathFollow(int pathStartIndex,int pathCount,int pathMapType)
   { lineIndex=pathStartIndex-1;
    lastLine=(lineIndex+pathCount)-1;
    transitioning=true;
    // The pathMapType argument is ignored here: mapType is always 1. Unlike setPath, this also
    // sets transitioning and leaves the scene and overlay as they are.
    mapType=1;
    this.loadMap(dialogLines.getRow(lineIndex));
    return;
   }


















































	public final void initScreen(int kind) {
		// Plays demo kind at the screen centre (320, 180). The script waits in state 11 while
		// drawDemo runs, with key mode 3.
		demo = new DemoPlayer();
		demo.setKind(kind);
		demo.setPosition(320, 180);
		if (GameCanvas2.hasEffect(8)) {
			GameCanvas2.startEffect(16, 10, false);
		}

		Scene.pauseScene();
		Scene.setWaitState(11);
		GameCanvas2.setKeyMode(3);
	}

	public final void loadDialogue(int index) {
		// Loads a text page from pack 3. Entries are counted from 1, so index 1 reads entry 0.
		textBox = new LevelData2();
		BinArchive pack = Controller.openPack(3);
		try {
			textBox.load(pack.openEntry(index + 0 - 1));
		} catch (Exception e) {
			e.printStackTrace();
		}

		pack.closeStream();
		// Leave room for the portrait when one is shown
		if (busy) {
			// With a portrait, the text area shrinks by the portrait height plus 20. For example,
			// a 100 px portrait with 20 px lines leaves (260 - 120) / 20 = 7 visible lines, and
			// fewer if the text is shorter.
			textBox.layout(600, 260 - MenuScreen.getMenuIcon(pictureIndex).getHeight() - 20, "\n", "$", false, true);
			int visibleLines = (260 - MenuScreen.getMenuIcon(pictureIndex).getHeight() - 20) / LevelData2.measure(false, 1);
			if (textBox.lineCount < visibleLines) {
				visibleLines = textBox.lineCount;
			}

			textBox.visibleLines = visibleLines;
		} else {
			textBox.layout(600, 260, "\n", "$", false, true);
			int visibleLines = 260 / LevelData2.measure(false, 1);
			if (textBox.lineCount < visibleLines) {
				visibleLines = textBox.lineCount;
			}

			textBox.visibleLines = visibleLines;
		}

		textBox.firstLine = 0;
		Scene.pauseScene();
		// The script waits in state 2 until drawChoice confirms.
		Scene.setWaitState(2);
	}

	public final void resetMenu() {
		// The letterbox starts closed (barMotion 1 opens it), with the cutscene shown in wait
		// state 10.
		barMotion = 1;
		scrollOffset = 165;
		dropOffset = 0;
		cutscene = new Animation(false);
		// The cutscene plays its 69 frames once, one a tick.
		cutscene.setFrames(0, 69);
		cutscene.setDelay(1);
		cutscene.setRepeat(1);
		Scene.pauseScene();
		Scene.setWaitState(10);
		GameCanvas2.setScreenMode(1);
	}

	public static void issueCommand(int state) {
		// Sets the script wait state directly.
		Scene.setWaitState(state);
	}

	public static void setRange(int start, int length) {
		// A length of zero or less opens the whole map width to the camera.
		if (length <= 0) {
			Viewport.setLimits(0, camera.getWidth());
		} else {
			Viewport.setLimits(start, start + length);
		}
	}

	public static void stopUnit(int unit) {
		// Starts an enemy unit and resumes the script. An empty slot only resumes.
		if (actors[unit] == null) {
			Scene.resumeScene();
			Scene.setWaitState(0);
			return;
		}

		if (actors[unit] instanceof Enemy) {
			((Enemy) actors[unit]).start();
		}

		Scene.resumeScene();
		Scene.setWaitState(0);
	}

	public static void setBusy(boolean value) {
		gameOver = value;
		// Turning busy on ends the boss fight and drops the boss. Turning it off leaves
		// the boss alone.
		if (value) {
			bossFight = false;
			boss = null;
		}
	}

	public static void spawnUnit(int type, int x, int y) {
		// Spawns a script unit into the pickup list, active in state 1. The list must already
		// exist.
		ActionCommand item = new ActionCommand();
		item.loadConfig(type);
		item.setPosition(x, y);
		item.setState(1);
		item.setActive(true);
		pickups.add(item);
	}

	public static void setUnitFlag(int unit, int state) {
		// Mode 0 hides the unit from drawing and gives an enemy a cooldown of 30. Other modes draw
		// it.
		if (actors[unit] == null) {
			return;
		}

		if ((state == 0) && ((actors[unit] instanceof Enemy))) {
			((Enemy) actors[unit]).setCooldown(30);
		}

		actors[unit].mode = state;
	}

	public static void setUnitParam(int unit, int value) {
		// The setUnit helpers apply one change to a unit slot and resume the script. An empty slot
		// only resumes.
		if (actors[unit] == null) {
			Scene.resumeScene();
			Scene.setWaitState(0);
			return;
		}

		actors[unit].setState(value);
		Scene.resumeScene();
		Scene.setWaitState(0);
	}

	public static void setUnitCount(int unit, int count) {
		if (actors[unit] == null) {
			Scene.resumeScene();
			Scene.setWaitState(0);
			return;
		}

		// The count becomes the unit's speed.
		actors[unit].setSpeed(count);
		Scene.resumeScene();
		Scene.setWaitState(0);
	}

	public static void setUnitEnabled(int unit, boolean enabled) {
		if (actors[unit] == null) {
			Scene.resumeScene();
			Scene.setWaitState(0);
			return;
		}

		actors[unit].setActive(enabled);
		Scene.resumeScene();
		Scene.setWaitState(0);
	}

	public static void setUnitMove(int unit, int direction) {
		if (actors[unit] == null) {
			Scene.resumeScene();
			Scene.setWaitState(0);
			return;
		}

		// Only directions 1 and 2 are applied.
		switch (direction) {
		case 1: {
			actors[unit].setDirection(1);
			break;
		}
		case 2: {
			actors[unit].setDirection(2);
			break;
		}
		}

		Scene.resumeScene();
		Scene.setWaitState(0);
	}

	public static void moveUnitTo(int unit, int target, int offset, int value) {
		// The script stays paused until update brings the follower within 10 px of its spot and
		// resumes it. Missing or inactive units resume at once.
		Scene.pauseScene();
		if (actors[unit] == null) {
			Scene.resumeScene();
			Scene.setWaitState(0);
			return;
		}

		if (actors[target] == null) {
			Scene.resumeScene();
			Scene.setWaitState(0);
			return;
		}

		if (actors[unit].isActive() == false) {
			Scene.resumeScene();
			Scene.setWaitState(0);
			return;
		}

		actors[unit].followOffset = offset;
		actors[unit].walkSpeed = value;
		actors[unit].leaderIndex = target;
		actors[unit].following = true;
		// The initial facing uses the same target point as update's following check. A unit
		// already exactly there keeps its facing.
		switch (actors[target].getDirection()) {
		case 1: {
			if (actors[unit].getX() + offset < actors[target].getX()) {
				actors[unit].setDirection(2);
			} else {
				if (actors[unit].getX() + offset <= actors[target].getX()) {
					break;
				}

				actors[unit].setDirection(1);
			}

			break;
		}
		case 2: {
			if (actors[unit].getX() <= actors[target].getX() + offset) {
				if (actors[unit].getX() >= actors[target].getX() + offset) {
					break;
				}

				actors[unit].setDirection(2);
			} else {
				actors[unit].setDirection(1);
			}

			break;
		}
		}

		// The unit starts walking at its own speed. update later uses walkSpeed once it faces 2.
		actors[unit].setState(2);
		switch (actors[unit].getDirection()) {
		case 1: {
			actors[unit].setVelocityX(-actors[unit].getSpeed());
			return;
		}
		case 2: {
			actors[unit].setVelocityX(actors[unit].getSpeed());
			return;
		}
		default: {
			return;
		}
		}
	}

	public static void moveUnitToward(int unit, int x, int y) {
		// The script stays paused until the unit reaches x. y is not read.
		Scene.pauseScene();
		if (actors[unit] == null) {
			Scene.resumeScene();
			Scene.setWaitState(0);
			return;
		}

		if (actors[unit].isActive() == false) {
			Scene.resumeScene();
			Scene.setWaitState(0);
			return;
		}

		actors[unit].targetX = x;
		actors[unit].walkingToTarget = true;
		if (actors[unit].getX() < x) {
			actors[unit].setDirection(2);
		} else if (actors[unit].getX() > x) {
			actors[unit].setDirection(1);
		}

		actors[unit].setState(2);
		switch (actors[unit].getDirection()) {
		case 1: {
			actors[unit].setVelocityX(-actors[unit].getSpeed());
			return;
		}
		case 2: {
			actors[unit].setVelocityX(actors[unit].getSpeed());
			return;
		}
		default: {
			return;
		}
		}
	}

	public static void attackUnit(int unit, int x, int speed) {
		Scene.pauseScene();
		if (actors[unit] == null) {
			Scene.resumeScene();
			Scene.setWaitState(0);
			return;
		}

		if (actors[unit].isActive() == false) {
			Scene.resumeScene();
			Scene.setWaitState(0);
			return;
		}

		// Only slots 17 and 18 can be sent home. They walk back at the given speed in state 14,
		// and update resumes the script on arrival. Other slots resume at once.
		switch (unit) {
		case 17:
		case 18: {
			actors[unit].homeX = x;
			actors[unit].returnSpeed = speed;
			actors[unit].returning = true;
			if (actors[unit].getX() < x) {
				actors[unit].setDirection(2);
			} else if (actors[unit].getX() > x) {
				actors[unit].setDirection(1);
			}

			actors[unit].setState(14);
			switch (actors[unit].getDirection()) {
			case 1: {
				actors[unit].setVelocityX(-speed);
				return;
			}
			case 2: {
				actors[unit].setVelocityX(speed);
				return;
			}
			default: {
				return;
			}
			}
		}
		default: {
			Scene.resumeScene();
			Scene.setWaitState(0);
			return;
		}
		}
	}

	public static void markDone() {
		// Marks the tutorial done and goes to the results state.
		tutorialMode = true;
		GameCanvas2.gameScreen.changeState(8);
	}

	public final void advanceFrame() {
		// Moves to the next scene, or to results after the level's last scene. For example, level
		// 10 with subLevel 3 reaches 4 and ends.
		if (++subLevel >= sceneCounts[level]) {
			subLevel = 0;
			changeState(8);
			return;
		}

		loadScene(Controller.getMap(level), Controller.getFirstScene(level) + subLevel, 1);
	}

	public final void startSequence(int sequence, int tick) {
		// Starts the given level at the given scene index, with no spawn type.
		level = sequence;
		subLevel = tick;
		loadScene(Controller.getMap(level), Controller.getFirstScene(level) + subLevel, -1);
	}

	public final void setPortrait(int portrait, int side, int style) {
		// ready records whether side is positive.
		ready = side > 0;
		// Portraits count from 1, and 0 or less means none. pictureIndex is still set, to -1 for
		// portrait 0.
		busy = portrait > 0;
		pictureIndex = portrait - 1;
		if (!busy) {
			return;
		}

		pictureX = 0;
		pictureY = 0;
		// The portrait is fully revealed from the start. setPortraitHeight or setHeightTween can
		// change that.
		pictureHeight = MenuScreen.getMenuIcon(pictureIndex).getHeight();
	}

	public final void setPortraitPosition(int x, int y) {
		pictureX = x;
		pictureY = y;
	}

	public final void setPortraitHeight(int height) {
		pictureHeight = height;
	}

	public final void setHeightTween(int step, int frames) {
		heightStep = step;
		heightFrames = frames;
	}

	public final void initMarkers(int capacity) {
		// Makes room for 20 markers by id and capacity entries in the draw order.
		clearMarkers();
		markers = new Marker[20];
		markerOrder = null;
		markerOrder = new int[capacity];
		markerCount = 0;
	}

	public final void clearMarkers() {
		// Drops all markers. Later drawing and dialogue skip them while markers is null.
		if (markers == null) {
			return;
		}

		for (int index = 0; index < markers.length; index++) {
			if (markers[index] != null) {
				markers[index] = null;
			}
		}

		markers = null;
	}

	public final void addMarker(int mapId, int markerId) {
		if (this.markers == null) {
			return;
		}

		// The marker table (record 24) is read once and cached in SharedData.
		if (SharedData.markerTable == null) {
			SharedData.markerTable = Controller.database.readRecord(24);
		}

		// Look up the row matching the map and marker ids
		String[] matches;
		Marker marker;
		if ((matches = Controller.query(SharedData.markerTable, new int[] { 0, 1 },
				new String[] { String.valueOf(mapId), String.valueOf(markerId) })) != null && matches.length >= 1) {
			String row = matches[0];
			marker = new Marker();
			// Cells: 2 id, 3 icon kind counted from 1, 4 base x, 5 y, 6 flipped flag, 7 offset. x
			// starts offset away from the base, toward the centre when not flipped. steps rounds
			// offset / 15 to the nearest whole number. For example, offset 45 gives 3.
			marker.id = Controller.parseCell(row, 2);
			marker.kind = Controller.parseCell(row, 3) - 1;
			marker.flipped = Controller.parseCell(row, 6) > 0;
			marker.offset = Controller.parseCell(row, 7);
			marker.x = Controller.parseCell(row, 4) + (marker.flipped ? marker.offset : -marker.offset);
			marker.y = Controller.parseCell(row, 5);
			marker.steps = (marker.offset + 7) / 15;
		} else {
			marker = null;
		}

		// The marker goes at the end of the draw order and into the slot named by its id.
		markerOrder[markerCount] = marker.id;
		markerCount++;
		markers[marker.id] = marker;
	}

	public final void loadDialogLines(int index) {
		// Loads a dialogue script from pack 1 (entries counted from 1) and clears the current
		// speaker.
		currentSlot = -1;
		BinArchive pack = Controller.openPack(1);
		try {
			dialogLines.load(pack.openEntry(index + 0 - 1));
			pack.closeStream();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public final void loadScript(int index, int arg) {
		// Shows a script text from pack 2 (entries counted from 1) through Dialog2.
		BinArchive pack = Controller.openPack(2);
		try {
			Dialog2.showFromStream(pack.openEntry(index + 0 - 1), arg);
			pack.closeStream();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public final void applyLevel(boolean flag) {
		// true snaps the camera to the hero and false follows it.
		selectActor(player, flag);
	}

	/** Any nonzero value enables music: the level's track plays again. Zero stops the music. */
	public final void setMusicEnabled(boolean enabled) {
		if (enabled) {
			GameCanvas2.playMusic(levelMusic());
		} else {
			GameCanvas2.stopMusic();
		}
	}

	public final void updateTarget(int x, int y) {
		// Snaps the view straight onto the point, clamped to the map.
		computeViewRects(x, y);
		camera.scrollBy(viewLeft - Viewport.getScrollX(), viewTop - Viewport.getScrollY());
	}

	public final void resetStage() {
		// Starts the standard vertical shake.
		startShake(0);
	}

	public final void showSavedNotice() {
		// Autosaves to slot 0, resets the stored load slot to 0 and shows a fixed notice.
		GameCanvas2.writeInt(0, 113, 3);
		saveGame(0);
		Dialog2.showText("\u5df2\u81ea\u52a8\u5b58\u6863\uff01", -1);
	}
}
