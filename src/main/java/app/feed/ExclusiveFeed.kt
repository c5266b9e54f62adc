/*
 * Serves the exclusive news feed as one page: only the first request fetches items, and later
 * pages come back empty so paging stops there.
 */
package app.feed

import app.core.dispatch.NewsRepository
import io.reactivex.Single
import news.fragment.NewsItem2
import app.news3.NewsFragment

class ExclusiveFeed : NewsFragment() {
    /**
     * Offset zero asks the repository for 50 items, while any later offset, such as 50, yields an
     * empty list without a request.
     */
    override fun loadPageObservable(apiHelper: NewsRepository, page: Int, offset: Int, count: Int, fromPullToRefresh: Boolean): Single<List<NewsItem2>> =
            if (offset > 0) Single.just<List<NewsItem2>>(emptyList()) else apiHelper.exclusiveNews(50, fromPullToRefresh)


    override fun getScreenName(): String = "exclusive"

    companion object {
    }

    override fun getItemId(item: NewsItem2): Int = -4
}
