/*
 * Keeps the parent's featured ad rows but retypes every other row: position 0 becomes main news,
 * the rest simple news. onCreateViewHolder and onBindViewHolder handle only the main type
 * themselves and hand all others to the parent.
 */
package app.news5

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.news4.LatestNewsAdapter
import app.text.Filter
import by.dalviria.ad.view.AdView
import news.fragment.NewsItem2
import news.fragment.NewsItemType
import io.reactivex.functions.Consumer

class NewsAdapter(
    context: Context?,
    featuredNews: AdView?,
    items: List<NewsItem2>?,
    readNewsChecker: Filter<@JvmSuppressWildcards Int>?,
    newsClickListener: Consumer<@JvmSuppressWildcards NewsItem2>?
) : LatestNewsAdapter(context, featuredNews, items, readNewsChecker, newsClickListener) {

    override fun getItemViewType(position: Int): Int {
        val viewType = super.getItemViewType(position)
        return if (viewType != NewsItemType.FEATURED_AD_NEWS.ordinal) {
            // Example: a non-ad type at position 0 gives MAIN_NEWS, and at position 4 gives
            // SIMPLE_NEWS.
            if (position == 0) NewsItemType.MAIN_NEWS.ordinal else NewsItemType.SIMPLE_NEWS.ordinal
        } else {
            viewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on onCreateViewHolder having built a MainNewsViewHolder for this type.
        if (getItemViewType(position) == NewsItemType.MAIN_NEWS.ordinal) {
            (holder as MainNewsViewHolder).bind(getItem(position))
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == NewsItemType.MAIN_NEWS.ordinal) {
            MainNewsViewHolder(MainNewsView(parent.context))
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Inner so bind can use the parent adapter's members.
     */
    private inner class MainNewsViewHolder internal constructor(private val newsView: MainNewsView) :
        RecyclerView.ViewHolder(newsView) {

        fun bind(info: NewsItem2) {
            // language and shouldShow come from the parent adapter.
            newsView.bindNews(info, language, shouldShow(info))
            // Set on every bind so a recycled view reports the item it now shows.
            newsView.setOnClickListener { handleClick(this@NewsAdapter, info, it) }
        }

        private fun handleClick(adapter: NewsAdapter, info: NewsItem2, view: View?) = adapter.notifyItemClick(info)
    }
}
