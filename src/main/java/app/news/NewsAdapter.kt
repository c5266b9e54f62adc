/*
 * Shows a mutable list of NewsItem2 entries as BaseNewsItemView rows in a RecyclerView. Each
 * holder hands its item, the adapter-wide language and display flags, and a date formatter to the
 * view, and sends row clicks back through notifyItemClick to onNewsItemClick. Subclasses can
 * change date formatting and item lookup through the open methods.
 */
package app.news

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import by.melvono.core.data.Language
import by.melvono.core.utils.Utils
import by.dalviria.android.app.BaseApplication
import app.text.Filter
import news.fragment.NewsItem2
import news.fragment.BaseNewsItemView
import io.reactivex.functions.Consumer
import settings.ImageSettings

open class NewsAdapter @JvmOverloads constructor(
    val newsItems: MutableList<NewsItem2>,
    private val readNewsFilter: Filter<Int>,
    val showRead: Boolean = true,
    val onNewsItemClick: Consumer<NewsItem2>,
    val showReadToggle: Boolean = ImageSettings.isImagesEnabled(),
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Worked out once, when the adapter is built, from the language code stored in the application
     * settings, so a later change to that setting does not reach this instance.
     */
    val language: Language = Language.Defaults.fromCode(BaseApplication.getInstance().settings.language)

    fun addItems(news: List<NewsItem2>) {
        // Only appends to the list, without any notify call, so the RecyclerView is not told about
        // the new rows here.
        newsItems.addAll(news)
    }

    open fun formatDate(context: Context, news: NewsItem2): String {
        return Utils.getNewsDate(news.date, context.resources)
    }

    open fun getItem(position: Int): NewsItem2 = newsItems[position]

    override fun getItemCount(): Int = newsItems.size

    /**
     * True when the item is already marked read or its id passes the read-news filter.
     */
    fun shouldShow(itemInfo: NewsItem2): Boolean =
        itemInfo.isRead || readNewsFilter.test(itemInfo.id)

    fun notifyItemClick(newsItem: NewsItem2) {
        onNewsItemClick.accept(newsItem)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NewsViewHolder -> holder.bind(newsItems[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NewsViewHolder(BaseNewsItemView(parent.context))
    }

    inner class NewsViewHolder(parent: BaseNewsItemView) :
        RecyclerView.ViewHolder(parent) {

        fun bind(newsItem: NewsItem2) {
            val view = itemView as BaseNewsItemView
            // The date goes in as a lambda, so formatDate (which a subclass may override) runs
            // only when the view calls it.
            view.bind(
                newsItem = newsItem,
                language = language,
                dateSupplier = { formatDate(view.context, newsItem) },
                shouldShow = shouldShow(newsItem),
                showRead = showRead,
                showImage = showReadToggle
            )

            // The listener is replaced on each bind, so a recycled view reports the item it shows
            // now.
            view.setOnClickListener {
                notifyItemClick(newsItem)
            }
        }

    }
}
