package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * The data controller: the tables of the "database" archive, their '|'-separated cells, the text
 * packs, and where each of the 16 levels starts (its world for Viewport.loadLevel and its first
 * scene there).
 */
public final class Controller
{
    public static Database database;

    private static final int[] levelMaps = { 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4 };
    private static final int[] levelScenes = { 0, 2, 4, 6, 0, 2, 4, 6, 0, 2, 4, 8, 0, 2, 4, 5 };

    public static LevelData2 loadTable(int id)
    {
        return database.readRecord(id);
    }

    /** The col-th field of a row, "" past the last one. */
    public static String getField(String row, int col)
    {
        String[] fields = LevelData2.split(row, "|");
        return col < fields.length ? fields[col] : "";
    }

    public static int parseCell(String row, int col)
    {
        return Integer.parseInt(getField(row, col).trim());
    }

    /** A list of numbers inside one field, split by ','. */
    public static int[] parseIntArray(String field)
    {
        if (field.trim().length() == 0)
            return new int[0];
        String[] parts = LevelData2.split(field, ",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            values[i] = Integer.parseInt(parts[i].trim());
        return values;
    }

    /** The rows whose fields cols[i] equal keys[i], in table order. */
    public static String[] query(LevelData2 table, int[] cols, String[] keys)
    {
        Vector found = new Vector();
        for (int i = 0; i < table.lineCount; i++)
        {
            String row = table.getRow(i);
            int k = 0;
            while (k < cols.length && getField(row, cols[k]).trim().equals(keys[k]))
                k++;
            if (k == cols.length)
                found.addElement(row);
        }
        String[] rows = new String[found.size()];
        found.copyInto(rows);
        return rows;
    }

    /** Text pack n ("pack1".."pack3"), read entry by entry with openEntry. */
    public static BinArchive openPack(int n)
    {
        try
        {
            return new BinArchive("pack" + n);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static int getMap(int level)
    {
        return levelMaps[level];
    }

    public static int getFirstScene(int level)
    {
        return levelScenes[level];
    }

    /** The viewport rectangle: the whole 640x360 screen. */
    public static int[] screenRect()
    {
        return new int[] { 0, 0, 640, 360 };
    }
}
