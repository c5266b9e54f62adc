/*
 * Loads recommended news from the repository, using the stored config together with the request
 * time and item limit. On success it passes the list to updateOrders and then, when ads are both
 * enabled and allowed, fetches one ad entry and inserts it into a copy of the list. Opening an
 * item or viewing the block sends an analytics event through the screen event tracker.
 */
package news.recommendations

import config.AppConfig
import common.AppContextProvider
import app.core.dispatch.NewsRepository
import app.text.Log2
import app.tracking.AnalyticsEvent
import app.tracking.ScreenEventTracker
import news.fragment.NewsItem2
import io.reactivex.Single

class InternalRecommendations(
    val apiHelper: NewsRepository,
    private val requestTime: Long,
    private val imageHeight: Int,
    private val language: String,
    private val config: AppConfig,
    private val limit: Int
) : RecommendationsSource {
    override fun getRecommendations(): Single<List<NewsItem2>> {
        val loadRecommendations = apiHelper.recommendedNewsList(
            config.newsSource,
            requestTime,
            config.newsCategory,
            config.adsEnabled,
            config.newsRegion,
            config.deviceType,
            limit
        )
        // updateOrders runs as a side effect on the plain list, before any ad entry is added.
        return loadRecommendations.doOnSuccess { itemInfos ->
            apiHelper.updateOrders(
                itemInfos
            )
        }.flatMap { recommendations ->
            if (config.adsEnabled && config.adsAllowed) {
                // Insert the ad entry at its own position, or third when it has none.
                return@flatMap apiHelper.recommendedAdsEntry(
                    imageHeight,
                    config.adsZoneId,
                    config.deviceType
                )
                    .map<List<NewsItem2>> { itemInfo: NewsItem2 ->
                        val result: MutableList<NewsItem2> = ArrayList(recommendations)
                        // The ad goes at its own position when that is above zero, otherwise at
                        // index 2, the third slot. For example, 5 items with position 0 give 6
                        // items with the ad third. If the index is past the list end, add throws,
                        // and onErrorReturn falls back to the list without the ad. A failed ad
                        // fetch falls back the same way.
                        result.add(if (itemInfo.position > 0) itemInfo.position else 2, itemInfo)
                        result.subList(0, result.size)
                    }
                    .doOnError { throwable: Throwable -> throwable.printStackTrace() }.onErrorReturn { recommendations }
            } else {
                // Without ads, the loaded list is emitted unchanged.
                return@flatMap Single.just(recommendations)
            }
        }
    }

    override fun openItem(itemInfo: NewsItem2) {
        Log2.getHelper(ScreenEventTracker::class.java)
            .trackEvent(
                AppContextProvider.empty(),
                AnalyticsEvent("tutby_popular_news", "open", itemInfo.id.toString())
            )
    }

    override fun trackView(screenName: String) {
        Log2.getHelper(ScreenEventTracker::class.java)
            .trackEvent(AppContextProvider.empty(), AnalyticsEvent("tutby_popular_news", "view"))
    }
}
