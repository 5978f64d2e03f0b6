package unnamed;

/**
 * Hero's cached table 17 (animation per action change).
 */
final class MenuData {
	static LevelData2 data;
	static int[][] rows;
}
