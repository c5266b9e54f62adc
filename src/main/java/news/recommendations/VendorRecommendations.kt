/*
 * Gets recommendations from the repository's vendor call, passing the vendor, user id, url and
 * user agent unchanged. Opening an item can send a statistics request and always logs an analytics
 * event. Viewing the block logs a second event, which carries no item id.
 */
package news.recommendations

import common.AppContextProvider
import app.core.dispatch.NewsRepository
import app.logging.ErrorReporter
import app.text.Log2
import app.tracking.AnalyticsEvent
import app.tracking.ScreenEventTracker
import io.reactivex.internal.functions.Functions
import news.fragment.NewsItem2
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

open class VendorRecommendations(
    private val apiHelper: NewsRepository,
    private val vendor: String,
    private val userId: String,
    private val url: String,
    private val userAgent: String
) : RecommendationsSource {
    override fun getRecommendations(): Single<List<NewsItem2>> {
        val single: Single<List<NewsItem2>> =
            apiHelper.vendorRecommendations(vendor, userId, url, userAgent)
        return single
    }

    override fun openItem(itemInfo: NewsItem2) {
        // The statistics request is sent only for a non-empty click URL. It runs on the IO
        // scheduler without being awaited, so the analytics event below is logged right away. A
        // failure goes to the error reporter.
        if (itemInfo.clickUrl.isNotEmpty()) {
            apiHelper.sendStatistics(itemInfo.clickUrl)
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), { throwable: Throwable -> logError(throwable) })
        }
        Log2.getHelper(ScreenEventTracker::class.java)
            .trackEvent(
                AppContextProvider.empty(),
                AnalyticsEvent("vendor_popular_news", "open", itemInfo.id.toString())
            )
    }

    /**
     * The view event carries only the event type and action.
     */
    override fun trackView(screenName: String) {
        Log2.getHelper(ScreenEventTracker::class.java)
            .trackEvent(AppContextProvider.empty(), AnalyticsEvent("vendor_popular_news", "view"))
    }

    companion object {
        private fun logError(e: Throwable) {
            Log2.getHelper(ErrorReporter::class.java).logError(e)
        }
    }
}
