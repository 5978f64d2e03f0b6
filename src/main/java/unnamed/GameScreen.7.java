package unnamed;

import java.util.Calendar;

public final class GameScreen
{

    public static int mode;
    private static int lastIndex = -1;
    public static GameScreen2 display;
    public static GameScreen instance;
    private static int frameTick = 0;
    private static int stepTick = 0;
    private static int[][] startPoints;
    private static int spawnIndex;
    private boolean enabled;
    private int menuIndex;
    private int menuOffset;
    private int menuCount;
    private int scrollX;
    private int scrollY;
    private static int progress;
    public static boolean paused;
    private static int panStep;
    private static int panTargetX;
    private static int panTargetY;
    private static int panX;
    private static int panY;
    private static int viewX;
    private static int viewY;
    /**
     * This and the next two rectangles are stored as left, top, right, bottom.
     */
    private static int[] viewRect;
    private static int[] outerRect;
    private static int[] cullRect;
    private static Actor2 selectedActor;
    private static int cameraState;
    private static int previousCameraState;
    private static int[] counters;
    public static boolean storyFlag;
    public static boolean dialogOpen;
    public static Enemy enemy;
    public static Viewport camera;
    public Controller controller;
    public static boolean endingReached;
    public static int level;
    public static int frameIndex;
    public static Hero player;
    private static Actor3[] eventActors;
    public static Actor3[] spriteBuffer;
    public static SpriteList entities;
    private byte[] slotFlags;
    private int selectedIndex = -1;
    private byte[] flags;
    /**
     * This holds the ten most recent indices, oldest first.
     */
    private int[] history = new int[10];
    private int idleCount;
    private static int markerX;
    private static int markerY;
    private static int levelPhase;
    private static int levelRound;
    private static int levelLimit;
    private static Track track;
    private static int trackTimer;
    private static int saveCount;
    public boolean isInEditor = false;

    // Keeps the player inside the horizontal bounds and pushes it out of blocking tiles.
    private static void keepInView(boolean flag)
    {
        // X is treated as the horizontal centre. The map-bound clamps come last, so they win over
        // the viewport limits when the two disagree.
        if(player.getX() - (player.width >> 1) < Viewport.getMinX()) {
            player.setX(Viewport.getMinX() + (player.width >> 1));
        }
        if(player.getX() + (player.width >> 1) > Viewport.getMaxX()) {
            player.setX(Viewport.getMaxX() - (player.width >> 1));
        }
        if(player.getX() - (player.width >> 1) < 0) {
            player.setX(player.width >> 1);
        }
        if(player.getX() + (player.width >> 1) > camera.getMapWidth()) {
            player.setX(camera.getMapWidth() - (player.width >> 1));
        }
        // The player's Y is its bottom edge. The scan covers every tile row from the feet up to
        // the head.
        int bottomRow = player.getY() / camera.getTileHeight();
        int topRow = (player.getY() - player.height) / camera.getTileHeight();
        int column;
        switch(player.getDirection()) {

        case 1: // '\001'
            if(player.isFacing(1)) {
                column = (player.getX() - player.margin) / camera.getTileWidth();
            } else {
                column = (player.getX() + player.margin - player.width) / camera.getTileWidth();
            }
            for(int i = bottomRow; i >= topRow; i--) {
                // A tile of 99 always blocks. The player is pushed one pixel clear of that column,
                // and the scan stops.
                if(tileAt(i, column) == 99) {
                    if(player.isFacing(2)) {
                        // The player is moved to just right of the blocking column. The margin is
                        // applied differently for each facing, because X is not the sprite's
                        // centre for both.
                        player.setX((column + 1) * camera.getTileWidth() + player.margin + 1);
                    } else {
                        player.setX((column + 1) * camera.getTileWidth() + player.width - player.margin + 1);
                    }
                    return;
                }
                // A tile of 2 blocks only when the feet are lower than stepHeight above the bottom
                // of that row, so a higher player passes over it. The scan goes on after the push.
                if(tileAt(i, column) == 2 && player.getY() > (i + 1) * camera.getTileHeight() - camera.getStepHeight()) {
                    if(player.isFacing(2)) {
                        player.setX((column + 1) * camera.getTileWidth() + player.margin + 1);
                    } else {
                        player.setX((column + 1) * camera.getTileWidth() + player.width - player.margin + 1);
                    }
                }
            }

            break;

        case 2: // '\002'
            if(player.isFacing(1)) {
                column = (player.getX() - player.margin + player.width) / camera.getTileWidth();
            } else {
                column = (player.getX() + player.margin) / camera.getTileWidth();
            }
            for(int j = bottomRow; j >= topRow; j--) {
                if(tileAt(j, column) == 99) {
                    if(player.isFacing(2)) {
                        // The player is moved to just left of the blocking column.
                        player.setX(column * camera.getTileWidth() - player.width + player.margin - 1);
                    } else {
                        player.setX(column * camera.getTileWidth() - player.margin - 1);
                    }
                    return;
                }
                if(tileAt(j, column) == 2 && player.getY() > (j + 1) * camera.getTileHeight() - camera.getStepHeight()) {
                    if(player.isFacing(2)) {
                        player.setX(column * camera.getTileWidth() - player.width + player.margin - 1);
                    } else {
                        player.setX(column * camera.getTileWidth() - player.margin - 1);
                    }
                }
            }

            break;
        }
    }

    private void centerOnActor()
    {
        if(selectedActor != null) {
            computeViewRects(selectedActor.getX(), selectedActor.getY());
        }
    }

    private static void setState(int i)
    {
        // Only one earlier state is kept, so two changes in a row lose the first one.
        previousCameraState = cameraState;
        cameraState = i;
    }

    private void selectActor(Actor2 actor2, boolean flag)
    {
        // A null actor clears the selection but leaves the camera state as it was.
        selectedActor = actor2;
        if(selectedActor != null) {
            // State 3 only centres on the actor. State 1 also drives camera.tick each update.
            setState(flag ? 3 : 1);
        }
    }

    // Clamps the view centre to the map and rebuilds the view, outer and culling rectangles.
    private static void computeViewRects(int i, int j)
    {
        // Keeps the 640x360 view inside the map. For a map 1000 wide and i = 900, i becomes 680
        // and the view spans x 360 to 1000.
        if(j < 180) {
            j = 180;
        } else
        if(j > camera.getMapHeight() - 180) {
            j = camera.getMapHeight() - 180;
        }
        if(i < 320) {
            i = 320;
        } else
        if(i > camera.getMapWidth() - 320) {
            i = camera.getMapWidth() - 320;
        }
        // These run after the edge clamps and override them. For a map 300 wide, i is first raised
        // to 320 and then set to 150, so viewX becomes -170. Heights are tested against 320 as
        // well.
        if(camera.getMapWidth() <= 320) {
            i = camera.getMapWidth() >> 1;
        }
        if(camera.getMapHeight() <= 320) {
            j = camera.getMapHeight() >> 1;
        }
        viewX = i - 320;
        viewY = j - 180;
        viewRect[0] = i - 320;
        viewRect[1] = j - 180;
        viewRect[2] = i + 320;
        viewRect[3] = j + 180;
        // The outer rectangle is twice the view's size in each direction around the same centre.
        outerRect[0] = i - 640;
        outerRect[1] = j - 360;
        outerRect[2] = i + 640;
        outerRect[3] = j + 360;
        // The culling rectangle is the view widened by two tiles on every side.
        cullRect[0] = viewRect[0] - (camera.getTileWidth() << 1);
        cullRect[1] = viewRect[1] - (camera.getTileHeight() << 1);
        cullRect[2] = viewRect[2] + (camera.getTileWidth() << 1);
        cullRect[3] = viewRect[3] + (camera.getTileHeight() << 1);
    }

    private void updateState(Actor2 actor2)
    {
        switch(cameraState) {

        default:
            return;

        case 2: // '\002'
            // Pans towards the target, choosing the closest of eight neighbouring steps each time.
            int distances[] = new int[8];
            // The body runs five times per call, so the pan can move up to five steps of panStep
            // each frame.
            for(int step = 4; step > -1; step--) {
                // Distances are Manhattan, so a diagonal step wins while both axes are far off.
                // From (0,0) to (100,40) with step 10, diagonal index 6 gives 90 + 30 = 120,
                // against 130 for a single-axis step.
                distances[0] = Math.abs(panTargetX - (panX - panStep)) + Math.abs(panTargetY - panY);
                distances[1] = Math.abs(panTargetX - (panX + panStep)) + Math.abs(panTargetY - panY);
                distances[2] = Math.abs(panTargetX - panX) + Math.abs(panTargetY - (panY - panStep));
                distances[3] = Math.abs(panTargetX - panX) + Math.abs(panTargetY - (panY + panStep));
                distances[4] = Math.abs(panTargetX - (panX - panStep)) + Math.abs(panTargetY - (panY - panStep));
                distances[5] = Math.abs(panTargetX - (panX - panStep)) + Math.abs(panTargetY - (panY + panStep));
                distances[6] = Math.abs(panTargetX - (panX + panStep)) + Math.abs(panTargetY - (panY + panStep));
                distances[7] = Math.abs(panTargetX - (panX + panStep)) + Math.abs(panTargetY - (panY - panStep));
                int best = 0;
                // Ties keep index 0 when it is among the smallest distances; otherwise the highest
                // tied index wins, because the scan runs downward and only replaces on a strictly
                // smaller value.
                for(int k = distances.length - 1; k >= 0; k--) {
                    if(distances[k] < distances[best]) {
                        best = k;
                    }
                }

                switch(best) {
                case 0: // '\0'
                    panX -= panStep;
                    break;

                case 1: // '\001'
                    panX += panStep;
                    break;

                case 2: // '\002'
                    panY -= panStep;
                    break;

                case 3: // '\003'
                    panY += panStep;
                    break;

                case 4: // '\004'
                    panX -= panStep;
                    panY -= panStep;
                    break;

                case 5: // '\005'
                    panX -= panStep;
                    panY += panStep;
                    break;

                case 6: // '\006'
                    panX += panStep;
                    panY += panStep;
                    break;

                case 7: // '\007'
                    panX += panStep;
                    panY -= panStep;
                    break;

                default:
                    break;
                }
            }

            computeViewRects(panX, panY);
            camera.setScroll(viewX - Viewport.getOffsetX(), viewY - Viewport.getOffsetY());
            // The pan ends once both axes are within one step of the target. The camera then
            // returns to the state it had before the pan, and control is handed back.
            if(Math.abs(panX - panTargetX) < panStep && Math.abs(panY - panTargetY) < panStep) {
                setState(previousCameraState);
                display.resumeControl();
                display.setMode(0);
            }
            break;

        case 3: // '\003'
            centerOnActor();
            break;

        case 1: // '\001'
            centerOnActor();
            // Only this state skips the setScroll after the switch.
            camera.tick(actor2.getX(), actor2.getY(), true, true, actor2.isFacing(2));
            return;
        }
        camera.setScroll(viewX - Viewport.getOffsetX(), viewY - Viewport.getOffsetY());
    }

    private static void activateActor(Actor2 actor2)
    {
        actor2.setFrame(0);
        actor2.setActive(true);
        actor2.refresh();
    }

    private static void deactivateActor(Actor2 actor2)
    {
        actor2.setEnabled(false);
        actor2.refresh();
    }

    private static boolean isGameplayState(int i)
    {
        switch(i) {
        case 31: // '\037'
        case 32: // ' '
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
            return true;
        }
        return false;
    }

    private static boolean isActionState(int i)
    {
        switch(i) {
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        // Every action state is also a gameplay state.
        case 11: // '\013'
            return true;
        }
        return false;
    }

    private static boolean isOverlayState(int i)
    {
        switch(i) {
        case 31: // '\037'
        case 32: // ' '
        // 33 is an overlay state but not a gameplay state.
        case 33: // '!'
            return true;
        }
        return false;
    }

    public static int tileAtOffset(Actor2 actor2, int i, int j)
    {
        int k = (actor2.getX() + i) / camera.getTileWidth();
        int l = (actor2.getY() + j) / camera.getTileHeight();
        // Out-of-map offsets read the nearest edge tile instead of leaving the grid.
        if(k < 0) {
            k = 0;
        }
        if(k >= camera.getColumns()) {
            k = camera.getColumns() - 1;
        }
        if(l < 0) {
            l = 0;
        }
        if(l >= camera.getRows()) {
            l = camera.getRows() - 1;
        }
        return camera.getTile(l, k);
    }

    private static int tileAt(int i, int j)
    {
        // Arguments are row then column, and nothing is clamped here.
        return camera.getTile(i, j);
    }

    public final void markIdle()
    {
        idleCount++;
    }

    public final void pushHistory(int idx)
    {
        // After a long idle the whole history is cleared instead of shifted.
        if(idleCount > 5) {
            // After more than five idle marks, all older entries are replaced by the same fill
            // value instead of being shifted.
            for(int i = 0; i < history.length; i++) {
                history[i] = 0xfffffff;
            }

        } else {
            for(int j = 0; j < history.length - 1; j++) {
                history[j] = history[j + 1];
            }

        }
        // The newest entry is always last. idleCount resets on every push.
        history[history.length - 1] = idx;
        idleCount = 0;
    }

    public static boolean handleKeyAction(int dialogId, int choice)
    {
        switch(dialogId) {
        case 16: // '\020'
            switch(level) {
            case 9: // '\t'
                switch(choice) {
                case 2: // '\002'
                    display.showDialog(24, true);
                    return true;

                case 3: // '\003'
                    display.showDialog(25, true);
                    return true;

                case 4: // '\004'
                    instance.advanceFrame();
                    return true;
                }
                break;
            }
            break;

        case 18: // '\022'
            switch(level) {
            case 8: // '\b'
                switch(choice) {
                case 1: // '\001'
                    dialogOpen = false;
                    setBusy(true);
                    if(eventActors != null) {
                        for(int i = 0; i < eventActors.length; i++) {
                            if(eventActors[i] != null && eventActors[i].hasFlag(1)) {
                                int tag;
                                // Only actors whose tag is -1000 or below and encodes this dialog
                                // fire. For example, tag -18500 gives 18500 / 1000 = 18.
                                // startTrack runs once per matching actor, recreating the track
                                // each time.
                                if((tag = eventActors[i].tag) <= -1000 && Math.abs(tag) / 1000 == dialogId) {
                                    startTrack();
                                    eventActors[i].setTriggered(true);
                                }
                            }
                        }

                    }
                    GameScreen2.changeState(7);
                    return true;

                case 2: // '\002'
                    display.showDialog(21, true);
                    return true;

                case 3: // '\003'
                    display.showDialog(22, true);
                    return true;
                }
                break;

            case 12: // '\f'
                switch(choice) {
                case 2: // '\002'
                    display.showDialog(33, true);
                    return true;

                case 3: // '\003'
                    display.showDialog(34, true);
                    return true;

                case 4: // '\004'
                    dialogOpen = false;
                    GameScreen.spawnUnit(21, 2120, 320);
                    startTrack();
                    setBusy(true);
                    GameScreen2.changeState(4);
                    return true;
                }
                break;
            }
            break;

        case 19: // '\023'
            switch(level) {
            case 12: // '\f'
                switch(choice) {
                case 2: // '\002'
                    display.showDialog(36, true);
                    return true;

                case 3: // '\003'
                    display.showDialog(37, true);
                    return true;

                case 4: // '\004'
                    dialogOpen = false;
                    endingReached = true;
                    GameScreen2.menu.changeState(8);
                    return true;

                default:
                    // In level 12 every choice for dialog 19 counts as handled.
                    return true;
                }
            }
            break;

        case 17: // '\021'
            switch(choice) {
            case 1: // '\001'
                switch(level) {
                case 2: // '\002'
                    display.showDialog(7, true);
                    dialogOpen = false;
                    return true;

                case 5: // '\005'
                    display.showDialog(14, true);
                    return true;

                case 10: // '\n'
                    display.showDialog(29, true);
                    return true;
                }
                break;

            case 3: // '\003'
                switch(level) {
                case 5: // '\005'
                    display.showDialog(15, true);
                    dialogOpen = false;
                    return true;

                case 10: // '\n'
                    display.showDialog(30, true);
                    setBusy(true);
                    dialogOpen = false;
                    GameScreen2.changeState(8);
                    return true;
                }
                break;

            case 0: // '\0'
                switch(level) {
                case 2: // '\002'
                    display.showDialog(6, true);
                    return true;

                case 5: // '\005'
                    display.showDialog(13, true);
                    return true;

                case 10: // '\n'
                    display.showDialog(28, true);
                    return true;
                }
                break;

            case 4: // '\004'
                switch(level) {
                case 5: // '\005'
                    Viewport.setMapSize(0, camera.getMapWidth());
                    dialogOpen = false;
                    GameScreen2.changeState(6);
                    startTrack();
                    setBusy(true);
                    instance.showSavedNotice();
                    return true;
                }
                break;
            }
            break;

        case 14: // '\016'
            switch(choice) {
            case 4: // '\004'
                instance.advanceFrame();
                return true;

            case 3: // '\003'
                display.showDialog(18, true);
                return true;

            case 2: // '\002'
                display.showDialog(17, true);
                return true;
            }
            break;

        case 15: // '\017'
            switch(choice) {
            case 4: // '\004'
                instance.advanceFrame();
                return true;

            case 3: // '\003'
                display.showDialog(10, true);
                return true;

            case 2: // '\002'
                display.showDialog(9, true);
                return true;
            }
            break;
        }
        // Returns false when the dialog, level and choice combination has no action, leaving the
        // input to the caller.
        return false;
    }

    public final void onResume()
    {
    }

    public static void resetLevelFlags(int i)
    {
        levelPhase = 1;
        levelLimit = 4;
        levelRound = 1;
    }

    public static Hero getPlayer()
    {
        return player;
    }

    public static int[] readSaveTime(int slot)
    {
        int[] time = new int[7];
        // The keys and their order must match the timestamp block in saveGame: year, month, day,
        // hour, minute, second, weekday.
        time[0] = GameCanvas2.readInt(7220, slot);
        time[1] = GameCanvas2.readInt(7476, slot);
        time[2] = GameCanvas2.readInt(7732, slot);
        time[3] = GameCanvas2.readInt(7988, slot);
        time[4] = GameCanvas2.readInt(8244, slot);
        time[5] = GameCanvas2.readInt(8500, slot);
        time[6] = GameCanvas2.readInt(8756, slot);
        return time;
    }

    public static int getLevel(int slot)
    {
        // This reads the same key that saveGame writes the level to.
        return GameCanvas2.readInt(6708, slot);
    }

    public final void loadFlags()
    {
        for(int i = 0; i < 3; i++) {
            // Entries 0 to 2 of key 113 are the per-slot used flags. Entry 3 belongs to
            // writeExtraFlag and is not read here.
            flags[i] = (byte)GameCanvas2.readInt(113, i);
        }
    }

    public static void writeExtraFlag(int value)
    {
        GameCanvas2.writeInt(value, 113, 3);
    }

    private boolean hasSlotFlag(int i)
    {
        // A missing array or an index outside 1 to 20 counts as set.
        if(slotFlags == null) {
            return true;
        }
        if(i >= 1 && i <= 20) {
            return slotFlags[i] > 0;
        }
        return true;
    }

    private void setSlotFlag(int i, int value)
    {
        if(slotFlags == null) {
            return;
        }
        if(i >= 1 && i <= 20) {
            slotFlags[i] = (byte)value;
        }
    }

    public final byte[] getFlags()
    {
        return flags;
    }

    public final boolean allFlagsClear()
    {
        for(int i = 0; i < 3; i++) {
            // Returns true only when none of the three save slots has been used.
            if(flags[i] > 0) {
                return false;
            }
        }
        return true;
    }

    public final void resetGame()
    {
        GameScreen2.resetAll();
        isInEditor = false;
        selectedIndex = -1;
        storyFlag = false;
        trackTimer = 0;
        level = 0;
        slotFlags = null;
        // A fresh player and slot-flag array are made on every reset.
        slotFlags = new byte[20];
        player = null;
        player = new Hero();
        enemy = null;
    }

    public final void saveGame(int slot)
    {
        // A slot is marked as used the first time it is saved. Only slots 0 to 2 have a flag.
        if (slot < 3 && flags[slot] == 0) {
            flags[slot] = 1;
        }
        
        for (int i = 0; i < 1 && slot <= 2; i++) {
            GameCanvas2.writeInt(flags[slot], 113, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(storyFlag ? 1 : 0, 1201, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(progress, 3828, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.getX(), 4084, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.getY(), 4340, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(markerX, 4596, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(markerY, 4852, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.getGold(), 5108, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.points, 5364, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.getMaxUnits(), 5620, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.getUnits(), 5876, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.bonus, 6132, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.streak, 6388, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(player.unlocked ? 1 : 0, 6641, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(level, 6708, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            GameCanvas2.writeInt(frameIndex, 6964, slot + 0);
        }

        for (int i = 0; i < 20; i++) {
            int index = i;
            // Per-slot arrays are interleaved, so entry i of a slot is stored at index 4*i + slot.
            // Entry 0 is always written as -1.
            GameCanvas2.writeInt(slotFlags == null ? -1 : index >= 1 && index <= 20 ? (int) slotFlags[index] : -1, 9009, (i << 2) + slot);
        }

        for (int i = 0; i < 40; i++) {
            // All 40 counters are saved. Counter 3 of slot 1 lands at index 13.
            GameCanvas2.writeInt(counters[i], 1265, (i << 2) + slot);
        }

        // Save timestamp: year, month, day, hour, minute, second, weekday.
        int[] result = new int[7];
        Calendar calendar = Calendar.getInstance();
        // These are the Calendar fields YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE, SECOND and
        // DAY_OF_WEEK. MONTH counts from 0, so 1 is added.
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

        GameScreen2.onSaved();
        // The commit comes after every write of the slot.
        GameCanvas2.commit();
    }

    public final void loadGame(int slot)
    {
        // Every key read here must match the one saveGame writes for the same field. The used-slot
        // flags are read separately, by loadFlags.
        GameScreen2.onLoad();
        for (int i = 0; i < 1; i++) {
            storyFlag = GameCanvas2.readInt(1201, slot + 0) == 1;
        }

        for (int i = 0; i < 1; i++) {
            progress = GameCanvas2.readInt(3828, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            player.setX(GameCanvas2.readInt(4084, slot + 0));
        }

        for (int i = 0; i < 1; i++) {
            player.setY(GameCanvas2.readInt(4340, slot + 0));
        }

        for (int i = 0; i < 1; i++) {
            markerX = GameCanvas2.readInt(4596, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            markerY = GameCanvas2.readInt(4852, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            player.setGold(GameCanvas2.readInt(5108, slot + 0));
        }

        for (int i = 0; i < 1; i++) {
            int value = GameCanvas2.readInt(5364, slot + 0);
            player.points = value;
        }

        for (int i = 0; i < 1; i++) {
            player.setMaxUnits(GameCanvas2.readInt(5620, slot + 0));
        }

        for (int i = 0; i < 1; i++) {
            player.setUnits(GameCanvas2.readInt(5876, slot + 0));
        }

        for (int i = 0; i < 1; i++) {
            int value = GameCanvas2.readInt(6132, slot + 0);
            player.bonus = value;
        }

        for (int i = 0; i < 1; i++) {
            int value = GameCanvas2.readInt(6388, slot + 0);
            player.streak = value;
        }

        for (int i = 0; i < 1; i++) {
            // When unlockAll is set, the saved value is ignored.
            boolean value = GameScreen2.unlockAll ? true : GameCanvas2.readInt(6641, slot + 0) == 1;
            player.setUnlocked(value);
        }

        for (int i = 0; i < 1; i++) {
            level = GameCanvas2.readInt(6708, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            frameIndex = GameCanvas2.readInt(6964, slot + 0);
        }

        for (int i = 0; i < 1; i++) {
            level = GameCanvas2.readInt(6708, slot + 0);
        }

        for (int i = 0; i < 20; i++) {
            int value = GameCanvas2.readInt(9009, (i << 2) + slot);
            // setSlotFlag ignores entry 0 and does nothing while slotFlags is null. Slot flags are
            // therefore restored only after resetGame has allocated the array.
            setSlotFlag(i, value);
        }

        for (int i = 0; i < 40; i++) {
            // counters must already hold at least 40 entries.
            counters[i] = GameCanvas2.readInt(1265, (i << 2) + slot);
        }
    }

    private static void startTrack()
    {
        // Each call restarts the timer and replaces any running track.
        trackTimer = 45;
        track = new Track(true);
        track.setLength(60);
        track.setFrame(69, 5);
    }

    public static boolean canContinue()
    {
        return isLoaded() && saveCount > 0;
    }

    public final void startNewGame()
    {
        GameScreen2.loadResources(6);
        spawnIndex = 1;
        stepTick = 0;
        frameTick = 0;
        // The start is the tile of the first start point, with its second value added to Y.
        positionAt(Controller.tileX(startPoints[0][0]), Controller.tileY(startPoints[0][0]) + startPoints[0][1], -1);
    }

}
