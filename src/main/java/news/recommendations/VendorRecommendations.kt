package news.recommendations

import app.context.AppContextProvider
import app.core.dispatch.NewsRepository
import app.logging.ErrorReporter
import app.text.Log
import app.tracking.AnalyticsEvent
import app.tracking.ScreenEventTracker
import io.reactivex.internal.functions.Functions
import news.fragment.NewsItem
import io.reactivex.Single
import schedulers.SchedulersProvider

open class VendorRecommendations(
    private val apiHelper: NewsRepository,
    private val vendor: String,
    private val userId: String,
    private val url: String,
    private val userAgent: String
) : RecommendationsSource {
    override fun getRecommendations(): Single<List<NewsItem>> {
        val single: Single<List<NewsItem>> =
            apiHelper.vendorRecommendations(vendor, userId, url, userAgent)
        return single
    }

    override fun openItem(itemInfo: NewsItem) {
        // Items with an empty click URL skip the statistics call but are still tracked as opened.
        if (itemInfo.clickUrl.isNotEmpty()) {
            // Runs on the io scheduler without blocking the caller; its result is ignored and
            // failures go only to the error reporter.
            apiHelper.sendStatistics(itemInfo.clickUrl)
                .subscribeOn(SchedulersProvider.io())
                .subscribe(Functions.emptyConsumer(), { throwable: Throwable -> logError(throwable) })
        }
        // The item id is sent as the event label.
        Log.getHelper(ScreenEventTracker::class.java)
            .trackEvent(
                AppContextProvider.context(),
                AnalyticsEvent("vendor_popular_news", "open", itemInfo.id.toString())
            )
    }

    override fun trackView(screenName: String) {
        Log.getHelper(ScreenEventTracker::class.java)
            .trackEvent(AppContextProvider.context(), AnalyticsEvent("vendor_popular_news", "view"))
    }

    companion object {
        private fun logError(e: Throwable) {
            Log.getHelper(ErrorReporter::class.java).logError(e)
        }
    }
}
