package unnamed;

/**
 * Holds a data table reference and an index array.
 */
public final class ConfigTables {

	/**
	 * Static, so all callers share one table and index.
	 */
	static LevelData2 animationData;

	static int[][] animationIndex;
}
