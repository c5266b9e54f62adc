package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.throwOnFailure

/**
 * Creates a coroutine from this suspending function with the given [receiver] that reports to [completion].
 * The returned continuation is not intercepted.
 */
public fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // The probe wraps completion first, so the created coroutine reports through it.
    val probeCompletion = probeCoroutineCreated(completion)
    // Compiled suspend lambdas extend BaseContinuationImpl and build their own state machine;
    // other suspend functions need the wrapper below.
    return if (this is BaseContinuationImpl)
        create(receiver, probeCompletion)
    else {
        // The function is invoked as Function2 with the continuation appended, and returns either
        // a value or the suspension marker.
        createCoroutineFromSuspendFunction(probeCompletion) {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, it)
        }
    }
}

private inline fun <T> createCoroutineFromSuspendFunction(
    completion: Continuation<T>,
    crossinline block: (Continuation<T>) -> Any?
): Continuation<Unit> {
    val context = completion.context
    // An empty context gets a restricted continuation, which carries no context of its own.
    return if (context === EmptyCoroutineContext)
        object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
            private var label = 0
            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    // The first call rethrows a failed start, then runs the block; a
                    // non-suspending return completes immediately.
                    0 -> {
                        label = 1
                        result.throwOnFailure()
                        block(this) // run the block, may return or suspend
                    }
                    // Only reached after the block suspended; the resumed result becomes the
                    // coroutine's result. A third call throws.
                    1 -> {
                        label = 2
                        result.getOrThrow() // this is the result if the block didn't suspend
                    }
                    else -> error("This coroutine had already completed")
                }
        }
    else
        object : ContinuationImpl(completion as Continuation<Any?>, context) {
            private var label = 0
            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        result.throwOnFailure()
                        block(this) // run the block, may return or suspend
                    }
                    1 -> {
                        label = 2
                        result.getOrThrow() // this is the result if the block didn't suspend
                    }
                    else -> error("This coroutine had already completed")
                }
        }
}

/**
 * Returns the intercepted continuation when this is a [ContinuationImpl], otherwise this continuation.
 */
public fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() ?: this
