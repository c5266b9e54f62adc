/*
 * Implements the two convenience lookups of ComponentContainer on top of its provider lookups,
 * returning null from get when no provider exists.
 */
package inject;

import java.util.Set;

import com.google.firebase.inject.Provider;

public abstract class BaseContainer implements ComponentContainer {

    @Override
    public <T> T get(Class<T> anInterface) {
        Provider<T> provider = getProvider(anInterface);
        return provider == null ? null : provider.get();
    }

    @Override
    public <T> Set<T> getAll(Class<T> anInterface) {
        return getSetProvider(anInterface).get();
    }

}
