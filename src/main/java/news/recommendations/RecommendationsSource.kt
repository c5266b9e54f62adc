package news.recommendations

import news.fragment.NewsItem
import io.reactivex.Single

/**
 * Common contract for the vendor and internal sources, so callers can load, open and track either
 * one.
 */
interface RecommendationsSource {
    fun getRecommendations(): Single<List<NewsItem>>
    fun openItem(itemInfo: NewsItem)
    fun trackView(screenName: String)
}
