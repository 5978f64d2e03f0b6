package unnamed;

public final class SharedState {

    /**
     * Public static slot for one GameData reference.
     */
    public static GameData engine;
}
