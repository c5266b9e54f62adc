package core.refs

/**
 * A [Holder] that can be invoked to get its value.
 */
public interface Ref<V> : Holder<V>, Function0<V> {
    /**
     * Gets the value.
     * @return The value.
     */
    public fun get(): V

    /**
     * A [Lookup] that can be invoked to get the value.
     */
    public interface Writable<V> : Lookup<V>, Function0<V>

    /**
     * Gets the [Writable] for this [Ref].
     * @return The [Writable].
     */
    public fun writable(): Writable<V>?
}
