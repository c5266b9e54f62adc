package core.refs

/**
 * A [Referable] that is also a function.
 */
public interface Lookup<R> : Referable<R>, Function<R>
