/*
 * Produces a value of type T from a single no-argument call.
 */
package by.melvono.core.cache;

public interface CallableManager<T> {
    T call();
}
