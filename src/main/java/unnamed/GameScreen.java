package unnamed;

public final class GameScreen {
    public static int state;
    /**
     * Holds the state before the last applied change, and is -1 until the first one.
     */
    private static int previousState = -1;
    /**
     * -1 means no state change is queued.
     */
    private static int pendingState = -1;
    public static GameCanvas display;
    public static GameScreen instance;
    private static int tick = 0;
    private static int blinkCount = 0;
    private static int[][] levelSettings;
    private static int playMode;
    private byte stageType;
    private boolean busy;
    private boolean ready;
    private int offsetX;
    private int offsetY;
    private int checkpointY;
    private int scrollX;
    private int scrollY;
    private int scrollSpeed;
    private static int cursorX;
    private static int cursorY;
    public static boolean paused;
    private static int spawnX;
    private static int spawnY;
    private static int spawnTimer;
    private static int waveIndex;
    private static int waveCount;
    private static int enemyCount;
    private static int enemyLimit;
    private static int[] slotX;
    private static int[] slotY;
    private static int[] slotState;
    private static Actor boss;
    private static int bossTimer;
    private static int bossPhase;
    private static int[] queue;
    public static boolean gameOver;
    public static boolean bossFight;
    public static GameCore dialog;
    public static Player camera;
    public Controller hero;
    public static boolean tutorialMode;
    public static int level;
    public static int subLevel;
    private static int[] levelWeights;
    private int anchorX;
    private int anchorY;
    private int anchorTimer;
    public static PlayerState player;
    private static TileMap2[] activeHandles;
    public static TileMap2[] sprites;
    public static EntityList entities;
    private static EntityList effects;
    private static Trigger[] triggers;
    private Decor[] props;
    private static EntityList items;
    private Behavior[] blocks;
    private static Actor[] actors;
    private Marker[] decorations;
    private int[] counts;
    private int itemIndex;
    private int currentSlot;
    private int slotCount;
    private GameData dialogLines;
    private GameData textBox;
    private byte[] flags;
    private int flagCount;
    private int lastEvent = -1;
    private byte[] mapData;
    private int mapWidth;
    private int mapHeight;
    private int mapOffset;
    private int mapType;
    private int[] history = new int[10];
    private int historySize;
    private ProgressBar mapLoader;
    private int screenWidth;
    private int screenHeight;
    private int loadStep;
    private static int loadTotal;
    private static int loadProgress;
    private int fadeLevel;
    private static int fadeStep;
    private int shakeX;
    private int shakeY;
    private static final int[][] panelSizes;
    private boolean fullTransition = true;
    private int transitionTimer = 0;
    private boolean transitioning;
    private Event currentEvent;
    private int eventTimer;
    private int idleTicks = 0;
    private int idleLimit = Display2.random(300, 600);
    private int hintX;
    private int hintY;
    private static int selectedItem;
    private static int hoverItem;
    private static int itemCount;
    private static boolean menuOpen;
    private static int menuIndex;
    private static int menuTop;
    private static int menuX;
    private static int menuY;
    private static int menuRows;
    private static ProgressBar loadingBar;
    private static int loadingValue;
    private static int loadingMax;
    private int[] panelRect = {58, 100, 80, 80};
    private boolean flashOn = false;
    private int flashTimer = 0;
    private int[] starX;
    private int[] starY;
    private int[] starSpeed;
    private int[] starSize;
    private int starCount;
    private int flashColor;
    private int flashDuration;
    private int scrollOffset;
    private int scrollLimit;
    private int comboCount = 0;
    public boolean keyHandled = false;
    private int processedCount = 0;
    private boolean processed = false;

    static {
        int[] defaults = {5, 10, 5, 10, 4};
        levelSettings = new int[][]{{11, 1, 1560, 1740, 330}, {6, 1, 1560, 1740, 290}, {3, 1, 1560, 1740, 310},
                {9, 1, 1560, 1740, 290}, {11, 1, 1560, 1740, 330}};
        slotX = new int[4];
        slotY = new int[4];
        slotState = new int[4];
        bossTimer = 0;
        bossPhase = 0;
        queue = new int[40];
        gameOver = false;
        bossFight = false;
        tutorialMode = false;
        level = 0;
        subLevel = 0;
        levelWeights = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 4, 2, 2, 2, 1, 1};
        panelSizes = new int[][]{{160, 180}, {160, 180}, {330, 180}, {270, 180}, {160, 180}};
        selectedItem = -1;
        hoverItem = -1;
        menuIndex = -1;
        menuRows = 4;
    }

    public GameScreen(GameCanvas canvas) {
        instance = this;
        display = canvas;
    }

    public final void init() {
        cursorX = 0;
        player = new PlayerState();
        dialogLines = new GameData();
        textBox = new GameData();
        flags = new byte[20];
        mapData = new byte[3];
        paused = false;
        // Later calls keep the existing hero and cache but still replace the player, dialog data,
        // flags and map data.
        if (hero == null) {
            hero = new Controller();
            Controller controller = hero;
            if (Controller.cache == null) {
                Controller.cache = new ResourceCache(controller);
            }
            // preloads resource 12
            int loadedSize = Controller.cache.load(12).size;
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
        // For example, 3000 gives 1 and 6000 gives 0. Any value below 2700, negatives included,
        // gives 2.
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
        // Zero and negative counts both give 2.
        if (value <= 0) {
            return 2;
        }
        return 0;
    }

    public final void applyPendingState() {
        // A negative pendingState means no change is queued. The same -1 is restored after each
        // switch.
        if (pendingState < 0) {
            return;
        }
        Display2.clearInput();
        previousState = state;
        // pendingState is cleared before the switch runs. A changeState reached from inside the
        // switch therefore stays queued for the next call rather than being wiped.
        state = pendingState;
        pendingState = -1;
        // Every state except 7 starts with music stopped.
        if (state != 7) {
            GameCanvas.stopMusic();
        }
        // When fullTransition is false the change is a light one. Only the pause menu or the
        // results are shown, with none of the music, reset, score or screen side effects of the
        // full path below. The flag is set back, so the next change takes the full path.
        if (!fullTransition) {
            fullTransition = true;
            switch (state) {
                case 7: {
                    display.ui.showPauseMenu();
                    return;
                }
                case 8: {
                    // Results rows are: items collected with the hit rank, the time with its rank,
                    // the combined rating, and that rating's bonus row for the current level.
                    // Rating.bonus needs a row for every level that reaches this state.
                    int[][] nArray = new int[][]{{player.getCollected(), hitRank(player.getHits())}, {cursorX, timeRank(cursorX)}, {Rating.rank(hitRank(player.getHits()), timeRank(cursorX))}, Rating.bonus[level][Rating.rank(hitRank(player.getHits()), timeRank(cursorX))]};

                    display.ui.showResults(nArray);
                    break;
                }
            }
            return;
        }
        switch (state) {
            case 1: {
                int n5 = -1;
                // Levels 0 and 13 to 15 use track 4, and each group of three from level 1 up uses
                // tracks 5 to 8 in turn. Levels outside 0 to 15 leave -1, and no music starts.
                switch (level) {
                    case 0: 
                    case 13: 
                    case 14: 
                    case 15: {
                        n5 = 4;
                        break;
                    }
                    case 1: 
                    case 2: 
                    case 3: {
                        n5 = 5;
                        break;
                    }
                    case 4: 
                    case 5: 
                    case 6: {
                        n5 = 6;
                        break;
                    }
                    case 7: 
                    case 8: 
                    case 9: {
                        n5 = 7;
                        break;
                    }
                    case 10: 
                    case 11: 
                    case 12: {
                        n5 = 8;
                    }
                }
                // During a boss fight the track becomes 9, but only on the second and third level
                // of each group. tutorialMode then overrides both with 4.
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
                            n5 = 9;
                        }
                    }
                }

                if (tutorialMode) {
                    n5 = 4;
                }
                if (n5 >= 0) {
                    GameCanvas.playMusic(n5);
                    return;
                }
                break;
            }
            case 3: {
                // Ends the boss fight and drops the dialog before sounds are released. No music is
                // started for this state.
                bossFight = false;
                dialog = null;
                display.ui.reset();
                GameCanvas.releaseSounds();
                return;
            }
            case 5: {
                busy = false;
                GameCanvas.playMusic(3);
                break;
            }
            case 7: {
                display.ui.showPauseMenu();
                GameCanvas.playMusic(3);
                return;
            }
            case 8: {
                // The boss fight and dialog are cleared before the results are built, and the
                // score is added before switching to screen 10.
                dialog = null;
                bossFight = false;
                // Row 1 ranks the time as cursorX less cursorY, while the combined rating in rows
                // 2 and 3 still ranks cursorX alone.
                int[][] nArrayArray = new int[][]{{player.getCollected(), hitRank(player.getHits())}, {cursorX, timeRank(cursorX - cursorY)}, {Rating.rank(hitRank(player.getHits()), timeRank(cursorX))}, Rating.bonus[level][Rating.rank(hitRank(player.getHits()), timeRank(cursorX))]};

                display.ui.showResults(nArrayArray);
                int n6 = 0;
                while (n6 < display.ui.results[3].length / 2) {
                    // Each pair in results row 3 adds its second value times 5, plus 220 per
                    // level, plus 200. For level 2 and a value of 10 that is 50 + 440 + 200 = 690
                    // points. An odd trailing element is skipped by the length / 2 bound.
                    GameCanvas.score += display.ui.results[3][n6 * 2 + 1] * 5 + level * 220 + 200;
                    ++n6;
                }
                GameCanvas.setScreen(10);
                return;
            }
            case 9: {
                dialog = null;
                bossFight = false;
                MenuScreen.open();
                GameCanvas.setScreen(11);
                return;
            }
            case 99: {
                GameCanvas.releaseSounds();
                Display2.shutdown();
                display.ui.showQuitMenu();
                return;
            }
            case 100: {
                Display2.setInputEnabled(false);
                // Selection is reset so the dialog always opens on its first option.
                display.ui.confirmDialog.selection = 0;
                display.ui.confirmDialog.setText("\u662f\u5426\u4e0a\u4f20\u6210\u7ee9?\n\u5f53\u524d\u79ef\u5206\uff1a" + GameCanvas.score + "\n\u9009\u62e9\u786e\u8ba4 \u63d0\u4ea4\u6210\u7ee9\n\u9009\u62e9\u8fd4\u56de \u7ee7\u7eed\u6e38\u620f");

                display.ui.confirmDialog.setSize(620, 320);
                display.ui.confirmDialog.style = 8;
                return;
            }
        }
    }

    /**
     * The result depends only on whether state is 7, whatever value is passed.
     */
    public static boolean isPauseState(int value) {
        if (state == 7) {
            return true;
        }
        return false;
    }

    /**
     * The switch is deferred to the next applyPendingState, and a second call before then
     * overwrites the first. Music stops at once and fullTransition is forced, so states entered
     * this way always take the full path.
     */
    public final void changeState(int newState) {
        GameCanvas.stopMusic();
        fullTransition = true;
        pendingState = newState;
    }

    public final void handleInput() {
        // An open popup blocks all other input. It closes, with keys reset, only once the message
        // box is showing and finished.
        if (GameCanvas.hasPopup) {
            if (MessageBox.isShowing() && MessageBox.isFinished()) {
                display.closePopup();
                display.resetKeys(0);
            }
            return;
        }
        switch (state) {
            case 1: {
                boolean popupHandled;
                if (GameCanvas.hasPopup) {
                    if (MessageBox.isShowing() && MessageBox.isFinished()) {
                        display.closePopup();
                        display.resetKeys(0);
                    }
                    popupHandled = true;
                } else {
                    popupHandled = false;
                }
                if (!popupHandled && !isInputLocked()) {
                    GameScreen screen = instance;
                    boolean keyConsumed;
                    // While a pause press is pending, every key is consumed and the calls are
                    // counted. The press sets the count to 0, and state 7 is queued on the second
                    // call after it.
                    if (screen.processed) {
                        // the pause key takes effect after two frames
                        screen.processedCount++;
                        if (screen.processedCount > 1) {
                            screen.processed = false;
                            screen.processedCount = 0;
                            screen.changeState(7);
                        }
                        keyConsumed = true;
                    } else {
                        keys:
                        switch (Display2.keyCode) {
                            // Key -7 queues state 99 only when the shop is enabled. It is not
                            // consumed, so the movement handling below still runs this frame.
                            case -7: {
                                if (GameCanvas.shopEnabled) {
                                    screen.changeState(99);
                                }
                                keyConsumed = false;
                                break;
                            }
                            case -6: {
                                if (!screen.processed) {
                                    screen.processed = true;
                                    screen.processedCount = 0;
                                }
                                keyConsumed = true;
                                break;
                            }
                            case -5: 
                            case 53: {
                                if (player.canInteract() && activeHandles != null) {
                                    // A touched handle of type 21 or 22 plays sound 17, consumes
                                    // the key and ends the loop, so later handles are not updated
                                    // this frame. Untouched handles and other types are updated,
                                    // and null slots are skipped.
                                    for (int index = 0; index < activeHandles.length; index++) {
                                        if (activeHandles[index] != null) {
                                            switch (activeHandles[index].type) {
                                                case 21: 
                                                case 22: {
                                                    if (activeHandles[index].touches(player)) {
                                                        GameCanvas.playSound(17);
                                                        keyConsumed = true;
                                                        break keys;
                                                    }
                                                    break;
                                                }
                                            }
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
                        // Each digit key code is checked together with a negative code: 50 with
                        // -1, 56 with -2, 52 with -3, 54 with -4, 53 with -5. 48, 49 and 51 are
                        // the 0, 1 and 3 keys.
                        switch (player.getState()) {
                            case 1: {
                                GameScreen walker = instance;
                                // In player state 1 the 56/-2 pair is checked before every other
                                // key and sets action 8.
                                if (!display.isKeyPressed(-2) && !display.isKeyPressed(56)) {
                                    if (!display.isKeyPressed(-5) && !display.isKeyPressed(53)) {
                                        if (display.isKeyPressed(48)) {
                                            if (player.hasWaterBalls()) {
                                                player.setAction(player.direction);
                                            } else {
                                                if (player.isThrowing()) {
                                                    break;
                                                }
                                                if (GameCanvas.shopEnabled) {
                                                    MenuScreen.openShop(8);
                                                    break;
                                                }
                                                MessageBox.show("\u6c34\u7403\u7528\u5b8c\u4e86", -1);
                                            }
                                        } else if (!display.isKeyPressed(-1) && !display.isKeyPressed(50) && !display.isKeyPressed(49) && !display.isKeyPressed(51)) {
                                            // Walk 1 is taken when the 54/-4 pair is up, and walk
                                            // 2 when only that pair is down. With both pairs held,
                                            // state 1 changes nothing.
                                            if (display.isKeyPressed(-4) || display.isKeyPressed(54) || display.isKeyPressed(-3) || display.isKeyPressed(52)) {
                                                if (!display.isKeyPressed(-4) && !display.isKeyPressed(54)) {
                                                    walker.walk(1);
                                                } else if (!display.isKeyPressed(-3) && !display.isKeyPressed(52)) {
                                                    walker.walk(2);
                                                    break;
                                                }
                                            }
                                        } else {
                                            // A jump sets action 3 with vertical velocity -24.
                                            // With 51 held, the last key code picks the direction:
                                            // 51 walks 2, 49 walks 1, 50 or -1 walks nowhere, and
                                            // anything else keeps the current facing. With only 49
                                            // held it walks 1 unless the last key was 50 or -1.
                                            player.setAction(3);
                                            player.setVelocityY(-24);
                                            if (!display.isKeyPressed(51)) {
                                                if (display.isKeyPressed(49) && Display2.keyCode != -1 && Display2.keyCode != 50) {
                                                    walker.walk(1);
                                                }
                                                break;
                                            }
                                            if (display.isKeyPressed(49)) {
                                                if (Display2.keyCode == 51) {
                                                    walker.walk(2);
                                                } else if (Display2.keyCode == 49) {
                                                    walker.walk(1);
                                                } else {
                                                    if (Display2.keyCode == -1 || Display2.keyCode == 50) {
                                                        break;
                                                    }
                                                    walker.walk(player.getFacing());
                                                }
                                            } else {
                                                if (Display2.keyCode == -1 || Display2.keyCode == 50) {
                                                    break;
                                                }
                                                walker.walk(2);
                                            }
                                        }
                                    } else if (player.canShoot()) {
                                        player.setAction(player.direction);
                                    } else {
                                        // When canShoot is false and no shot is in progress, the
                                        // shop opens at 7 if it is enabled, otherwise a message is
                                        // shown. The water-ball key does the same with shop 8 and
                                        // isThrowing.
                                        if (player.shooting) {
                                            break;
                                        }
                                        if (GameCanvas.shopEnabled) {
                                            MenuScreen.openShop(7);
                                            break;
                                        }
                                        MessageBox.show("\u672a\u83b7\u5f97\u5f39\u5f13", -1);
                                    }
                                    return;
                                }
                                player.setAction(8);
                                break;
                            }
                            case 2: {
                                GameScreen walker = instance;
                                if (!display.isKeyPressed(-5) && !display.isKeyPressed(53)) {
                                    if (display.isKeyPressed(48)) {
                                        if (player.hasWaterBalls()) {
                                            player.setAction(player.direction);
                                        } else {
                                            if (player.isThrowing()) {
                                                break;
                                            }
                                            if (GameCanvas.shopEnabled) {
                                                MenuScreen.openShop(8);
                                                break;
                                            }
                                            MessageBox.show("\u6c34\u7403\u7528\u5b8c\u4e86", -1);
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
                                            player.setAction(1);
                                            break;
                                        }
                                        // In state 2, releasing every movement key, or holding
                                        // both walk pairs, sets action 1.
                                        player.setAction(1);
                                    } else {
                                        player.setAction(3);
                                        player.setVelocityY(-24);
                                        if (!display.isKeyPressed(51)) {
                                            if (display.isKeyPressed(49) && Display2.keyCode != -1 && Display2.keyCode != 50) {
                                                walker.walk(1);
                                            }
                                            break;
                                        }
                                        if (display.isKeyPressed(49)) {
                                            if (Display2.keyCode == 51) {
                                                walker.walk(2);
                                            } else if (Display2.keyCode == 49) {
                                                walker.walk(1);
                                            } else {
                                                if (Display2.keyCode == -1 || Display2.keyCode == 50) {
                                                    break;
                                                }
                                                walker.walk(player.getFacing());
                                            }
                                        } else {
                                            if (Display2.keyCode == -1 || Display2.keyCode == 50) {
                                                break;
                                            }
                                            walker.walk(2);
                                        }
                                    }
                                } else if (player.canShoot()) {
                                    player.setAction(player.direction);
                                } else {
                                    if (player.shooting) {
                                        break;
                                    }
                                    if (GameCanvas.shopEnabled) {
                                        MenuScreen.openShop(7);
                                        break;
                                    }
                                    MessageBox.show("\u672a\u83b7\u5f97\u5f39\u5f13", -1);
                                }
                                return;
                            }
                            case 3: {
                                GameScreen walker = instance;
                                if (!display.isKeyPressed(-5) && !display.isKeyPressed(53)) {
                                    if (display.isKeyPressed(48)) {
                                        if (player.hasWaterBalls()) {
                                            player.setAction(PlayerState.toJumpAction(player.direction));
                                        } else {
                                            if (player.isThrowing()) {
                                                break;
                                            }
                                            if (GameCanvas.shopEnabled) {
                                                MenuScreen.openShop(8);
                                                break;
                                            }
                                            MessageBox.show("\u6c34\u7403\u7528\u5b8c\u4e86", -1);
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
                                        // 49 or 51 and landing is false. A falling player
                                        // (velocity above 0) gets -16 and effect 3 at its
                                        // position, and a rising one is set to 0.
                                        if (player.getVelocityY() >= -15
                                                && (Display2.keyCode == -1 || Display2.keyCode == 50 || Display2.keyCode == 49 || Display2.keyCode == 51)
                                                && !player.landing) {
                                            if (player.getVelocityY() > 0) {
                                                player.setVelocityY(-16);
                                                player.addEffect(3, player.getX(), player.getY());
                                            } else {
                                                player.setVelocityY(0);
                                            }
                                            player.setAction(4);
                                            if (Display2.keyCode == 51) {
                                                walker.walk(2);
                                            } else if (Display2.keyCode == 49) {
                                                walker.walk(1);
                                            }
                                        }
                                    }
                                } else if (player.canShoot()) {
                                    player.setAction(PlayerState.toJumpAction(player.direction));
                                } else {
                                    if (player.shooting) {
                                        break;
                                    }
                                    if (GameCanvas.shopEnabled) {
                                        MenuScreen.openShop(7);
                                        break;
                                    }
                                    MessageBox.show("\u672a\u83b7\u5f97\u5f39\u5f13", -1);
                                }
                                return;
                            }
                            case 4: {
                                GameScreen walker = instance;
                                if (!display.isKeyPressed(-5) && !display.isKeyPressed(53)) {
                                    if (display.isKeyPressed(48)) {
                                        if (player.hasWaterBalls()) {
                                            player.setAction(PlayerState.toJumpAction(player.direction));
                                            break;
                                        }
                                        if (!player.isThrowing()) {
                                            if (!GameCanvas.shopEnabled) {
                                                MessageBox.show("\u6c34\u7403\u7528\u5b8c\u4e86", -1);
                                                break;
                                            }
                                            MenuScreen.openShop(8);
                                        }
                                        return;
                                    }
                                    // Player state 4 accepts only fire, water balls and horizontal
                                    // walking. With no walk key held nothing changes.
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
                                if (player.canShoot()) {
                                    player.setAction(PlayerState.toJumpAction(player.direction));
                                    break;
                                }
                                if (!player.shooting) {
                                    if (!GameCanvas.shopEnabled) {
                                        MessageBox.show("\u672a\u83b7\u5f97\u5f39\u5f13", -1);
                                        break;
                                    }
                                    MenuScreen.openShop(7);
                                }
                                return;
                            }
                            case 7: {
                                // Player state 7 accepts only horizontal walking.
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
                                // In player state 8, once the 56/-2 pair is released and the
                                // animation is at frame 6 or below, the frame is set to 4 on each
                                // call.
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
}
