package core.refs

import kotlin.reflect.KClassifier as Keyed

/**
 * A [Keyed] that can test objects against itself and provides its own hash code.
 */
public interface Equatable<in T> : Keyed {
    /**
     * Checks whether [other] matches this [Equatable].
     * @param other The object to check.
     * @return True if it matches, false otherwise.
     */
    public fun matches(other: Any?): Boolean

    /**
     * Generates a hash code for this [Equatable].
     * @return The hash code.
     */
    override fun hashCode(): Int
}
