/*
 * Declares lookups of single instances, sets and their providers, keyed by the requested class
 * object.
 */
package inject;

import java.util.Set;

import com.google.firebase.inject.Provider;

public interface ComponentContainer {

    <T> T get(Class<T> anInterface);

    <T> Provider<Set<T>> getSetProvider(Class<T> anInterface);

    <T> Set<T> getAll(Class<T> anInterface);

    <T> Provider<T> getProvider(Class<T> anInterface);

}
