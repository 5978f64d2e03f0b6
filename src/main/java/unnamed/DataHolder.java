/*
 * Static holders for two LevelData2 tables and an int grid.
 */
package unnamed;

public final class DataHolder
{
   public static LevelData2 bonusTable;
    static LevelData2 strings;
   static int[][] grid;
    
}
