/*
 * Suspension marker; the getter returns the single COROUTINE_SUSPENDED enum constant.
 */
package coroutines

val COROUTINE_SUSPENDED: Any get() = CoroutineState.COROUTINE_SUSPENDED
