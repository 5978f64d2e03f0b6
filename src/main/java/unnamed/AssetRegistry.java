package unnamed;

/**
 * Package-level static holders for two GameData references and a grid.
 */
public class AssetRegistry {

    static GameData primaryEngine;
    static GameData secondaryEngine;
    static int[][] collisionGrid;

}
