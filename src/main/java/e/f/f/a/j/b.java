package e.f.f.a.j;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Bounded cache of compiled regex patterns, keyed by the pattern source string.
 */
public class b {

    /**
     * Size-capped map that evicts the least recently accessed entry once size exceeds the cap.
     */
    public static class a<K, V> {
        public int b;
        public LinkedHashMap<K, V> a_4;

        public a(int maxSize) {
            this.b = maxSize;
            // Initial capacity maxSize*4/3+1 (134 for 100) keeps the table from resizing before
            // eviction starts at load factor 0.75. The true flag selects access order, so get()
            // refreshes an entry.
            this.a_4 = new LinkedHashMap<K, V>((maxSize * 4 / 3) + 1, 0.75F, true) {
                @Override
                public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                    return size() > a.this.b;
                }
            };
        }
    }

    public a<String, Pattern> a_4;

    public b(int maxSize) {
        this.a_4 = new a<>(maxSize);
    }

    public Pattern a(String patternString) {
        Pattern pattern;
        // get() reorders an access-ordered LinkedHashMap, so even reads need the lock.
        synchronized (a_4) {
            pattern = a_4.a_4.get(patternString);
        }
        if (pattern == null) {
            // Compiles outside the lock. Two threads may both compile the same string, and the
            // later put replaces an equivalent Pattern.
            pattern = Pattern.compile(patternString);
            synchronized (a_4) {
                a_4.a_4.put(patternString, pattern);
            }
        }
        return pattern;
    }
}
