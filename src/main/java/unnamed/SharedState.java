package unnamed;

public final class SharedState {

    /**
     * Public static slot for one LevelData2 reference.
     */
    public static LevelData2 engine;
}
