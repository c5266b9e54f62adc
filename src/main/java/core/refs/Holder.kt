package core.refs

/**
 * A [Referable] that holds a value.
 */
public interface Holder<V> : Referable<V>
