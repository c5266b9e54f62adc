/*
 * Three states; COROUTINE_SUSPENDED supplies the suspension marker value.
 */
package coroutines

enum class CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED
}
