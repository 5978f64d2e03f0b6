package unnamed;

public final class CharIndexMap {
    private int lastIndex;
    private char lastChar;
    private boolean ready = false;
    private final char[] keys;
    private final byte[] values;

    /**
     * keys is sorted ascending, and values[i] is the value of keys[i].
     */
    public CharIndexMap(char[] keys, byte[] values) {
        this.keys = keys;
        this.values = values;
    }

    /**
     * Binary search over a sorted key table. It returns the index, or -(insertion point + 1) when
     * the char is absent. The last char and its result are cached once a search has run.
     */
    private int search(char ch) {
        int result;
        // A repeated char returns the cached result, including a cached negative one.
        if (!ready || ch != lastChar) {
            ready = true;
            char[] keys = this.keys;
            int lo = 0;
            int hi = keys.length - 1;
            for (; lo <= hi;) {
                // Shift binds looser than +, so this is (lo + hi) / 2. For example, lo 0 and hi 5
                // gives mid 2.
                int mid = lo + hi >> 1;
                char midVal;
                if ((midVal = keys[mid]) < ch) {
                    lo = mid + 1;
                } else if (midVal > ch) {
                    hi = mid - 1;
                } else {
                    lastChar = ch;
                    lastIndex = mid;
                    return mid;
                }
            }
            result = -(lo + 1);
        } else {
            result = lastIndex;
        }
        lastChar = ch;
        lastIndex = result;
        return result;
    }

    /**
     * Returns 0 for a char that is not in the table.
     */
    public final int lookup(char ch) {
        if (search(ch) < 0)
            return 0;
        return values[search(ch)];
    }
}
