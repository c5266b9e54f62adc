/*
 * Runs a suspending block with a receiver at once on the calling thread, without dispatching,
 * until its first suspension. The outcome takes one of three paths: a thrown exception and an
 * immediate value are delivered to the completion here, while a suspension leaves the completion
 * to be resumed later by the coroutine itself.
 */
package coroutines.support

import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

object CoroutineStarter {
    fun <R, T> startCoroutineUndispatched(
        block: suspend (R) -> T,
        receiver: R,
        completion: Continuation<T>
    ) {
        // From here on, the continuation returned by the probe hook is the one that gets resumed,
        // since debug probes may wrap it.
        val safeCompletion = probeCoroutineCreated(completion)
        val result = try {
            val context = completion.context
            // The completion's thread context stays installed while the block runs up to its first suspension.
            val oldValue = updateThreadContext(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(receiver, safeCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch(e: Throwable) {
            safeCompletion.resumeWith(Result.failure(e))
            return
        }
        if(result === COROUTINE_SUSPENDED) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        safeCompletion.resumeWith(Result.success(result as T))
    }
}
