package unnamed;

import java.util.Map;

public final class MapUtil {

    private MapUtil() {
    }

    /**
     * A hash table capacity that holds the expected number of entries without resizing.
     */
    public static int capacityFor(int expectedSize) {
        return expectedSize < 3 ? expectedSize + 1 : (int) (expectedSize / 0.75f + 1.0f);
    }

    @SuppressWarnings("unchecked")
    public static void putPairs(Map map, KeyValuePair[] pairs) {
        for (KeyValuePair pair : pairs) {
            map.put(pair.key, pair.value);
        }
    }
}
