/*
 * A FrameLayout row that inflates a layout chosen by subclasses and binds a news item's title,
 * date and optional image into it. Subclasses override getLayoutId to pick the layout, then call
 * bind with their own flags.
 */
package news.fragment

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import by.dalviria.android.R
import by.melvono.core.data.Language
import by.melvono.core.utils.HtmlCompat
import com.squareup.picasso.Picasso

open class BaseNewsItemView(context: Context) : FrameLayout(context) {

    private val titleView: TextView
    private val dateView: TextView
    private val imageView: ImageView?

    init {
        // getLayoutId is open and called from init, so an override runs before the subclass's own
        // properties are set and must not read them.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        titleView = findViewById<TextView>(R.id.news_title)!!
        dateView = findViewById<TextView>(R.id.news_date)!!
        // Some layouts have no image view, so this stays nullable. Title and date are required and
        // fail at once through !!.
        imageView = findViewById(R.id.news_image)
    }

    open fun getLayoutId(): Int {
        return R.layout.list_item_news
    }

    fun bind(newsItem: NewsItem2, language: Language, dateSupplier: (Long) -> String, shouldShow: Boolean, showRead: Boolean, showImage: Boolean) {
        // For any language other than Russian, a non-empty localized title is used; otherwise the
        // plain title.
        val title = if (language != Language.RUSSIAN && !TextUtils.isEmpty(newsItem.localizedTitle)) newsItem.localizedTitle else newsItem.title
        titleView.text = HtmlCompat.fromHtml(title)
        val value = TypedValue()
        // The title switches to the secondary text color only when showRead and shouldShow are
        // both true.
        context.theme.resolveAttribute(if (showRead && shouldShow) android.R.attr.textColorSecondary else android.R.attr.textColorPrimary, value, true)
        titleView.setTextColor(context.resources.getColorStateList(value.resourceId, context.theme))
        // A non-empty label replaces the formatted date.
        dateView.text = if (!TextUtils.isEmpty(newsItem.label)) newsItem.label else dateSupplier(newsItem.date)
        if (imageView != null) {
            if (showImage && !TextUtils.isEmpty(newsItem.imageUrl)) {
                imageView.visibility = View.VISIBLE
                Picasso.get().load(newsItem.imageUrl).into(imageView)
            } else {
                // GONE collapses the image's space when images are off or the URL is empty.
                imageView.visibility = View.GONE
            }
        }
    }
}
