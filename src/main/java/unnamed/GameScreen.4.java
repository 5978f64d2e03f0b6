package unnamed;

/**
 * Holds the per-level state; loadStep builds a level over numbered steps. Later steps read the
 * counts and arrays that earlier steps leave in the static fields.
 */
public final class GameScreen {
  public static int screenMode;
  private static int lastRow = -1;
  private static int lastColumn = -1;
  public static GameScreen2 display;
  public static GameScreen instance;
  private static int frameTick = 0;
  private static int[][] spawnPoints;
  private byte phase;
  private boolean hasMultiLine;
  private int fontSize;
  private int scrollX;
  private int scrollY;
  private int anchorZ;
  private int anchorW;
  private int anchorV;
  private static int cursorY;
  public static boolean paused;
  private static int targetX2;
  private static int targetY2;
  private static int[] viewRect;
  private static int[] outerRect;
  private static int[] innerRect;
  private static Actor2 focusActor;
  private static int[] rewardFlags;
  public static boolean soundOn;
  public static boolean cancelled;
  public static Viewport camera;
  public Companion hero;
  public static boolean fastMode;
  public static int aiMode;
  public static int frameIndex;
  private int startX;
  private int startY;
  private int facing2;
  public static Hero player;
  private static Actor3[] activeHandles;
  public static Actor3[] sprites;
  public static SpriteList entities;
  private static SpriteList activeSprites;
  private static Dialog[] dialogs;
  private Decor[] props;
  private static SpriteList effectList;
  private Prop[] blocks;
  private static Actor2[] effectList2;
  private byte[] mapData;
  private int blinkTimer;
  private int plainCount;
  private int actorCount;
  private int enemyCount;
  private static int spriteCount;
  private static int triggerCount;
  private int actionCount;
  private static int moverCount;
  private int propCount;
  private int blockCount;
  private static final int[][] spriteOffsets;
  private static int levelFlagB;
  private static int shakeOffsetX;
  private static int shakeOffsetY;
  private boolean loaded = false;
  public boolean dirty = false;

  /**
   * Runs one load stage per call. Steps 0-3 load resources by quarters, 4 and 10 release memory,
   * and 5-9 build the level from the camera's tile map. Step 5 must run before 6-9, since they
   * size their arrays from its counts. Any other index does nothing.
   */
  private void loadStep(int stepIndex) {
    switch (stepIndex) {
      // Clears the animation cache, then drops into step 10's garbage collection.
      case 4: 
        Animation.clearCache();
        // falls through
      case 10:
        System.gc();
        return;
      // Resets the level flag and the shake offset, then goes on to load its quarter of the
      // resources like steps 1-3.
      case 0: 
        levelFlagB = 0;
        shakeOffsetX = 0;
        shakeOffsetY = 0;
        break;
      case 1: 
      case 2: 
      case 3: 
        break;
      case 5: {
        GameScreen self = instance;
        GameScreen inst = instance;
        if (camera == null) camera = new Viewport(Companion.current());

        camera.loadLevel(inst.startX, inst.startY);
        // Half a tile. The snapping formulas in step 8 subtract it to put an object's feet at the
        // middle of a tile row.
        camera.setTag(camera.getTileSize() >> 1);
        // Each spawn row holds x, y, type, a parameter, a config index (loaded as index + 1), a
        // facing flag and a link id, in that order.
        int[][] spawn = camera.getTileMap();
        self.plainCount = 0;
        self.actorCount = 0;
        spriteCount = 0;
        self.enemyCount = 0;
        triggerCount = 0;
        activeHandles = null;

        if (entities == null)
          entities = new SpriteList();
        else entities.clear();

        effectList = new SpriteList();
        effectList2 = null;
        effectList2 = new Actor2[20];
        entities = null;
        dialogs = null;
        self.blocks = null;
        self.props = null;
        activeSprites = new SpriteList();

        // Counting pass only. Types 3, 4, 13-20, 23, 24, 27 and 28 are built by later steps; every
        // other type counts as a plain handle for step 6.
        for (int idx = 0; idx < camera.getTileCount(); ++idx) {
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
              ++self.propCount;
              break;
            case 15: case 16: 
              ++self.propCount;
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
              ++self.plainCount;
          }
        }
        return;
      }
      case 6: {
        GameScreen self = (instance);
        // Sized from the plain count. The skip list below must match the types step 5 counts
        // separately, or idx would run past the end. Slots after the last one filled stay null
        // when types 1, 21 or 22 are skipped.
        activeHandles = new Actor3[self.plainCount];
        int[][] spawn = (camera.getTileMap());
        int idx = 0;

        for (int row = 0; row < camera.getTileCount(); ++row) {
          switch (spawn[row][2]) {
            case 1: 
              // Type 1 rows are left out while a scripted sequence is running.
              if (isScripted()) continue;
              break;
            case 21: 
            case 22: 
              // Types 21 and 22 are left out in aiMode 13.
              if (aiMode == 13) continue;
              break;
            case 3: case 4: case 13: case 14: case 15: 
            case 16: case 17: case 18: case 19: case 20: 
            case 23: case 24: case 27: case 28:
              continue;
          }

          activeHandles[idx] = new Actor3();
          Actor3 sprite = activeHandles[idx];
          int value = spawn[row][3];
          Actor3 sprite2 = sprite;
          sprite.param = value;

          Actor3 sprite3 = activeHandles[idx];
          // A parameter of -1000 or less ties the handle's enabled state to soundOn.
          if (sprite3.param <= -1000) {
            sprite3 = activeHandles[idx];
            sprite3.setEnabled(soundOn);
          }

          activeHandles[idx].loadConfig(spawn[row][2]);
          // For plain handles a zero facing flag means direction 1. Sprites, enemies and actors
          // map zero to direction 2.
          activeHandles[idx].setDirection(spawn[row][5] == 0 ? 1 : 2);
          // The anchor comes from loadConfig, so the config must be loaded before the position is
          // set.
          activeHandles[idx].setPosition(spawn[row][0] + activeHandles[idx].getAnchorX(),
              spawn[row][1] + activeHandles[idx].getAnchorY());
          activeHandles[idx].setState(1);
          ++idx;
        }
        return;
      }
      case 7: 
        if (spriteCount > 0) {
          sprites = (new Actor3[spriteCount]);
          int[][] spawn = (camera.getTileMap());
          int idx = 0;

          for (int row = 0; row < camera.getTileCount(); ++row) {
            if (spawn[row][2] == 27 || spawn[row][2] == 28) {
              Actor3 sprite;
              (sprite = new Actor3()).loadConfig(spawn[row][2]);
              // For type 27 the row parameter is the state, and spriteOffsets is indexed by state
              // - 1. The parameter must therefore be at least 1 and within the table. Type 28
              // always uses state 1 and a fixed offset of (6, 23).
              sprite.setState(spawn[row][2] == 27 ? spawn[row][3] : 1);
              int value = spawn[row][6];
              Actor3 sprite2 = sprite;
              sprite.linkId = value;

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
              // Centres the bounds on the sprite. Example: x 100, width 20, offset 0 gives a left
              // edge of 90.
              sprite.setBounds(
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

        // A revived player is marked respawned, whatever happens below.
        if (GameScreen2.revived) player.setRespawned(true);

        player.setState(1);
        player.setControllable(true);

        // In a scripted sequence the start position comes from the first spawn point's fourth and
        // fifth values instead of the map.
        if (isScripted()) {
          player.setRespawned(true);
          player.setPosition(spawnPoints[0][3], spawnPoints[0][4]);
        } else if (self.phase != 4) {
          int[] at = (findCoordinates(self.facing2));

          // Snaps y to the middle of the tile row containing y + 8. Example: tile 16, tag 8, at[1]
          // 37 gives (45 / 16 + 1) * 16 - 8 = 40.
          player.setPosition(
              at[0] + 8,
              ((at[1] + 8) / camera.getTileSize() + 1)
                  * camera.getTileSize() - camera.getTag());
        }

        player.setDirection(2);

        // aiMode 13 uses a fixed camera target and player position, and does not scroll the camera
        // to the player.
        if (aiMode == 13) {
          GameScreen current = (instance);
          setState(0);
          instance.updateTarget(1_750, 240);
          player.setPosition(1_580, 330);
        } else {
          // The view rectangles must be computed first. The scroll then moves the camera by the
          // difference between the new target and the current scroll.
          computeViewRects(player.getX(), player.getY());
          camera.scrollBy(targetX2 - Viewport.getScrollX(),
              targetY2 - Viewport.getScrollY());
          selectActor(player, false);
        }

        // The scripted map spans 360 units from the first spawn point's third value.
        if (isScripted())
          Viewport.setMapSize(spawnPoints[0][2],
              spawnPoints[0][2] + 360);

        if (!isScripted()) {
          GameScreen screen;
          if ((screen = (instance)).enemyCount > 0) {
            int[][] spawn = (camera.getTileMap());

            for (int idx = 0; idx < camera.getTileCount(); ++idx) {
              if (spawn[idx][2] == 4) {
                Enemy enemy;
                (enemy = new Enemy()).loadKind(spawn[idx][4] + 1);

                enemy.setPosition(
                    spawn[idx][0] + enemy.getAnchorX(),
                    ((spawn[idx][1] + enemy.getAnchorY())
                        / camera.getTileSize() + 1)
                        * camera.getTileSize() - camera.getTag());

                enemy.setDirection(spawn[idx][5] == 0 ? 2 : 1);
                enemy.setRange(spawn[idx][3]);
                int w = enemy.boundsWidth;
                int hh = enemy.boundsHeight;
                enemy.setBounds(
                    enemy.getX() - w / 2 + enemy.boundsOffsetX,
                    enemy.getY() - hh / 2 + enemy.boundsOffsetY, w, hh);

                enemy.setState(1);
                effectList.add(enemy);
              }
            }
          }

          GameScreen owner;
          if ((owner = (instance)).actorCount > 0) {
            if (entities == null)
              entities = new SpriteList();
            else entities.clear();

            // aiMode 14 places no map actors, though the list is still created or cleared.
            if (aiMode != 14) {
              int[][] spawn = (camera.getTileMap());

              for (int idx = 0; idx < camera.getTileCount(); ++idx) {
                if (spawn[idx][2] == 3) {
                  Actor actor;
                  (actor = new Actor()).loadConfig(spawn[idx][4] + 1);

                  actor.setPosition(
                      spawn[idx][0] + actor.getAnchorX(),
                      ((spawn[idx][1] + actor.getAnchorY())
                          / camera.getTileSize() + 1)
                          * camera.getTileSize() - camera.getTag());

                  actor.setDirection(spawn[idx][5] == 0 ? 2 : 1);
                  actor.setRange(spawn[idx][3]);
                  // Actors with a nonzero variant start in state 2.
                  actor.setState(
                      actor.getVariant() == 0 ? 1 : 2);

                  entities.add(actor);
                }
              }
            }
          }

          if (moverCount > 0) {
            // Twenty slots indexed directly by mover kind, so kinds 1-19 fit and slot 0 stays
            // unused.
            effectList2 = new Actor2[20];
            int[][] spawn = (camera.getTileMap());

            for (int idx = 0; idx < camera.getTileCount(); ++idx) {
              if (spawn[idx][2] == 23) {
                int kind = spawn[idx][3];
                int slot = kind;
                int kind2 = kind;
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
                  // Unknown kinds fall into tier 0, and no object is built for them.
                  default: 
                    tier = 0;
                }
                int tierCopy = tier;

                // A continue inside these switches moves on to the next spawn row, so the mover is
                // not stored.
                switch (tier) {
                  case 2: 
                    switch (aiMode) {
                      case 10: 
                        if (frameIndex == 0) continue;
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
                            * camera.getTileSize() - camera.getTag());

                    actor.setDirection(spawn[idx][5] == 0 ? 2 : 1);
                    actor.setRange(spawn[idx][3]);
                    actor.setState(1);
                    int mode = 1;
                    Actor actor2 = actor;
                    actor.mode = mode;

                    int kindVal = spawn[idx][3];
                    Actor actor3 = actor;
                    actor.kind = kindVal;

                    entities.add(actor);
                    // A later mover of the same kind replaces the earlier one in this slot.
                    effectList2[slot] = actor;
                    break;
                  case 3: 
                    // Tier-3 enemies are only built while soundOn is false.
                    if (!soundOn) {
                      // aiMode 13 forces config 6 and kind 19, whatever the spawn row says.
                      Enemy enemy;
                      (enemy = new Enemy())
                          .loadKind(aiMode == 13 ? 6
                              : spawn[idx][4] + 1);

                      enemy.setPosition(
                          spawn[idx][0] + enemy.getAnchorX(),
                          ((spawn[idx][1] + enemy.getAnchorY())
                              / camera.getTileSize() + 1)
                              * camera.getTileSize() - camera.getTag());

                      enemy.setDirection(spawn[idx][5] == 0 ? 2 : 1);
                      // Every mover enemy gets a range of 360 instead of the row parameter.
                      enemy.setRange(360);
                      mode = 1;
                      Enemy enemy2 = enemy;
                      enemy.mode = mode;

                      kindVal = aiMode == 13 ? 19
                          : spawn[idx][3];
                      Enemy enemy3 = enemy;
                      enemy.kind = kindVal;
                      int width = enemy.boundsWidth;
                      Enemy enemy4 = enemy;

                      // Only the bounds width is widened for these kinds and modes; the height
                      // keeps its configured value.
                      switch (enemy.kind) {
                        case 14: width = 640; break;
                        case 15: width = 640; break;
                        case 16: width = 640; break;
                        case 18:
                          switch (aiMode) {
                            case 8: width = 640; break;
                            case 12: width = 640; break;
                          }

                          break;
                        case 17:
                          switch (aiMode) {
                            case 2: case 5: 
                            case 10: width = 360; break;
                          }

                          break;
                      }

                      int w = width;
                      int hh = enemy.boundsHeight;
                      enemy.setBounds(
                          enemy.getX() - w / 2 + enemy.boundsOffsetX,
                          enemy.getY() - hh / 2 + enemy.boundsOffsetY, w, hh);

                      enemy.setState(1);
                      enemy.init();

                      // Health and maximum health are scaled together, so the enemy starts at full
                      // health.
                      switch (aiMode) {
                        case 12: 
                          if (enemy.isKind(5)) {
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

                      effectList2[slot] = enemy;
                      effectList.add(enemy);
                    }
                    break;
                  case 1: 
                    Bonus bonus = new Bonus();
                    Bonus bonus2 = bonus;
                    int id = spawn[idx][4] + 1;
                    Bonus bonus3 = bonus;
                    bonus.id = id;

                    Bonus bonus4 = bonus3;
                    // Record 16 is read once and shared by all later bonuses.
                    if (BonusTable.sharedStrings == null) {
                      int recordId = 16;
                      Database db = Companion.database;
                      int recordId2 = recordId;
                      Database db2 = db;
                      BonusTable.sharedStrings = db.readRecord(recordId2);
                    }

                    LevelData2 levelData = BonusTable.sharedStrings;
                    int[] counter = { 0 };
                    String[] strArr;
                    (strArr = new String[1])[0] = String.valueOf(bonus4.id);
                    String[] parts;
                    // Looks up the row whose key is the bonus id. With no match the bonus keeps
                    // its default health, box, anchors and score.
                    if ((parts = Companion.selectRows(levelData, counter,
                        strArr)) != null && parts.length >= 1) {
                      String record = parts[0];
                      bonus4.setHealth(Companion.intAt(record, 1));
                      bonus4.setMaxHealth(bonus4.getHealth());
                      bonus4.setDamage(Companion.intAt(record, 2));
                      // The anchors must be set before setPosition below, because the position
                      // adds them.
                      bonus4.setAnchorX(Companion.signedAt(record, 5));
                      bonus4.setAnchorY(Companion.signedAt(record, 6));
                      // The box is given as x = column 9, y = column 10, width = column 7, height
                      // = column 8.
                      bonus4.setBox(Companion.intAt(record, 9),
                          Companion.intAt(record, 10),
                          Companion.intAt(record, 7),
                          Companion.intAt(record, 8));
                      bonus4.setScore(Companion.intAt(record, 15));
                    }

                    bonus2.setPosition(
                        spawn[idx][0] + bonus2.getAnchorX(),
                        ((spawn[idx][1] + bonus2.getAnchorY())
                            / camera.getTileSize() + 1)
                            * camera.getTileSize() - camera.getTag());

                    bonus2.setDirection(spawn[idx][5] == 0 ? 1 : 2);
                    bonus2.setState(1);
                    mode = 1;
                    Bonus bonus6 = bonus2;
                    bonus2.mode = mode;

                    kindVal = spawn[idx][3];
                    Bonus bonus7 = bonus2;
                    bonus2.kind = kindVal;

                    Bonus bonus8 = bonus2;
                    // A continue here drops a bonus that was already built, so it is never stored
                    // in its slot.
                    switch (bonus2.kind) {
                      case 2: case 3: 
                        switch (aiMode) {
                          case 0: continue;
                        }
                        break;
                      case 1: 
                        switch (aiMode) {
                          case 14: continue;
                          case 0: bonus2.setDirection(1);
                        }
                    }

                    effectList2[slot] = bonus2;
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
        // Action commands are only placed outside scripted sequences and when the map has at least
        // one.
        if (!isScripted() && (screen = (instance)).actionCount > 0) {
          if (activeSprites == null) {
            activeSprites = new SpriteList();
          }

          // aiMode 14 uses one fixed command at (590, 320) instead of the map rows. aiMode 13
          // places none.
          if (aiMode == 14) {
            ActionCommand cmd;
            (cmd = new ActionCommand()).loadConfig(21);

            cmd.setPosition(590, 320);
            cmd.setState(1);
            cmd.setEnabled(true);
            activeSprites.add(cmd);
          } else if (aiMode != 13) {
            int[][] spawn = (camera.getTileMap());
            int idx = 0;

            for (int row = 0; row < camera.getTileCount(); ++row) {
              if (spawn[row][2] == 20) {
                ActionCommand cmd;
                (cmd = new ActionCommand()).loadConfig(spawn[row][4] + 1);

                cmd.setPosition(spawn[row][0] + cmd.getAnchorX(),
                    spawn[row][1] + cmd.getAnchorY());
                cmd.setState(1);

                // The reward index counts type-20 rows in map order, so rewardFlags needs at least
                // actionCount entries.
                int slot = idx;
                ActionCommand cmd2 = cmd;
                cmd.rewardIndex = slot;
                cmd.setEnabled(rewardFlags[idx] == 0);

                // Kind 5 is enabled when there is no player. It stays disabled while the player is
                // active.
                if (cmd.isKind(5)) {
                  if (player == null) {
                    cmd.setEnabled(true);
                  } else {
                    Hero hero;
                    if (!(hero = player).active) {
                      cmd.setEnabled(rewardFlags[idx] == 0);
                    } else cmd.setEnabled(false);
                  }
                }

                activeSprites.add(cmd);
                ++idx;
              }
            }
          }
        }

        // Triggers are built after the action commands and before props and blocks.
        buildTriggers();
        GameScreen owner;
        if ((owner = (instance)).propCount > 0) {
          owner.props = (new Decor[owner.propCount]);
          int[][] spawn = (camera.getTileMap());
          int idx = 0;

          for (int row = 0; row < camera.getTileCount(); ++row) {
            switch (spawn[row][2]) {
              case 14: case 15: case 16: case 17: case 19: 
                owner.props[idx] = new Decor();
                owner.props[idx].loadConfig(spawn[row][4] + 1);

                switch (spawn[row][2]) {
                  case 17: {
                    int f1;
                    // Type 17 props turn their anchor and box to match the facing from the spawn
                    // row.
                    switch (f1 = Actor2.toDirection(spawn[row][5], 3)) {
                      // Direction 1 swaps the x and y of both the anchor and the box.
                      case 1: {
                        int py = (owner.props[idx].getAnchorY());
                        int ox = (owner.props[idx].getAnchorX());
                        owner.props[idx].setAnchorX(py);
                        owner.props[idx].setAnchorY(ox);
                        owner.props[idx].setBox(
                            owner.props[idx].boxY, owner.props[idx].boxX,
                            owner.props[idx].boxHeight, owner.props[idx].boxWidth);
                        break;
                      }
                      // Direction 2 moves the anchor back by the box's y and shortens the box
                      // height by the same amount.
                      case 2: {
                        int dx = (owner.props[idx].getAnchorY()
                            - owner.props[idx].boxY);
                        int ox = (owner.props[idx].getAnchorX());
                        owner.props[idx].setAnchorX(dx);
                        owner.props[idx].setAnchorY(ox);
                        owner.props[idx].setBox(
                            owner.props[idx].boxY, owner.props[idx].boxX,
                            owner.props[idx].boxHeight - owner.props[idx].boxY,
                            owner.props[idx].boxWidth);
                        break;
                      }
                      // Direction 4 keeps the anchor's x but moves its y back by the box's y, and
                      // shortens the box height to match.
                      case 4: {
                        int ox = owner.props[idx].getAnchorX();
                        int dx = (owner.props[idx].getAnchorY()
                            - owner.props[idx].boxY);
                        owner.props[idx].setAnchorX(ox);
                        owner.props[idx].setAnchorY(dx);
                        owner.props[idx].setBox(
                            owner.props[idx].boxX, owner.props[idx].boxY,
                            owner.props[idx].boxWidth, owner.props[idx].boxHeight
                                - owner.props[idx].boxY);
                        break;
                      }
                    }
                    owner.props[idx].setDirection(f1);
                    break;
                  }
                  case 19: {
                    int f1;
                    switch (f1 = Actor2.toDirection(spawn[row][5], 2)) {
                      case 1: 
                        int ox = owner.props[idx].getAnchorX();
                        int py = (owner.props[idx].getAnchorY());
                        owner.props[idx].setAnchorX(ox);
                        owner.props[idx].setAnchorY(py);
                        break;
                    }
                    owner.props[idx].setDirection(f1);
                    break;
                  }
                }

                // Placed after any reorientation, since the position adds the adjusted anchor.
                owner.props[idx].setPosition(
                    spawn[row][0] + owner.props[idx].getAnchorX(),
                    spawn[row][1] + owner.props[idx].getAnchorY());

                owner.props[idx].setState(1);
                ++idx;
                break;
            }
          }
        }

        if ((owner = (instance)).blockCount > 0) {
          // The shared block registry is cleared before this level's blocks are built.
          if (Prop.registry != null) {
            Prop.registry.clear();
          }

          owner.blocks = (new Prop[owner.blockCount]);
          int[][] spawn = (camera.getTileMap());
          int idx = 0;

          for (int row = 0; row < camera.getTileCount(); ++row) {
            if (spawn[row][2] == 24) {
              owner.blocks[idx] = new Prop();
              // The type must be set first, because the position below reads the width.
              owner.blocks[idx].setType(spawn[row][3]);

              Prop prop;
              owner.blocks[idx].setPosition(
                  spawn[row][0]
                      - (prop = owner.blocks[idx]).width / 2,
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

    // Steps 0-3 each load one quarter of the resources.
    int step = stepIndex;
    // Example: with a count of 20 the quarter is 5, so step 2 loads items 10 to 15.
    int quarter = ResourceLoader.count / 4;
    int from = step * quarter;
    int to = (step + 1) * quarter;
    // With a count of zero nothing is loaded.
    if (from < ResourceLoader.count) {
      // Keeps the last range from going past the count.
      if (to >= ResourceLoader.count) {
        to = ResourceLoader.count;
      }
      ResourceLoader.load(from, to);
    }
    System.gc();
  }
}
