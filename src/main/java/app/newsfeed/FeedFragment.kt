/*
 * A news list whose pages come from popularNewsList. It passes page, count and the refresh flag,
 * ignores the category id, and reports under the screen name popular.
 */
package app.newsfeed

import app.core.dispatch.NewsRepository
import app.news3.NewsFragment
import io.reactivex.Single
import news.fragment.NewsItem2

class FeedFragment : NewsFragment() {

    override fun loadPageObservable(apiHelper: NewsRepository, catId: Int, page: Int, count: Int, fromPullToRefresh: Boolean): Single<List<NewsItem2>> =
            apiHelper.popularNewsList(page, count, false, fromPullToRefresh)

    override fun getScreenName(): String = "popular"
}
