package unnamed;

/**
 * Applies the row of a per-stage table that matches the enemy's type and state.
 */
public final class StageSetup {
    private static LevelData2 loadedText;
    static LevelData2 sharedText;
    private static int[][] levelTable;

    public static void applyState(Enemy enemy) {
        // The table is parsed only once and then cached. If the text fails to load, loading is
        // tried again on every call and no animation is set.
        if (loadedText == null) {
            loadedText = Controller.loadTable(0);
            if (loadedText == null) {
                levelTable = null;
            } else {
                levelTable = new int[loadedText.lineCount][];
                for (int i = 0; i < levelTable.length; i++) {
                    // The split only counts the fields. Each value is parsed by its field index.
                    String[] parts = LevelData2.split(loadedText.getRow(i), "|");
                    levelTable[i] = new int[parts.length];
                    for (int j = 0; j < levelTable[i].length; j++) {
                        levelTable[i][j] = Controller.parseCell(loadedText.getRow(i), j);
                    }
                }
            }
        }

        if (levelTable == null) {
            enemy.setAnimation((Animation) null);
        } else {
            for (int i = 0; i < levelTable.length; i++) {
                // Rows need at least 12 fields. Every matching row is applied, so the last one
                // wins.
                if (levelTable[i][0] == enemy.getType() && levelTable[i][1] == enemy.getState()) {
                    Animation animation = new Animation(levelTable[i][4] > 0);
                    animation.setFrames(levelTable[i][2], levelTable[i][3]);
                    animation.setDelay(levelTable[i][5]);
                    animation.setRepeat(levelTable[i][7]);
                    enemy.setAnimation(animation);

                    int speed = levelTable[i][6];
                    // A speed of zero or less keeps the current speed.
                    if (speed > 0) {
                        enemy.setSpeed(speed);
                    }

                    Actor2 actor = enemy;

                    actor.hitOffsetX = levelTable[i][10];
                    actor.hitOffsetY = levelTable[i][11];
                    actor.hitWidth = levelTable[i][8];
                    actor.hitHeight = levelTable[i][9];

                }
            }
        }
    }
}
