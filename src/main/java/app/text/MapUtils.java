/*
 * Builds a mutable HashMap from key/value pairs; for a repeated key the later pair wins.
 */
package app.text;

import java.util.HashMap;
import java.util.Map;

import androidx.core.util.Pair;

public class MapUtils {
    @SafeVarargs
    public static <KeyType, ValueType> Map<KeyType, ValueType> mapOf(Pair<KeyType, ValueType>... entries) {
        Map<KeyType, ValueType> map = new HashMap<>();
        for (Pair<KeyType, ValueType> entry : entries) {
            map.put(entry.first, entry.second);
        }
        return map;
    }
}
