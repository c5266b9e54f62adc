/*
 * Big-image news row: it binds with the item's own read flag as shouldShow and with showRead and
 * showImage always true, so read items are dimmed and images show when a URL exists.
 */
package newslist

import android.content.Context
import by.dalviria.android.R
import by.melvono.core.data.Language
import by.melvono.core.utils.Utils
import news.fragment.BaseNewsItemView
import news.fragment.NewsItem2

class BigImageNewsView(context: Context) : BaseNewsItemView(context) {

    override fun getLayoutId(): Int {
        return R.layout.list_item_big_image_news
    }

    fun bind(newsItem: NewsItem2, language: Language) {
        bind(newsItem, language, { Utils.getNewsDate(it, resources) }, newsItem.isRead, true, true)
    }
}
