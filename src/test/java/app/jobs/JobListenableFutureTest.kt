/*
 * Checks how a JobListenableFuture follows the coroutine Job it wraps. A value completed before
 * the Job ends is what get returns. Cancelling the Job cancels the future. A Job that fails makes
 * get throw an ExecutionException whose cause is that same exception.
 */
package app.jobs

import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.util.concurrent.ExecutionException

class JobListenableFutureTest {

    @Test
    fun carriesTheValueCompletedBeforeTheJobEnds() {
        val job = Job()
        val future = JobListenableFuture<String>(job)

        // The value is set before the job completes, which is the order this test covers.
        future.complete("result")
        job.complete()

        assertEquals("result", future.get())
    }

    @Test
    fun cancelledJobCancelsTheFuture() {
        val job = Job()
        val future = JobListenableFuture<String>(job)

        job.cancel()

        assertTrue(future.isCancelled)
    }

    @Test
    fun failedJobFailsTheFuture() {
        val job = Job()
        val future = JobListenableFuture<String>(job)
        val failure = IOException("offline")

        job.completeExceptionally(failure)

        // The test returns on the expected exception; reaching the throw below means get did not
        // fail.
        try {
            future.get()
        } catch (e: ExecutionException) {
            assertSame(failure, e.cause)
            return
        }
        throw AssertionError("not thrown")
    }
}
