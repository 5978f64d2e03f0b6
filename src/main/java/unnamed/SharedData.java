package unnamed;

/**
 * 共享数据
 *
 */
public final class SharedData {

    /**
     * Static holders shared between classes; the class is never instantiated.
     */
    static LevelData2 primaryTable;
    public static LevelData2 markerTable;
    static int[][] cachedLayout;
}
