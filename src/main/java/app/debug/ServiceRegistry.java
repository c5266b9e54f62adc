/*
 * Holds one service per class key: a second register replaces the first, and get gives null when
 * nothing is registered.
 */
package app.debug;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {

    private final Map<Class<?>, Object> services = new HashMap<>();

    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public Object get(Class<?> type) {
        return services.get(type);
    }
}
