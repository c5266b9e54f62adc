package app.text;

import java.util.HashMap;
import java.util.Map;

import w0.d_2;

public class MapUtils {
    @SafeVarargs
    public static <KeyType, ValueType> Map<KeyType, ValueType> mapOf(d_2<KeyType, ValueType>... entries) {
        Map<KeyType, ValueType> map = new HashMap<>();
        for (d_2<KeyType, ValueType> entry : entries) {
            // A duplicate key overwrites the earlier entry; the map is a mutable HashMap.
            map.put(entry.a, entry.b);
        }
        return map;
    }
}
