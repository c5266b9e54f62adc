package app.jobs

import hg.c1_2
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import future.d_2
import w8.c_2

/**
 * The job's completion callback receives null on success, a CancellationException on cancel, or
 * another failure.
 */
class JobListenableFuture<R>(
    private val job: c1_2,
    private val underlying: d_2<R> = d_2.s()
) : c_2<R> {

    init {
        job.l0 { exception ->
            when (exception) {
                // Success carries no value, so complete() must have run before the job ends, or
                // require throws.
                null -> require(underlying.isDone)
                is CancellationException -> underlying.cancel(true)
                else -> underlying.p(exception.cause ?: exception)
            }
        }
    }
    override fun addListener(runnable: Runnable?, executor: Executor?) = underlying.addListener(runnable, executor)

    fun complete(value: R) {
        underlying.o(value)
    }

    override fun cancel(mayInterruptIfRunning: Boolean) = underlying.cancel(mayInterruptIfRunning)

    override fun get(): R = underlying.get()

    override fun isCancelled() = underlying.isCancelled

    override fun isDone() = underlying.isDone

    override fun get(timeout: Long, unit: TimeUnit?) = underlying.get(timeout, unit)
}
