/*
 * Declares an empty generic marker interface with no members.
 */
package core.refs

public interface Referable<R>
