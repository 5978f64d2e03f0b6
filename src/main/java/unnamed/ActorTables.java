package unnamed;

/**
 * Actor's cached tables: 7 (animation per type and state) and 8 (stats per type).
 */
final class ActorTables {
	static LevelData2 animationData;
	static int[][] animationIndex;
	static LevelData2 statData;
}
