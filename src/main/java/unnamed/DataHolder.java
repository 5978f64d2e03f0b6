package unnamed;

/**
 * Shared static slots. Nothing here fills them, so each starts as null.
 */
public final class DataHolder
{
   public static LevelData2 sharedStrings;
    static LevelData2 strings;
   static int[][] grid;
    
}
