/*
 * Exposes a coroutine Job as a Guava ListenableFuture whose value is held in a SettableFuture.
 * complete() must set the value before the job finishes normally, because the completion handler
 * then requires the future to be done. Cancelling the job cancels the future, and a failure passes
 * on its cause when present; cancelling the future does not touch the job.
 */
package app.jobs

import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture

class JobListenableFuture<R>(
    private val job: Job,
    private val underlying: SettableFuture<R> = SettableFuture.create()
) : ListenableFuture<R> {

    init {
        job.invokeOnCompletion { exception ->
            when (exception) {
                null -> require(underlying.isDone)
                is CancellationException -> underlying.cancel(true)
                else -> underlying.setException(exception.cause ?: exception)
            }
        }
    }
    override fun addListener(runnable: Runnable?, executor: Executor?) = underlying.addListener(runnable, executor)

    fun complete(value: R) {
        underlying.set(value)
    }

    override fun cancel(mayInterruptIfRunning: Boolean) = underlying.cancel(mayInterruptIfRunning)

    override fun get(): R = underlying.get()

    override fun isCancelled() = underlying.isCancelled

    override fun isDone() = underlying.isDone

    override fun get(timeout: Long, unit: TimeUnit?) = underlying.get(timeout, unit)
}
