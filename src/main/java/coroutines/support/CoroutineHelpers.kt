/*
 * Starts or resumes coroutines through the dispatcher of their context rather than on the calling
 * thread, and sends any failure during that start to a continuation. Both starters pass a caught
 * throwable to resumeWithException, so the failure reaches the continuation and also propagates
 * out of the call.
 */
package coroutines.support

import kotlinx.coroutines.internal.resumeCancellableWith
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

object CoroutineHelpers {
    fun <R, T> startCoroutineWithReceiver(
        block: suspend (R) -> T,
        receiver: R,
        completion: Continuation<T>,
        onCancellation: ((cause: Throwable) -> Unit)? = null
    ) {
        try {
            // This creates the coroutine without running or intercepting it, so no code of block
            // executes until the resume below.
            val newCoroutine = block.createCoroutineUnintercepted(receiver, completion)
            newCoroutine.intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
        } catch (e: Throwable) {
            resumeWithException(completion, e)
        }
    }

    fun resumeWithUnit(
        actionBlock: Continuation<Unit>,
        fallbackContinuation: Continuation<*>
    ) {
        try {
            // A failure here is reported to fallbackContinuation, not to actionBlock itself.
            actionBlock.intercepted().resumeCancellableWith(Result.success(Unit), null)
        } catch (e: Throwable) {
            resumeWithException(fallbackContinuation, e)
        }
    }

    // Hands the failure to the continuation and then rethrows it to the caller.
    fun resumeWithException(targetContinuation: Continuation<*>, exception: Throwable): Nothing {
        targetContinuation.resumeWith(Result.failure(exception))
        throw exception
    }
}
