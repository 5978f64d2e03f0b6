package unnamed;

/**
 * Most state is static. update() reaches it through instance in many places, so the object being
 * updated is expected to be the one stored in instance.
 */
public final class GameScreen {
    public static int stage;
    private static int cursorX = -1;
    private static int cursorY = -1;
    public static GameCanvas display;
    public static GameScreen instance;
    private static int auxCounter = 0;
    private static int auxTimer = 0;
    private static int[][] spawnPoints;
    private byte transitionType;
    private boolean flagged;
    private boolean holding;
    private int anchorX;
    private int anchorY;
    private int anchorZ;
    private int tweenValue;
    private int tweenStep;
    private int tweenFrames;
    private static int playTime;
    private static int auxTime;
    public static boolean resetProgress;
    private static int auxIndex;
    private static int focusX;
    private static int focusY;
    private static int[] collectedItems;
    public static boolean auxEnabled;
    public static boolean fixedScene;
    public static Viewport viewport;
    public LevelData levelData;
    public static boolean auxSwitch;
    public static int levelIndex;
    public static int sceneIndex;
    private static int[] scenesPerLevel;
    private int auxCount;
    public static Player player;
    private static TileMap2[] triggers;
    public static TileMap2[] mapObjects;
    public static ActorList actors;
    private static ActorList pickups;
    private static Scenery[] sceneries;
    private Trap[] traps;
    private static ActorList enemies;
    private Particle[] particles;
    private static Entity[] companions;
    private Marker[] markers;
    private int pageIndex;
    private int pageCount;
    private int loadProgress;
    private byte[] buffer;
    private int spawnCount = 0;
    /**
     * Frames before the first missile on levels 10 to 12. The countdown runs only outside demo
     * mode and when the scene is not fixed.
     */
    private int spawnDelay = Util.randomInt(300, 600);
    private int safeX;
    private int safeY;
    private static int checkpointX;
    private static int checkpointY;
    private static int walkTargetX;
    private static boolean autoWalk;
    private static int startInvulnerability;
    public boolean atDoor = false;

    /**
     * Runs one frame of the current stage. Stage 1 is play, stage 3 is a timed load or transition,
     * and stage 5 scrolls and tweens. Stages 2, 7 and 8 do nothing here.
     */
    public final void update() {
        switch (stage) {
            case 1:
                {
                    // The whole play simulation stands still while a popup is showing, pending or
                    // blocking, during a cutscene, or while suspended. Nothing below runs on those
                    // frames.
                    if (!Popup.isShowing() && !Popup.isPending() && !Popup.isBlocking() && !Cutscene.active && !isSuspended()) {
                        if (!GameCanvas.demoMode) {
                            // playTime counts only unpaused frames outside demo mode.
                            playTime++;
                        }
                        // missiles come in from alternating sides on these levels
                        switch (levelIndex) {
                            case 10:
                            case 11:
                            case 12:
                                if (!GameCanvas.demoMode && !fixedScene) {
                                    if (this.spawnDelay > 0) {
                                        this.spawnDelay--;
                                        // This break leaves only the levelIndex switch. The rest
                                        // of the frame (doors, enemies, pickups and so on) still
                                        // runs while the countdown is pending.
                                        break;
                                    }
                                    // After each missile the delay is set between 150 and 300
                                    // frames. Before the first one it is between 300 and 600.
                                    this.spawnDelay = Util.randomInt(150, 300);
                                    Missile missile = new Missile();
                                    missile.setPower(10);
                                    // The spawn count's parity sets the side. Even counts get
                                    // direction 2 and positive speed. Odd counts get direction 1
                                    // and negative speed.
                                    missile.setDirection(this.spawnCount % 2 == 0 ? 2 : 1);
                                    missile.setVelocityX(this.spawnCount % 2 == 0 ? missile.getSpeed() : -missile.getSpeed());
                                    missile.setFlying(true);
                                    // A missile facing 1 starts spawnMargin beyond the right edge
                                    // of the view, and any other starts the same distance beyond
                                    // the left edge, so each one enters from outside. Its y is 120
                                    // below the view top.
                                    missile.setPosition(missile.isFacing(1)
                                            ? Viewport.getCameraX() - Viewport.getViewX() + Viewport.getViewWidth() + missile.spawnMargin
                                            : Viewport.getCameraX() - Viewport.getViewX() - missile.spawnMargin,
                                            Viewport.getViewTop() + 120);
                                    this.spawnCount++;
                                    missile.setFloor(TileMap2.getFloor());
                                    missile.setAction(2);
                                    missile.setActive(true);
                                    addEntity(missile);
                                }
                                break;
                            default:
                                break;
                        }

                        // doors: remember the checkpoint and react to the fire keys
                        GameScreen current = instance;
                        if (triggers == null) {
                            current.atDoor = false;
                        } else {
                            boolean onDoor = false;
                            for (int i = 0; i < triggers.length; i++) {
                                if (triggers[i] == null) {
                                    current.atDoor = false;
                                } else {
                                    switch (triggers[i].objectType) {
                                        case 21:
                                        case 22:
                                            if (triggers[i].intersects(player) && player.isOnGround()) {
                                                onDoor = true;
                                                // A checkpoint is stored only over this set of tile
                                                // kinds. The same set decides the safe position
                                                // further down. The x value comes from the door, and
                                                // the y value from the player.
                                                switch (tileUnder(player, 0, 0)) {
                                                    case 1:
                                                    case 4:
                                                    case 6:
                                                    case 8:
                                                    case 9:
                                                    case 10:
                                                    case 11:
                                                    case 31:
                                                    case 32:
                                                        checkpointX = triggers[i].getX();
                                                        checkpointY = player.getY();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Door keys act only outside demo mode and when not
                                                // locked, and only while the player stands on the
                                                // door on the ground.
                                                if (!GameCanvas.demoMode && !isLocked()) {
                                                    switch (Util.lastKey) {
                                                        case -5:
                                                        case 53:
                                                            GameCanvas.requestScreen(17);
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
                                    // onDoor builds up over the loop, so once a door has been
                                    // found, the triggers after it keep atDoor true. A null
                                    // trigger entry writes false.
                                    current.atDoor = onDoor;
                                    triggers[i].update();
                                }
                            }
                        }
                        instance.prepareActors(actors, false);

                        // enemies: returning home, walking to a target or moving freely
                        if (enemies != null) {
                            for (int i = 0; i < enemies.size; i++) {
                                if (enemies.get(i) != null) {
                                    Enemy enemy = (Enemy) enemies.get(i);
                                    if (enemy.returning) {
                                        int homeX = enemy.homeX;
                                        int speed = enemy.returnSpeed;
                                        // When the enemy already stands at homeX, neither branch
                                        // runs and the previous direction is kept.
                                        if (enemy.getX() < homeX) {
                                            enemy.setDirection(2);
                                        } else if (enemy.getX() > homeX) {
                                            enemy.setDirection(1);
                                        }
                                        if (!enemy.isAction(14)) {
                                            enemy.setAction(14);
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
                                        // The enemy snaps home once it is closer than one step of
                                        // returnSpeed. Example: speed 6, x 104, home 100 gives a
                                        // distance of 4, which is below 6, so x is set to 100.
                                        // Without the snap it would overshoot and step back and
                                        // forth past home.
                                        if (distance < enemy.returnSpeed) {
                                            enemy.setX(enemy.homeX);
                                            enemy.returning = false;
                                            enemy.setAction(1);
                                            display.clearKeys();
                                            display.setInputMode(0);
                                        }
                                        enemy.update();
                                    } else if (enemy.walkingToTarget) {
                                        walkToTarget(enemy);
                                        // Enemies walking to a target stop within 10 px of it and
                                        // are snapped onto it. The same 10 px rule is used for the
                                        // player and for companions.
                                        if (Math.abs(enemy.getX() - enemy.targetX) < 10) {
                                            enemy.setX(enemy.targetX);
                                            enemy.walkingToTarget = false;
                                            enemy.setAction(1);
                                            display.clearKeys();
                                            display.setInputMode(0);
                                        }
                                        enemy.update();
                                    } else {
                                        applyMovement(enemy);
                                        enemy.update();
                                        if (enemy.getProjectiles() != null) {
                                            for (int j = 0; j < enemy.getProjectiles().length; j++) {
                                                if (enemy.getProjectiles()[j] != null) {
                                                    enemy.getProjectiles()[j].advance();
                                                    // Enemy projectiles advance on every frame, but
                                                    // gravity of 4 per frame and the move apply only
                                                    // while they are off the ground.
                                                    if (!enemy.getProjectiles()[j].isOnGround()) {
                                                        enemy.getProjectiles()[j].setVelocityY(enemy.getProjectiles()[j].getVelocityY() + 4);
                                                        applyMovement((Entity) enemy.getProjectiles()[j]);
                                                        enemy.getProjectiles()[j].update();
                                                    }
                                                }
                                            }
                                        }
                                        if (enemy.getShots() != null) {
                                            for (int j = 0; j < enemy.getShots().length; j++) {
                                                // Type 45 shots are dropped once their top has
                                                // passed below the map height. Type 44 shots are
                                                // never dropped here. Any other type is dropped only
                                                // when it is no longer alive and the view-edge test
                                                // for its facing holds.
                                                if (enemy.getShots()[j] != null && (enemy.getShots()[j].shotType == 45
                                                        ? enemy.getShots()[j].getY() - enemy.getShots()[j].shotHeight > TileMap2.getMapHeight()
                                                        : enemy.getShots()[j].shotType != 44 && !Entity.isAlive(enemy.getShots()[j])
                                                        && (enemy.getShots()[j].isFacing(1)
                                                        ? enemy.getShots()[j].getX() - enemy.getShots()[j].shotHalfWidth < Viewport.getViewX() + Viewport.getViewWidth()
                                                        : enemy.getShots()[j].getX() + enemy.getShots()[j].shotHalfWidth > Viewport.getViewX()))) {
                                                    enemy.removeShot(j);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // pickups touched by the player
                        if (!player.isAction(18) && pickups != null) {
                            for (int i = 0; i < pickups.size; i++) {
                                Pickup pickup;
                                // Pickups in action 4 or inactive ones are skipped. The player's
                                // action 18 skips the whole loop, so nothing is collected after
                                // death.
                                if (pickups.get(i) != null && !(pickup = (Pickup) pickups.get(i)).isAction(4) && pickup.isActive() && player.intersects(pickup)) {
                                    switch (pickup.getKind()) {
                                        case 1:
                                            {
                                                instance.showHint(10);
                                                player.adjustHealth(1);
                                                player.addEffect(player, 10, 0, 0);
                                                GameCanvas.playSound(6);
                                                // Only kinds 1 to 4 record their slot in
                                                // collectedItems, and only when itemSlot is 0 or
                                                // more. Kinds 5 to 8 and 21 are never recorded.
                                                if (pickup.itemSlot >= 0) {
                                                    collectedItems[pickup.itemSlot] = 1;
                                                }
                                                break;
                                            }
                                        case 2:
                                            {
                                                instance.showHint(11);
                                                // The maximum is raised first, so the refill that
                                                // follows reaches the new maximum.
                                                player.setMaxHealth(player.getMaxHealth() + 1);
                                                player.setHealth(player.getMaxHealth());
                                                player.addEffect(player, 10, 0, 0);
                                                GameCanvas.playSound(5);
                                                if (pickup.itemSlot >= 0) {
                                                    collectedItems[pickup.itemSlot] = 1;
                                                }
                                                break;
                                            }
                                        case 3:
                                            {
                                                instance.showHint(12);
                                                player.addLives(1);
                                                player.addEffect(player, 10, 0, 0);
                                                player.addEffect(player, 12, 0, -player.height / 2, 64, 40, new int[]{pickup.getKind()});
                                                GameCanvas.playSound(5);
                                                if (pickup.itemSlot >= 0) {
                                                    collectedItems[pickup.itemSlot] = 1;
                                                }
                                                break;
                                            }
                                        case 4:
                                            {
                                                instance.showHint(1);
                                                player.addAmmo(1);
                                                player.addEffect(player, 11, 0, -player.height / 2);
                                                player.addEffect(player, 12, 0, -player.height / 2, 170, 7, new int[]{4, 1});
                                                GameCanvas.playSound(4);
                                                if (pickup.itemSlot >= 0) {
                                                    collectedItems[pickup.itemSlot] = 1;
                                                }
                                                break;
                                            }
                                        case 5:
                                            instance.showHint(4);
                                            player.addAmmo(1);
                                            player.addEffect(player, 11, 0, -player.height / 2);
                                            player.addEffect(player, 12, 0, -player.height / 2, 620, 10, new int[]{5});
                                            player.setPoweredUp(true);
                                            GameCanvas.playSound(7);
                                            break;
                                        case 6:
                                            instance.showHint(13);
                                            player.addEffect(player, 11, 0, -player.height / 2);
                                            player.addScore(5);
                                            GameCanvas.playSound(4);
                                            break;
                                        case 7:
                                            instance.showHint(13);
                                            player.addEffect(player, 11, 0, -player.height / 2);
                                            player.addScore(10);
                                            GameCanvas.playSound(4);
                                            break;
                                        case 8:
                                            instance.showHint(13);
                                            player.addEffect(player, 11, 0, -player.height / 2);
                                            player.addScore(50);
                                            GameCanvas.playSound(4);
                                            break;
                                        case 21:
                                            player.addEffect(player, 11, 0, -player.height / 2);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Every touched pickup is switched off, unknown kinds
                                    // included, so each one applies at most once.
                                    pickup.setActive(false);
                                }
                            }
                        }
                        instance.settleActors(actors, false);

                        // player against enemies: stomping, contact damage and attacks
                        if (enemies != null && !player.isAction(18)) {
                            for (int i = 0; i < enemies.size; i++) {
                                if (enemies.get(i) != null) {
                                    Enemy enemy;
                                    if ((enemy = (Enemy) enemies.get(i)).getProjectiles() != null) {
                                        checkProjectiles(enemy.getProjectiles());
                                    }
                                    if ((enemy.canHarm(0) || enemy.canTouch(0)) && !enemy.isAction(4)) {
                                        if (player.intersects(enemy)) {
                                            // A stomp needs all of the following: the player
                                            // falling (positive y speed), the player above the
                                            // enemy, the player in action 3 or 4, and the enemy
                                            // not in action 13 while it has attribute 6. Anything
                                            // else counts as contact damage.
                                            if (player.getVelocityY() > 0 && player.getY() < enemy.getY() && (player.isAction(3) || player.isAction(4))
                                                    && (!enemy.hasAttribute(6) || !enemy.isAction(13))) {
                                                // The player is put 4 px above the enemy's top so
                                                // the overlap does not count again next frame, then
                                                // bounced upward with -24.
                                                player.setY(enemy.getY() - enemy.bodyHeight - 4);
                                                player.setVelocityY(-24);
                                                player.setAction(7);
                                                enemy.setAction(6);
                                            } else {
                                                if (player.getInvulnerableTime() > 0 || enemy.isAction(6)) {
                                                    // continue skips the rest of this enemy's handling,
                                                    // including the player's own attack check further
                                                    // down. An enemy touched while the player is
                                                    // invulnerable, or one in action 6, cannot be hit by
                                                    // the player on that frame.
                                                    continue;
                                                }
                                                // The player's direction is set from the side the
                                                // enemy is on before the damage is applied.
                                                player.setDirection(player.getX() < enemy.getX() ? 2 : 1);
                                                player.adjustHealth(-enemy.getDamage());
                                            }
                                        } else if (player.touches(enemy)) {
                                            if (player.getInvulnerableTime() > 0 || enemy.isAction(6)) {
                                                // Same skip as above: side contact during
                                                // invulnerability also skips the player's attack on
                                                // this enemy.
                                                continue;
                                            }
                                            player.setDirection(player.getX() < enemy.getX() ? 2 : 1);
                                            player.adjustHealth(-enemy.getDamage());
                                        } else if (enemy.attackHits(player)) {
                                            if (player.getInvulnerableTime() > 0) {
                                                // An enemy attack during invulnerability also skips
                                                // the player's attack check for this enemy.
                                                continue;
                                            }
                                            player.adjustHealth(-enemy.getDamage());
                                        }
                                        if (player.attackHits(enemy)) {
                                            enemy.setDirection(player.getX() > enemy.getX() ? 2 : 1);
                                            enemy.changeHp(-player.getDamage());
                                        }
                                    }
                                }
                            }
                        }

                        // traps hurting the player
                        current = instance;
                        if (!player.isAction(18) && current.traps != null) {
                            trapScan: for (int i = 0; i < current.traps.length; i++) {
                                if (current.traps[i] != null && !current.traps[i].isAction(4) && current.traps[i].isActive()) {
                                    switch (current.traps[i].getKind()) {
                                        case 1:
                                        case 2:
                                        case 3:
                                            if (current.traps[i].intersects(player)) {
                                                if (player.getInvulnerableTime() <= 0) {
                                                    player.adjustHealth(-current.traps[i].getDamage());
                                                    break;
                                                }
                                                // While the player is invulnerable, touching any
                                                // trap of kinds 1 to 5 ends the whole trap scan for
                                                // this frame, so traps later in the array are not
                                                // checked at all.
                                                break trapScan;
                                            }
                                            break;
                                        case 4:
                                        case 5:
                                            if (current.traps[i].intersects(player)) {
                                                if (player.getInvulnerableTime() <= 0) {
                                                    player.trapped = true;
                                                    player.adjustHealth(-current.traps[i].getDamage());
                                                    break;
                                                }
                                                break trapScan;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    if (current.traps[i].attackHits(player)) {
                                        if (player.getInvulnerableTime() > 0) {
                                            // This break is outside the switch and ends the trap
                                            // loop, with the same effect as break trapScan above:
                                            // an invulnerable player stops the scan at the first
                                            // trap whose attack hits.
                                            break;
                                        }
                                        player.adjustHealth(-current.traps[i].getDamage());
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
                                            switch (current.traps[i].getAction()) {
                                                case 1:
                                                    // The hint shows within 90 px, and the trap is set
                                                    // off within 80 px. A player 81 to 90 px away sees
                                                    // the hint without setting off the trap. Only active
                                                    // traps of kinds 1 to 3 in action 1 react.
                                                    if (current.traps[i].isActive()
                                                            && Math.abs(Math.abs(player.getX()) - Math.abs(current.traps[i].getX())) <= 90) {
                                                        instance.showHint(5);
                                                    }
                                                    if (current.traps[i].isActive()
                                                            && Math.abs(Math.abs(player.getX()) - Math.abs(current.traps[i].getX())) <= 80) {
                                                        current.traps[i].setAction(2);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // Every non-null trap is updated, including inactive ones.
                                    current.traps[i].update();
                                }
                            }
                        }
                        if (sceneries != null) {
                            for (int i = 0; i < sceneries.length; i++) {
                                if (sceneries[i] != null) {
                                    sceneries[i].update();
                                }
                            }
                        }
                        if (pickups != null) {
                            for (int i = 0; i < pickups.size; i++) {
                                if (pickups.get(i) != null) {
                                    Entity pickup;
                                    // Pickups with attribute 5 are switched off while the player
                                    // is shielded. This does not wait for any contact.
                                    if ((pickup = pickups.get(i)).hasAttribute(5) && player.shielded) {
                                        pickup.setActive(false);
                                    }
                                    pickup.update();
                                }
                            }
                        }

                        // the player: falling off the map, scripted walking and actions
                        current = instance;
                        // The player has fallen off once y minus height is past the map height. On
                        // that frame the else branch is skipped, so neither player.update() nor
                        // the safe-position check runs.
                        if (player.getY() - player.height > TileMap2.getMapHeight() && !player.isAction(18)) {
                            if (player.getLives() > 0) {
                                GameCanvas.playSound(9);
                                player.setHealth(0);
                                player.setAction(18);
                                // The bonus is cleared and fade mode 8 starts here. The respawn
                                // under action 18 looks for that fade mode.
                                setBonus(0);
                                GameCanvas.startFade(8, 10, false);
                            } else {
                                player.setHealth(0);
                                if (GameCanvas.quickMode) {
                                    display.nextScreen = 4;
                                    GameCanvas.requestScreen(115);
                                    display.changeScreen();
                                } else {
                                    current.setState(9);
                                }
                            }
                        } else {
                            player.updateBounds();
                            if (player.isOnGround()) {
                                // The safe position is taken only while the player is on the
                                // ground over the same tile kinds used for checkpoints.
                                switch (tileUnder(player, 0, 0)) {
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
                                    if (autoWalk) {
                                        int direction = player.getDirection();
                                        if (player.isAction(1)) {
                                            switch (direction) {
                                                case 1:
                                                case 2:
                                                    player.setAction(62);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        // Action 1 always becomes 62. Actions 2 and 62 keep
                                        // walking at 6 px per frame. Any other action leaves the
                                        // labelled block without setting a speed.
                                        switch (player.getAction()) {
                                            case 1:
                                                player.setAction(62);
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
                                        current.walkPlayer(player.getDirection());
                                    }
                                }
                                // The arrival check runs even on frames where the walk was
                                // skipped. Within 10 px the player is snapped to walkTargetX, and
                                // autoWalk and walkingToTarget are both cleared.
                                if (Math.abs(player.getX() - walkTargetX) < 10) {
                                    player.setX(walkTargetX);
                                    autoWalk = false;
                                    player.walkingToTarget = false;
                                    player.setAction(1);
                                    display.clearKeys();
                                    display.setInputMode(0);
                                }
                            }
                            switch (player.getAction()) {
                                case 1:
                                    if (GameCanvas.demoMode) {
                                        // In demo mode the idle animation stays on frame 0.
                                        player.getAnimation().setFrame(0);
                                    }
                                    break;
                                case 3:
                                    {
                                        if (player.isOnGround()) {
                                            player.setAction(1);
                                            break;
                                        }
                                        // gravity starts on the frame after take-off
                                        if (player.airborne) {
                                            player.setVelocityY(player.getVelocityY() + 4);
                                        } else {
                                            player.airborne = true;
                                        }
                                        applyMovement(player);
                                        break;
                                    }
                                case 4:
                                    {
                                        if (player.isOnGround()) {
                                            player.setAction(1);
                                            break;
                                        }
                                        // The double jump fires by itself once the fall speed
                                        // passes 4, which is more than one gravity step. It can
                                        // fire only once, until canDoubleJump is set again
                                        // elsewhere.
                                        if (player.canDoubleJump && player.getVelocityY() > 4) {
                                            player.setVelocityY(-16);
                                            player.canDoubleJump = false;
                                            player.getAnimation().setFrame(2);
                                            player.spawnEffect(3, player.getX(), player.getY());
                                        } else {
                                            if (player.airborne) {
                                                player.setVelocityY(player.getVelocityY() + 4);
                                            } else {
                                                player.airborne = true;
                                            }
                                        }
                                        applyMovement(player);
                                        break;
                                    }
                                case 6:
                                    current.walkPlayer(player.getDirection());
                                    break;
                                case 7:
                                    {
                                        if (player.isOnGround()) {
                                            player.setAction(1);
                                            break;
                                        }
                                        if (player.airborne) {
                                            player.setVelocityY(player.getVelocityY() + 4);
                                            // Falls in action 7 are capped at 20 per frame either
                                            // way. The stomp bounce of -24 becomes -20 on its
                                            // first airborne frame (-24 + 4 = -20, which hits the
                                            // cap).
                                            if (Math.abs(player.getVelocityY()) >= 20) {
                                                player.setVelocityY(player.getVelocityY() > 0 ? 20 : -20);
                                            }
                                        } else {
                                            player.airborne = true;
                                        }
                                        applyMovement(player);
                                        break;
                                    }
                                case 10:
                                    {
                                        if (player.isOnGround()) {
                                            player.setAction(1);
                                            break;
                                        }
                                        if (player.airborne) {
                                            // Action 10 falls with gravity 1 per frame instead of
                                            // 4, so it drops far more slowly than a normal jump.
                                            player.setVelocityY(player.getVelocityY() + 1);
                                        } else {
                                            player.airborne = true;
                                        }
                                        applyMovement(player);
                                        break;
                                    }
                                case 11:
                                    if (player.getAnimation().isFinished()) {
                                        player.setAction(3);
                                        // The direction is flipped before the velocity reads
                                        // isFacing(1), so the speed sign follows the new facing.
                                        // Swapping these two lines would throw the player the
                                        // other way.
                                        player.setDirection(player.isFacing(1) ? 2 : 1);
                                        player.setVelocityX(player.isFacing(1) ? -10 : 10);
                                        player.setVelocityY(-16);
                                    }
                                    break;
                                case 12:
                                    if (!player.isKeyHeld()) {
                                        player.setAction(1);
                                    }
                                    break;
                                case 17:
                                    if (player.isOnGround()) {
                                        player.setVelocityX(0);
                                        player.setVelocityY(0);
                                        if (player.getAnimation().isFinished()) {
                                            player.setAction(1);
                                        }
                                        break;
                                    }
                                    if (player.getAnimation().isFinished()) {
                                        player.setAction(3);
                                    }
                                    // Actions 17 and 18 fall with gravity 2. A grounded player in
                                    // these actions has both speeds held at zero.
                                    player.setVelocityY(player.getVelocityY() + 2);
                                    applyMovement(player);
                                    break;
                                case 18:
                                    {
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
                                            applyMovement(player);
                                        }
                                        if (finished != 0) {
                                            // respawn while lives are left
                                            if (player.getLives() > 0) {
                                                // Each respawn costs a life, ends the power-up and
                                                // gives 45 frames of invulnerability with full
                                                // health.
                                                player.addLives(-1);
                                                player.setPoweredUp(false);
                                                player.setInvulnerable(45);
                                                player.setHealth(player.getMaxHealth());
                                                GameScreen screen = current;
                                                GameCanvas.stopSounds();
                                                if (player == null) {
                                                    player = new Player();
                                                }
                                                if (isFirstScene()) {
                                                    // The y value is snapped to the tile grid: (y / tile
                                                    // + 1) * tile - footOffset. Example: tile 16, y 40
                                                    // and offset 2 give (2 + 1) * 16 - 2 = 46, which is
                                                    // the bottom of the tile that holds y, lifted by the
                                                    // foot offset.
                                                    player.setPosition(spawnPoints[0][3], (spawnPoints[0][4] / TileMap2.getTileSize() + 1) * TileMap2.getTileSize() - TileMap2.getFootOffset());
                                                } else if (!fixedScene) {
                                                    // A negative checkpointX means no checkpoint, and
                                                    // the spawn from findSpawn(1) is used instead. When
                                                    // fixedScene is set outside the first scene, the
                                                    // player keeps the current position.
                                                    if (checkpointX >= 0) {
                                                        player.setPosition(checkpointX, checkpointY);
                                                    } else {
                                                        int[] spawn = findSpawn(1);
                                                        // The spawn point is shifted by 8 on both axes
                                                        // before the same tile snap as above. Example: tile
                                                        // 16, spawn y 30 and offset 2 give (38 / 16 + 1) *
                                                        // 16 - 2 = 46.
                                                        player.setPosition(spawn[0] + 8, ((spawn[1] + 8) / TileMap2.getTileSize() + 1) * TileMap2.getTileSize() - TileMap2.getFootOffset());
                                                    }
                                                }
                                                player.setDirection(2);
                                                player.setAction(1);
                                                player.setVisible(true);
                                                // The order matters. The player is placed first,
                                                // then the camera focus is taken from the new
                                                // position, then the tile map offset is set against
                                                // the camera, and only then is the player placed
                                                // again with false.
                                                screen.placePlayer(player, true);
                                                screen.alignEntity(player);
                                                focusOn(player.getX(), player.getY());
                                                TileMap2.setOffset(focusX - Viewport.getCameraX(), focusY - Viewport.getCameraY());
                                                screen.placePlayer(player, false);
                                                if (actors != null) {
                                                    for (int i = 0; i < actors.size; i++) {
                                                        Entity actor;
                                                        if (actors != null && (actor = actors.get(i)) != null) {
                                                            // Every actor loses its anchor on respawn, so none
                                                            // stays attached to where it was before the death.
                                                            actor.setAnchor((Anchor) null);
                                                        }
                                                    }
                                                }
                                                restartScene();
                                                // The fall off the map starts fade mode 8. Only in
                                                // that case does the respawn start the fade-in.
                                                if (GameCanvas.isFadeMode(8)) {
                                                    GameCanvas.startFade(16, 10, false);
                                                }
                                                break;
                                            }
                                            // With no lives left, the player goes to screen 115
                                            // with 4 queued next in quick mode, and to state 9
                                            // otherwise. This matches the branch for falling off
                                            // the map.
                                            player.setHealth(0);
                                            if (GameCanvas.quickMode) {
                                                display.nextScreen = 4;
                                                GameCanvas.requestScreen(115);
                                                display.changeScreen();
                                                break;
                                            }
                                            current.setState(9);
                                        }
                                        break;
                                    }
                                case 31:
                                case 32:
                                case 33:
                                case 50:
                                    if (player.getAnimation().isFinished()) {
                                        player.setAction(1);
                                    }
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                case 51:
                                    if (player.isOnGround()) {
                                        if (player.getAnimation().isFinished()) {
                                            player.setAction(1);
                                            break;
                                        }
                                        player.setVelocityY(0);
                                        break;
                                    }
                                    // When the animation ends in mid-air, these actions pass into
                                    // action 3 as already airborne on frame 1, so gravity goes on
                                    // without the first-frame skip.
                                    if (player.getAnimation().isFinished()) {
                                        player.setAction(3);
                                        player.getAnimation().setFrame(1);
                                        player.airborne = true;
                                    }
                                    player.setVelocityY(player.getVelocityY() + 4);
                                    applyMovement(player);
                                    break;
                                default:
                                    break;
                            }
                            player.update();
                            player.updateBounds();
                            if (player.getShots() != null) {
                                // Scanning stops at the first null slot, so live shots are
                                // expected to be packed from index 0. A shot after a gap is never
                                // checked here.
                                for (int i = 0; i < player.getShots().length && player.getShots()[i] != null; i++) {
                                    if (!Entity.isAlive(player.getShots()[i])) {
                                        player.removeShot(i);
                                    }
                                }
                            }
                        }

                        current = instance;
                        if (current.particles != null) {
                            for (int i = 0; i < current.particles.length; i++) {
                                if (current.particles[i] != null) {
                                    current.particles[i].update();
                                }
                            }
                        }

                        // companions following their leader or walking to a target
                        if (companions != null) {
                            for (int i = 0; i < companions.length; i++) {
                                if (companions[i] != null) {
                                    switch (companions[i].kind) {
                                        case 1:
                                        case 2:
                                        case 3:
                                            {
                                                companions[i].update();
                                                if (companions[i].following) {
                                                    walkToTarget(companions[i]);
                                                    int leader = companions[i].leaderIndex;
                                                    int offset = companions[i].followOffset;
                                                    // The leader is companions[leaderIndex], which must
                                                    // be a non-null entry. The stopping point depends on
                                                    // the leader's direction. With offset 20 and the
                                                    // leader at x 100, a leader in direction 1 puts the
                                                    // stop near 80, and one in direction 2 puts it near
                                                    // 120.
                                                    switch (companions[leader].getDirection()) {
                                                        case 1:
                                                            // Within 10 px of the stopping point, the companion
                                                            // turns opposite to the leader and stops following.
                                                            if (Math.abs(companions[i].getX() + offset - companions[leader].getX()) < 10) {
                                                                companions[i].setDirection(Entity.opposite(companions[leader].getDirection()));
                                                                display.clearKeys();
                                                                display.setInputMode(0);
                                                                companions[i].setAction(1);
                                                                companions[i].following = false;
                                                                // continue skips the walkingToTarget handling below,
                                                                // so a companion that is following never walks to
                                                                // its own target on the same frame.
                                                                continue;
                                                            }
                                                            if (companions[i].getX() + offset < companions[leader].getX()) {
                                                                companions[i].setDirection(2);
                                                                continue;
                                                            }
                                                            if (companions[i].getX() + offset > companions[leader].getX()) {
                                                                companions[i].setDirection(1);
                                                                continue;
                                                            }
                                                            if (companions[i].getX() + offset == companions[leader].getX()) {
                                                                companions[i].setDirection(Entity.opposite(companions[leader].getDirection()));
                                                                display.clearKeys();
                                                                display.setInputMode(0);
                                                                companions[i].setAction(1);
                                                                companions[i].following = false;
                                                            }
                                                            continue;
                                                        case 2:
                                                            if (Math.abs(companions[i].getX() - (companions[leader].getX() + offset)) < 10) {
                                                                companions[i].setDirection(Entity.opposite(companions[leader].getDirection()));
                                                                display.clearKeys();
                                                                display.setInputMode(0);
                                                                companions[i].setAction(1);
                                                                companions[i].following = false;
                                                                continue;
                                                            }
                                                            if (companions[i].getX() > companions[leader].getX() + offset) {
                                                                companions[i].setDirection(1);
                                                            } else if (companions[i].getX() < companions[leader].getX() + offset) {
                                                                companions[i].setDirection(2);
                                                            } else if (companions[i].getX() == companions[leader].getX() + offset) {
                                                                companions[i].setDirection(Entity.opposite(companions[leader].getDirection()));
                                                                display.clearKeys();
                                                                display.setInputMode(0);
                                                                companions[i].setAction(1);
                                                                companions[i].following = false;
                                                                continue;
                                                            }
                                                            if (companions[i].isAction(2)) {
                                                                switch (companions[i].getDirection()) {
                                                                    case 1:
                                                                        companions[i].setVelocityX(-companions[i].walkSpeed);
                                                                        break;
                                                                    case 2:
                                                                        companions[i].setVelocityX(companions[i].walkSpeed);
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
                                                if (companions[i].walkingToTarget) {
                                                    walkToTarget(companions[i]);
                                                    if (Math.abs(companions[i].getX() - companions[i].targetX) < 10) {
                                                        companions[i].setX(companions[i].targetX);
                                                        companions[i].walkingToTarget = false;
                                                        companions[i].setAction(1);
                                                        display.clearKeys();
                                                        display.setInputMode(0);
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
                        if (triggers != null) {
                            for (int i = 0; i < triggers.length; i++) {
                                // Exits and damage areas react only while active, and only while
                                // the player overlaps them and is not in action 18.
                                if (triggers[i] != null && triggers[i].isActive() && player.intersects(triggers[i]) && !player.isAction(18)) {
                                    if (triggers[i].hasAttribute(1)) {
                                        int target;
                                        // Only the sign of targetScene matters here. Any value of
                                        // 0 or more advances to the next scene of the level.
                                        // Example: with 3 scenes and sceneIndex 2, sceneIndex
                                        // becomes 3, which is at least 3, so it wraps to 0 and the
                                        // state becomes 8 instead of loading a scene.
                                        if ((target = triggers[i].targetScene) >= 0) {
                                            sceneIndex++;
                                            System.out.println(new StringBuffer().append("level=").append(levelIndex)
                                                    .append(", scene=").append(sceneIndex).append("/").append(scenesPerLevel[levelIndex]).toString());
                                            if (sceneIndex >= scenesPerLevel[levelIndex]) {
                                                sceneIndex = 0;
                                                current.setState(8);
                                                break;
                                            }
                                            // After a scene load the trigger array may have
                                            // changed, so the scan stops here.
                                            current.loadScene(LevelData.getMap(levelIndex), LevelData.getFirstScene(levelIndex) + sceneIndex, 1);
                                            break;
                                        }
                                        // For these targets, break only leaves the switch and goes
                                        // on to the check below. continue moves to the next
                                        // trigger. In demo mode all of them are passed over.
                                        // Otherwise -51, -41 and -15 to -11 reach the check below
                                        // and end the trigger scan.
                                        switch (target) {
                                            case -51:
                                                if (!GameCanvas.demoMode) {
                                                    break;
                                                }
                                                continue;
                                            case -41:
                                                if (!GameCanvas.demoMode) {
                                                    // Outside demo mode, a -41 trigger switches itself
                                                    // off, so it acts only once.
                                                    triggers[i].setActive(false);
                                                    break;
                                                }
                                                continue;
                                            case -15:
                                                if (GameCanvas.demoMode) {
                                                    continue;
                                                }
                                                break;
                                            case -14:
                                                if (GameCanvas.demoMode) {
                                                    continue;
                                                }
                                                break;
                                            case -13:
                                                if (GameCanvas.demoMode) {
                                                    continue;
                                                }
                                                break;
                                            case -12:
                                                if (GameCanvas.demoMode) {
                                                    continue;
                                                }
                                                break;
                                            case -11:
                                                if (GameCanvas.demoMode) {
                                                    continue;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // Any negative target above -1000 ends the trigger scan
                                        // for this frame. Only targets of -1000 or below go on to
                                        // pick music.
                                        if (target > -1000) {
                                            break;
                                        }
                                        if (!GameCanvas.demoMode) {
                                            if (triggers[i].isActive()) {
                                                int track;
                                                // The track is the last three digits of the target:
                                                // -1003 % 1000 = -3, giving track 3. A value of
                                                // -1999 gives 999, which stops the music instead. In
                                                // demo mode these triggers are skipped and the scan
                                                // goes on.
                                                if ((track = Math.abs(target % 1000)) == 999) {
                                                    instance.stopMusic();
                                                    break;
                                                }
                                                display.playMusic(track, true);
                                            }
                                            break;
                                        }
                                    } else if (triggers[i].hasAttribute(11) && player.getInvulnerableTime() <= 0 && !player.isAction(18)) {
                                        player.adjustHealth(-1);
                                    }
                                }
                            }
                        }
                        player.updateTimers();
                        updateCamera(false);
                        player.updateBounds();
                        alignEntity(player);
                        Player grounded;
                        // A grounded player has both velocities cleared at the end of every frame.
                        // Walking speed must therefore be set again each frame and never carries
                        // over.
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
                    switch (this.transitionType) {
                        case 1:
                            // With loadProgress starting at a multiple of 5, it steps 0, 5, 10 …
                            // 100 and then 101 … 111. loadStep(n) runs at each multiple of 10, so
                            // steps 0 to 11 run, with step 11 at 110 on the last frame before the
                            // finish.
                            if (this.loadProgress % 10 == 0) {
                                this.loadStep(this.loadProgress / 10);
                            }
                            if (this.loadProgress >= 100) {
                                this.loadProgress++;
                            } else {
                                this.loadProgress += 5;
                            }
                            // From loadProgress 60 onwards (60 / 10 = 6 > 5), release is called
                            // again on every frame until the transition ends.
                            if (this.loadProgress / 10 > 5 && viewport != null) {
                                viewport.release();
                            }
                            // The fade-out fires only when loadProgress lands exactly on 100. That
                            // happens once, because past 100 the step is 1 and the value never
                            // returns to 100. It then takes 11 more frames (100 to 111) before the
                            // fade-in below.
                            if (this.loadProgress == 100) {
                                GameCanvas.startFade(8, 10, false);
                            }
                            if (this.loadProgress > 110) {
                                display.clearKeys();
                                GameCanvas.startFade(16, 10, false);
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
                            if (this.loadProgress / 10 > 5 && viewport != null) {
                                viewport.release();
                            }
                            if (this.loadProgress == 100) {
                                GameCanvas.startFade(8, 10, false);
                            }
                            if (this.loadProgress > 110) {
                                // The progress reset is done once, when the load finishes, and the
                                // flag is then cleared so it cannot repeat.
                                if (resetProgress) {
                                    Util.writeRecord(0, 113, 3);
                                    this.storeProgress(0);
                                    resetProgress = false;
                                }
                                this.setState(1);
                                this.initScene();
                                // Only the first scene grants the 45-frame start invulnerability.
                                if (isFirstScene()) {
                                    startInvulnerability = 45;
                                }
                                display.clearKeys();
                                GameCanvas.startFade(16, 10, false);
                                return;
                            }
                            break;
                        case 3:
                            // This transition runs no load steps. It only times the fade-out and
                            // fade-in on the same 100 and 110 marks as the other cases.
                            if (this.loadProgress >= 100) {
                                this.loadProgress++;
                            } else {
                                this.loadProgress += 5;
                            }
                            if (this.loadProgress == 100) {
                                GameCanvas.startFade(8, 10, false);
                            }
                            if (this.loadProgress > 110) {
                                GameCanvas.startFade(16, 10, false);
                                display.clearKeys();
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
                            if (this.loadProgress / 10 > 5 && viewport != null) {
                                viewport.release();
                            }
                            if (this.loadProgress == 100) {
                                GameCanvas.startFade(8, 10, false);
                            }
                            if (this.loadProgress > 110) {
                                // The level is restored from the stored record before the scene is
                                // set up.
                                this.restoreLevel(Util.readRecord(113, 3));
                                this.setState(1);
                                this.initScene();
                                display.clearKeys();
                                GameCanvas.startFade(16, 10, false);
                                return;
                            }
                            break;
                        case 5:
                            // This transition runs only load steps 0 to 3 (loadProgress 0, 10, 20,
                            // 30). There is no early return here, so the finish block runs on
                            // every frame once loadProgress is past 110.
                            if (this.loadProgress / 10 < 4 && this.loadProgress % 10 == 0) {
                                this.loadStep(this.loadProgress / 10);
                            }
                            if (this.loadProgress >= 100) {
                                this.loadProgress++;
                            } else {
                                this.loadProgress += 5;
                            }
                            if (this.loadProgress == 100) {
                                GameCanvas.startFade(8, 10, false);
                            }
                            if (this.loadProgress > 110) {
                                this.setState(0);
                                this.initScene();
                                GameCanvas.requestScreen(2);
                                display.changeScreen();
                                GameCanvas.startFade(16, 10, false);
                                if (GameCanvas.demoMode) {
                                    display.clearKeys();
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
                    advanceScroll();
                    // For tweenFrames frames, tweenValue grows by tweenStep and then holds.
                    // Example: step 3 over 10 frames adds 30.
                    if (tweenFrames > 0) {
                        this.tweenValue += this.tweenStep;
                        this.tweenFrames--;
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
}
