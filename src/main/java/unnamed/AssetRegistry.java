package unnamed;

/**
 * Package-level static holders for two LevelData2 references and a grid.
 */
public class AssetRegistry {

    static LevelData2 primaryEngine;
    static LevelData2 secondaryEngine;
    static int[][] collisionGrid;

}
