package unnamed;

/** The speaker-marker table (database table 24), read on the first GameScreen.addMarker. */
public final class MarkerTable {
    public static LevelData2 rows;
}
