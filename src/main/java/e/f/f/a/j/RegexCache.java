/*
 * Caches compiled regular expressions by their source text in a bounded map that evicts the least
 * recently used entry.
 */
package e.f.f.a.j;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegexCache {

    public static class LRUCache<K, V> {
        public int maxSize;
        public LinkedHashMap<K, V> map;

        public LRUCache(int maxSize) {
            this.maxSize = maxSize;
            // Access order moves an entry to the newest end on every get. removeEldestEntry drops
            // the oldest entry once size passes maxSize, so with 100 the 101st distinct pattern
            // evicts the one unused longest.
            this.map = new LinkedHashMap<K, V>((maxSize * 4 / 3) + 1, 0.75F, true) {
                @Override
                public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                    return size() > LRUCache.this.maxSize;
                }
            };
        }
    }

    public LRUCache<String, Pattern> cache;

    public RegexCache(int maxSize) {
        this.cache = new LRUCache<>(maxSize);
    }

    public Pattern getPatternForRegex(String patternString) {
        Pattern pattern;
        // Even a get changes the access order, so reads take the lock too.
        synchronized (cache) {
            pattern = cache.map.get(patternString);
        }
        if (pattern == null) {
            // Compiling runs outside the lock, so two threads that miss at once may both compile,
            // and the later put replaces the earlier entry.
            pattern = Pattern.compile(patternString);
            synchronized (cache) {
                cache.map.put(patternString, pattern);
            }
        }
        return pattern;
    }
}
