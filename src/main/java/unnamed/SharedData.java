package unnamed;

/**
 * 共享数据
 *
 */
public final class SharedData {

    /**
     * Static holders shared between classes; the class is never instantiated.
     */
    static Record primaryTable;
    public static Record sharedTable;
    static int[][] cachedLayout;
}
