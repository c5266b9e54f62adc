/*
 * Turns an upstream count into a categoryNewsList request for the fixed page and reload values.
 */
package app.news5

import app.core.dispatch.NewsRepository
import io.reactivex.SingleSource
import news.fragment.NewsItem2

class LoadNewsPageFunction internal constructor(
    private val apiHelper: NewsRepository,
    private val page: Int,
    private val reload: Boolean
) : (Int) -> SingleSource<out List<NewsItem2>> {

    /**
     * The last flag is true when count is zero or negative.
     */
    override fun invoke(count: Int): SingleSource<out List<NewsItem2>> = apiHelper.categoryNewsList(
        50,
        page,
        25,
        reload,
        count <= 0
    )
}
