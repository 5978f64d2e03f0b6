package unnamed;

/**
 * Loads each resource on first request. The slot index k matches the position of the id in
 * ResourceTable.
 */
public final class ResourceCache {
    private static BinFile[] cache;
    public static int count;

    public static BinFile get(int id) {
        for (int k = 0; k < count; k++)
            if (ResourceTable.ids[k] == id) {
                // If loading fails, the slot stays null, so this call returns null and the next
                // call tries again.
                if (cache[k] == null)
                    try {
                        cache[k] = new BinFile(ResourceTable.paths[k], true, false);
                        cache[k].closeStream();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                return cache[k];
            }
        return null;
    }

    /**
     * The count parameter shadows the field and acts as an exclusive end index, not a length.
     */
    public static void releaseRange(int from, int count) {
        for (int k = from; k < count; k++)
            if (cache[k] != null)
                cache[k].clearCache();
    }

    static {
        count = ResourceTable.ids.length;
        cache = new BinFile[count];
    }
}
