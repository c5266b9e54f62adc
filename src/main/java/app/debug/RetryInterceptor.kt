/*
 * Applies one adjustable timeout to connect, read and write for each request passing through the
 * chain. A timed-out call is not retried here: the timeout grows by backoffFactor for later
 * requests, a timeout event is tracked, and the exception is rethrown.
 */
package app.debug

import app.text.Log2
import app.tracking.AnalyticsEvent
import app.tracking.ScreenEventTracker
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.Interceptor
import common.AppContextProvider

class RetryInterceptor(
    private var currentTimeout: Int = 3_000,
    private val backoffFactor: Float = 1.25F,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            val connTimeout = currentTimeout
            return chain.withConnectTimeout(connTimeout, TimeUnit.MILLISECONDS)
                    .withReadTimeout(currentTimeout, TimeUnit.MILLISECONDS)
                    .withWriteTimeout(currentTimeout, TimeUnit.MILLISECONDS)
                    .proceed(request)
        } catch (ex: SocketTimeoutException) {
            // Example with defaults: 3000 ms becomes 3750, then 4687 after truncation to Int.
            currentTimeout = (currentTimeout * backoffFactor).toInt()
            Log2.getHelper(ScreenEventTracker::class.java)
                .trackEvent(AppContextProvider.empty(),
                    AnalyticsEvent("exception", "timeout")
                )
            throw ex
        }
    }
}
