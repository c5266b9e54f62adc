/*
 * Contract for loading recommended news items and reporting item opens and views.
 */
package news.recommendations

import news.fragment.NewsItem2
import io.reactivex.Single

interface RecommendationsSource {
    fun getRecommendations(): Single<List<NewsItem2>>
    fun openItem(itemInfo: NewsItem2)
    fun trackView(screenName: String)
}
