package unnamed;

/**
 * Loads each resource on first request. The slot index k matches the position of the id in
 * ImageNames.
 */
public final class ResourceCache {
    private static BinArchive[] cache;
    public static int count;

    public static BinArchive get(int id) {
        for (int k = 0; k < count; k++)
            if (ImageNames.imageIds[k] == id) {
                // If loading fails, the slot stays null, so this call returns null and the next
                // call tries again.
                if (cache[k] == null)
                    try {
                        cache[k] = new BinArchive(ImageNames.pictureNames[k], true, false);
                        cache[k].closeStream();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                return cache[k];
            }
        return null;
    }

    /**
     * Clears the cached images of the slots from up to, not including, end.
     */
    public static void releaseRange(int from, int end) {
        for (int k = from; k < end; k++)
            if (cache[k] != null)
                cache[k].clearCache();
    }

    static {
        count = ImageNames.imageIds.length;
        cache = new BinArchive[count];
    }
}
