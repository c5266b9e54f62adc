/*
 * Holds an optional onClose callback for an instance of type T.
 */
package di.core

data class InstanceCallbacks<T>(
    val onClose: ((T) -> Unit)? = null
) {
    override fun toString(): String = "Callbacks(onClose=$onClose)"
}
