/*
 * Feeds a RecyclerView of popular news where position 0 is always a header row, positions 1
 * through items.size are news rows, and one extra row after the news shows headerView when it is
 * set. getItemViewType picks the row kind from the position and the fixed viewMode.
 * onCreateViewHolder then picks a holder class, which for the plain news kind also depends on
 * viewMode. onBindViewHolder shifts each position back by one to reach its item. Every news holder
 * reports taps through onPopularNews, and all of them format titles with the language read once at
 * construction.
 */
package app.news

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.news.article.NewsTextFormatter
import app.news.article.NewsViewMode
import app.display.DisplayUtils
import app.text.Filter
import by.melvono.core.data.Language
import by.melvono.core.utils.Utils
import by.dalviria.android.R
import by.dalviria.android.app.BaseApplication
import news.fragment.BaseNewsItemView
import news.fragment.NewsItem2
import news.fragment.NewsItemType
import com.squareup.picasso.Picasso as ImageLoader
import io.reactivex.functions.Consumer
import settings.ImageSettings

class PopularNewsAdapter(val viewMode: NewsViewMode, val items: List<NewsItem2>, val readNewsFilter: Filter<Int>,
                         val onPopularNews: Consumer<NewsItem2>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Resolved a single time from the app settings in init, so a later language change only shows
     * in a newly built adapter.
     */
    private val language: Language
    // Shown as the native ad item after the news when set
    var headerView: View? = null

    init {
        this.language = Language.Defaults.fromCode(BaseApplication.getInstance().settings.language)
    }

    override fun getItemCount(): Int {
        // One slot always goes to the header, and a second one goes to headerView when it is set;
        // for example, 10 items give 12 rows with headerView and 11 without.
        return this.items.size + if (this.headerView != null) 2 else 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            NewsItemType.HEADER.ordinal
        } else if (position == this.items.size + 1) {
            NewsItemType.NATIVE_AD.ordinal
        } else when (this.viewMode) {
            NewsViewMode.LARGE -> NewsItemType.BIG_IMAGE_NEWS.ordinal
            // Only the first news row, at position 1 because the header sits at 0, gets the big
            // image layout in FIRST_LARGE mode.
            NewsViewMode.FIRST_LARGE -> if (position == 1) NewsItemType.BIG_IMAGE_NEWS.ordinal else NewsItemType.SIMPLE_NEWS.ordinal
            else -> NewsItemType.SIMPLE_NEWS.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder indexes items with position - 1 because the header takes position 0;
        // HeaderHolder and NativeAdHolder fall through without binding.
        var pos = position
        if (holder is PopularNewsAdapter.DateNewsHolder) {
            holder.bindNewsItem(this.items[pos - 1])
        } else if (holder is PopularNewsAdapter.ViewsNewsHolder) {
            holder.bindNewsItem(this.items[pos - 1])
        } else if (holder is PopularNewsAdapter.GridNewsHolder) {
            holder.bindNewsItem(this.items[pos - 1])
        } else if (holder is PopularNewsAdapter.SimpleNewsHolder) {
            holder.bindNewsItem(this.items[pos - 1])
        } else if (holder is PopularNewsAdapter.BigImageNewsHolder) {
            holder.bindNewsItem(items[position - 1])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View
        when (viewType) {
            // For the plain news kind, viewMode decides the holder class, so one adapter only ever
            // produces one of these four holder types for its news rows.
            NewsItemType.SIMPLE_NEWS.ordinal -> when (this.viewMode) {
                NewsViewMode.DATE -> {
                    val newsView = BaseNewsItemView(parent.getContext())
                    return DateNewsHolder(newsView)
                }
                NewsViewMode.VIEWS_COUNT -> {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_views_news, null)
                    return ViewsNewsHolder(v)
                }
                NewsViewMode.GRID -> {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_news, null)
                    return GridNewsHolder(v)
                }
                else -> {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_simple_popular_news, null)
                    return SimpleNewsHolder(v)
                }
            }
            NewsItemType.BIG_IMAGE_NEWS.ordinal -> {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_big_image_popular_news, null)
                return BigImageNewsHolder(v)
            }
            // The ad row reuses the single headerView instance, so headerView must still be
            // non-null whenever this type is created.
            NewsItemType.NATIVE_AD.ordinal -> return PopularNewsAdapter.NativeAdHolder(this.headerView!!)
            NewsItemType.HEADER.ordinal -> {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_popular_news, null)
                val padding: Int
                // Only horizontal padding is set: grid mode uses the medium news padding, and
                // every other mode uses the title padding.
                if (viewMode === NewsViewMode.GRID) {
                    padding = parent.getContext().getResources().getDimension(R.dimen.news_padding_medium).toInt()
                } else {
                    padding = parent.getContext().getResources().getDimension(R.dimen.tut_padding_title).toInt()
                }
                v.setPadding(padding, 0, padding, 0)
                return PopularNewsAdapter.HeaderHolder(v)
            }
            else -> throw IllegalStateException()
        }
    }

    inner class GridNewsHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val newsImage: ImageView
        private val titleView: TextView

        init  {
            this.newsImage = rootView.findViewById<ImageView>(R.id.news_image)!!
            this.titleView = rootView.findViewById<TextView>(R.id.news_title)!!
        }

        fun bindNewsItem(newsItem: NewsItem2) {
            // A row without an image URL cancels any pending load and clears the drawable, so a
            // recycled view does not keep or receive the previous item's picture.
            if (!(newsItem.imageUrl).isNullOrEmpty()) {
                ImageLoader.get().load(newsItem.imageUrl).into(this.newsImage)
            } else {
                ImageLoader.get().cancelRequest(this.newsImage)
                this.newsImage.setImageDrawable(null)
            }
            this.titleView.text = NewsTextFormatter.formatTitle(this.rootView.context, newsItem, language)
            val value = TypedValue()
            // Read items take the theme's secondary text color and unread ones the primary; only
            // newsItem.isRead is checked here, not readNewsFilter.
            val attrId = if (newsItem.isRead) R.attr.tutSecondaryTextColor else R.attr.tutPrimaryTextColor
            // With resolveRefs set to true, value.data ends up holding the final color value that
            // setTextColor expects.
            this.rootView.context.theme.resolveAttribute(attrId, value, true)
            this.titleView.setTextColor(value.data)
            // The listener is replaced on each bind so that it captures the item now shown by this
            // recycled holder.
            rootView.setOnClickListener { onPopularNews.accept(newsItem) }
        }
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class SimpleNewsHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val newsImage: ImageView
        private val titleView: TextView

        init {
            this.newsImage = rootView.findViewById<ImageView>(R.id.news_image)!!
            this.titleView = rootView.findViewById<TextView>(R.id.news_title)!!
        }

        fun bindNewsItem(newsItem: NewsItem2) {
            // Same image handling as the grid holder: load when a URL exists, otherwise cancel the
            // request and clear the view.
            if (!(newsItem.imageUrl).isNullOrEmpty()) {
                ImageLoader.get().load(newsItem.imageUrl).into(this.newsImage)
            } else {
                ImageLoader.get().cancelRequest(this.newsImage)
                this.newsImage.setImageDrawable(null)
            }
            this.titleView.text = NewsTextFormatter.formatTitle(this.rootView.context, newsItem, language)
            val value = TypedValue()
            val attrId = if (newsItem.isRead) R.attr.tutSecondaryTextColor else R.attr.tutPrimaryTextColor
            this.rootView.context.theme.resolveAttribute(attrId, value, true)
            this.titleView.setTextColor(value.data)
            rootView.setOnClickListener { onPopularNews.accept(newsItem) }
        }
    }

    inner class ViewsNewsHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val newsImage: ImageView
        private val titleView: TextView
        private val viewsCount: TextView
        private val viewsIcon: View

        init {
            this.newsImage = rootView.findViewById<ImageView>(R.id.news_image)!!
            this.titleView = rootView.findViewById<TextView>(R.id.news_title)!!
            this.viewsCount = rootView.findViewById<TextView>(R.id.views)!!
            this.viewsIcon = rootView.findViewById<View>(R.id.views_icon)!!
        }

        fun bindNewsItem(newsItem: NewsItem2) {
            if (!(newsItem.imageUrl).isNullOrEmpty()) {
                ImageLoader.get().load(newsItem.imageUrl).into(this.newsImage)
            } else {
                ImageLoader.get().cancelRequest(this.newsImage)
                this.newsImage.setImageDrawable(null)
            }
            this.titleView.text = NewsTextFormatter.formatTitle(this.rootView.context, newsItem, language)
            val value = TypedValue()
            val attrId = if (newsItem.isRead) R.attr.tutSecondaryTextColor else R.attr.tutPrimaryTextColor
            this.rootView.context.theme.resolveAttribute(attrId, value, true)
            this.titleView.setTextColor(value.data)

            // The count and its icon are shown or hidden together, so a zero or negative count
            // leaves no empty icon.
            if (newsItem.viewsCount > 0) {
                this.viewsCount.text = NewsTextFormatter.formatViews(newsItem)
                this.viewsCount.visibility = View.VISIBLE
                this.viewsIcon.visibility = View.VISIBLE
            } else {
                this.viewsCount.visibility = View.GONE
                this.viewsIcon.visibility = View.GONE
            }
            this.rootView.setOnClickListener { onPopularNews.accept(newsItem) }
        }
    }

    inner class DateNewsHolder(val newsCardView: BaseNewsItemView) : RecyclerView.ViewHolder(newsCardView) {

        fun bindNewsItem(newsItem: NewsItem2) {
            // The date lambda ignores its argument and formats newsItem.date through
            // formatNewsDate instead.
            this.newsCardView.bind(newsItem, language, { date ->
                val context = this.newsCardView.context
                formatNewsDate(context, newsItem)
            }, newsItem.isRead || readNewsFilter.test(newsItem.id),
                    true,
                    ImageSettings.isImagesEnabled())
            this.newsCardView.setOnClickListener { onPopularNews.accept(newsItem) }
        }
    }

    fun formatNewsDate(context: Context, news: NewsItem2): String {
        // Formatting is handed to Utils.getNewsDate, which gets the context's resources for any
        // text it needs.
        return Utils.getNewsDate(news.date, context.getResources())
    }

    class NativeAdHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class BigImageNewsHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        private val newsImage: ImageView
        private val titleView: TextView

        init {
            this.newsImage = rootView.findViewById<ImageView>(R.id.news_image)!!
            this.titleView = rootView.findViewById<TextView>(R.id.news_title)!!
        }

        fun bindNewsItem(newsItem: NewsItem2) {
            this.titleView.text = NewsTextFormatter.formatTitle(this.rootView.context, newsItem, language)
            val value = TypedValue()
            val attrId = if (newsItem.isRead) R.attr.tutSecondaryTextColor else R.attr.tutPrimaryTextColor
            this.rootView.context.theme.resolveAttribute(attrId, value, true)
            this.titleView.setTextColor(value.data)

            // With images turned off, the image view is collapsed; it becomes visible again only
            // on the normal path below.
            if (!ImageSettings.isImagesEnabled()) {
                this.newsImage.visibility = View.GONE
            } else {

                try {
                    val params = this.newsImage.layoutParams
                    if (this.rootView.context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // The image height is two thirds of the screen width minus the title
                        // padding on both sides; for example, a width of 1080 px with 16 px
                        // padding gives (1080 - 32) * 2 / 3 = 698 px, using integer division. In
                        // landscape the screen height is used instead.
                        params.height = (DisplayUtils.getDisplayMetrics(this.rootView.context).widthPixels - this.rootView.context.resources.getDimension(R.dimen.tut_padding_title).toInt() * 2) * 2 / 3
                    } else {
                        params.height = (DisplayUtils.getDisplayMetrics(this.rootView.context).heightPixels - this.rootView.context.resources.getDimension(R.dimen.tut_padding_title).toInt() * 2) * 2 / 3
                    }
                    this.newsImage.layoutParams = params

                    // Loading a null Uri first clears the image and any earlier request, so an
                    // item without a URL does not keep the previous item's picture.
                    ImageLoader.get().load(null as android.net.Uri?).into(this.newsImage)
                    if (!TextUtils.isEmpty(newsItem.imageUrl)) {
                        ImageLoader.get().load(newsItem.imageUrl).into(this.newsImage)
                    }
                    this.newsImage.visibility = View.VISIBLE
                } catch (e: IllegalStateException) {
                    try {
                        ImageLoader.get().load(newsItem.imageUrl).into(this.newsImage)
                    } catch (ignored: IllegalStateException) {}
                }

            }
            this.rootView.setOnClickListener { onPopularNews.accept(newsItem) }
        }
    }
}
