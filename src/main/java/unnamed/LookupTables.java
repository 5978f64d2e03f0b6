/*
 * Static holders for two text objects and an integer table.
 */
package unnamed;

public final class LookupTables {
   static LevelData2 primaryText;
   static LevelData2 secondaryText;
   static int[][] table;
}
