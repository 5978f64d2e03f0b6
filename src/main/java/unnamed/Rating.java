package unnamed;

/**
 * The results' combined rating and the rewards each rating earns on each level. A rank is 0, 1 or
 * 2, and 2 is the star.
 */
public final class Rating {
    /** bonus[level][rank] holds (kind, amount) pairs: kind 0 is experience, 1 is coins. */
    public static final int[][][] bonus = new int[16][][];

    static {
        for (int level = 0; level < 16; level++) {
            bonus[level] = new int[][]{
                {0, 20 + level * 10},
                {0, 40 + level * 10, 1, 10},
                {0, 60 + level * 10, 1, 20}
            };
        }
    }

    /** The rating is the lower of the hit rank and the time rank. */
    public static int rank(int hitRank, int timeRank) {
        return Math.min(hitRank, timeRank);
    }
}
