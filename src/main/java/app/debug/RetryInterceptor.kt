package app.debug

import app.text.Log2
import app.tracking.AnalyticsEvent
import app.tracking.ScreenEventTracker
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import ng.e0_2
import ng.x_2
import o6.AppContextProvider

class RetryInterceptor(
    private var currentTimeout: Int = 3_000,
    private val backoffFactor: Float = 1.25F,
) : x_2 {

    override fun intercept(chain: x_2.a_2): e0_2 {
        val request = chain.c()
        try {
            val connTimeout = currentTimeout
            return chain.a(connTimeout, TimeUnit.MILLISECONDS)
                    .e(currentTimeout, TimeUnit.MILLISECONDS)
                    .e(currentTimeout, TimeUnit.MILLISECONDS)
                    .b(request)
        } catch (ex: SocketTimeoutException) {
            // The timeout grows only here and is kept for later requests. For example, 3000
            // becomes 3750, then 4687.
            currentTimeout = (currentTimeout * backoffFactor).toInt()
            Log2.getHelper(ScreenEventTracker::class.java)
                .trackEvent(AppContextProvider.getContext(),
                    AnalyticsEvent("exception", "timeout")
                )
            // Rethrown so the caller still sees the timeout; this interceptor does not retry the
            // request itself.
            throw ex
        }
    }
}
