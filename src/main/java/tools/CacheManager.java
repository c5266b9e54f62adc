/*
 * Holds a shared concurrent map of cached objects by string key, emptied by clear.
 */
package tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {

    public final Map<String, Object> entries = new ConcurrentHashMap<>();

    public void clear() {
        entries.clear();
    }
}
