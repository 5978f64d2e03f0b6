package unnamed;

/**
 * Names shown in the game: the level of a saved slot (names[level]) and, above a boss's energy
 * bar, the boss (names[type - 1]).
 */
public final class SoundIds {
    public static final String[] names = new String[]{
        "第1关", "第2关", "第3关", "第4关", "第5关", "第6关", "第7关", "第8关",
        "第9关", "第10关", "第11关", "第12关", "第13关", "第14关", "第15关", "第16关"
    };
}
