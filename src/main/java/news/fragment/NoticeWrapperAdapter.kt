/*
 * Wraps another RecyclerView adapter and inserts one notice row at a chosen position, shifting the
 * wrapped items after it down by one. Item count, view types, holder creation and binding go
 * either to the notice holder or to the wrapped adapter, with the position mapped back. The
 * notice's text, icon and one or two actions come from a NoticeDescription. Clicking an action
 * hands the adapter to that action's callback and logs an analytics event. Changing the position
 * or the description refreshes the whole list.
 */
package news.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.text.Log2
import app.tracking.AnalyticsEvent
import app.tracking.ScreenEventTracker
import by.dalviria.android.R
import by.dalviria.android.app.BaseApplication
import io.reactivex.functions.Consumer
import common.AppContextProvider
import resources.AppResources
import inflation.ThemedInflater

/**
 * noticePosition is the adapter position of the notice row, and -1 hides it. description must be
 * non-null whenever the notice row is created or bound, because both paths dereference it with !!.
 */
class NoticeWrapperAdapter<WrappedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>>(
    context: Context, val wrappedAdapter: WrappedAdapter, private var description: NoticeWrapperAdapter.NoticeDescription?,
    private var noticePosition: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // One past the last NewsItemType ordinal, so it does not collide with the news item types
    private val noticeViewType: Int

    private val inflater: ThemedInflater

    private val theme: Int

    /**
     * Gives the two-action layout when a negative action exists and the one-action layout
     * otherwise; it is read each time a notice holder is created.
     */
    private val noticeLayoutId: Int
        get() = if (description!!.negativeAction != null) {
            R.layout.list_item_notice
        } else {
            R.layout.list_item_one_action_notice
        }

    /**
     * The callback receives the wrapper adapter, so it can hide the notice with clearNotice or
     * replace it with setDescription.
     */
    class NoticeAction(val titleRes: Int, val onClick: Consumer<NoticeWrapperAdapter<*>>)

    class NoticeDescription @JvmOverloads constructor(
        val textRes: Int,
        val iconRes: Int,
        val positiveAction: NoticeWrapperAdapter.NoticeAction,
        val negativeAction: NoticeWrapperAdapter.NoticeAction? = null
    )

    /**
     * Both notice layouts must contain title, icon, positive_action and negative_action views,
     * because each lookup is asserted non-null.
     */
    inner class NoticeViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
        val titleView: TextView
        val iconView: ImageView
        val positiveActionView: TextView
        val negativeActionView: TextView

        init {
            titleView = parent.findViewById<TextView>(R.id.title)!!
            iconView = parent.findViewById<ImageView>(R.id.icon)!!
            positiveActionView = parent.findViewById<TextView>(R.id.positive_action)!!
            negativeActionView = parent.findViewById<TextView>(R.id.negative_action)!!
        }

        /**
         * Logs a view event on every bind, so a notice that scrolls back into view is counted
         * again.
         */
        fun bind(description: NoticeWrapperAdapter.NoticeDescription) {
            Log2.getHelper(ScreenEventTracker::class.java).trackEvent(AppContextProvider.empty(), AnalyticsEvent("native_setting_my_news", "view"))
            titleView.text = AppResources.getResources().getText(description.textRes)
            // A value of -1 keeps whatever icon the layout already shows.
            if (description.iconRes != -1) {
                iconView.setImageResource(description.iconRes)
            }
            positiveActionView.setText(AppResources.getResources().getText(description.positiveAction.titleRes))
            positiveActionView.setOnClickListener(View.OnClickListener { view -> onPositiveClick(description, this@NoticeWrapperAdapter, view) })
            // Without a negative action, the negative view keeps its layout text and gets no click
            // listener.
            if (description.negativeAction != null) {
                negativeActionView.setText(AppResources.getResources().getText(description.negativeAction.titleRes))
                negativeActionView.setOnClickListener(View.OnClickListener { view -> onNegativeClick(description, this@NoticeWrapperAdapter, view) })
            }
        }

        /**
         * The action runs before the event is logged, so by then the callback may already have
         * changed or hidden the notice.
         */
        private fun onPositiveClick(description: NoticeWrapperAdapter.NoticeDescription, adapter: NoticeWrapperAdapter<*>, view: View) {
            description.positiveAction.onClick.accept(adapter)
            Log2.getHelper(ScreenEventTracker::class.java).trackEvent(AppContextProvider.empty(), AnalyticsEvent("native_setting_my_news", "open_my_news_settings"))
        }

        /**
         * This is reached only through a listener that is set when negativeAction is non-null, so
         * the assertion holds.
         */
        private fun onNegativeClick(description: NoticeWrapperAdapter.NoticeDescription, adapter: NoticeWrapperAdapter<*>, view: View) {
            description.negativeAction!!.onClick.accept(adapter)
            Log2.getHelper(ScreenEventTracker::class.java).trackEvent(AppContextProvider.empty(), AnalyticsEvent("native_setting_my_news", "cancel"))
        }
    }

    init {
        inflater = ThemedInflater(context)
        theme = BaseApplication.getInstance().themeResId
        noticeViewType = NewsItemType.values().size
        // A change that the wrapped adapter tells reaches the list through this adapter.
        wrappedAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
        })
    }

    /**
     * Hides the notice through -1, which getItemCount and getOriginalPosition treat as no notice.
     */
    fun clearNotice() {
        setNoticePosition(-1)
    }

    fun setDescription(description: NoticeWrapperAdapter.NoticeDescription?) {
        this.description = description
        notifyDataSetChanged()
    }

    fun setNoticePosition(anchorPosition: Int) {
        this.noticePosition = anchorPosition
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        val wrappedAdapterItemCount = wrappedAdapter.itemCount
        // Example: 5 wrapped items with noticePosition 2 give 6 rows. noticePosition 5 puts the
        // notice last. noticePosition 6 lies beyond the list, so no row is added.
        return if (noticePosition != -1 && wrappedAdapterItemCount >= noticePosition) {
            wrappedAdapterItemCount + 1
        } else {
            wrappedAdapterItemCount
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The notice is checked before any mapping; every other position is translated for the
        // wrapped adapter.
        return if (position == noticePosition) {
            noticeViewType
        } else {
            wrappedAdapter.getItemViewType(getOriginalPosition(position))
        }
    }

    // Items after the notice are shifted down by one
    private fun getOriginalPosition(position: Int): Int {
        // Example: with the notice at 2, position 3 maps to wrapped item 2, while position 1 stays
        // 1.
        return if (noticePosition != -1 && position >= noticePosition) {
            position - 1
        } else {
            position
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        // The view type picks the path, so a notice holder is always bound with the current
        // description.
        if (type == noticeViewType) {
            (holder as NoticeWrapperAdapter<*>.NoticeViewHolder).bind(description!!)
        } else {
            wrappedAdapter.onBindViewHolder(holder, getOriginalPosition(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Notice views are inflated with the application theme captured at construction.
        return if (viewType == noticeViewType) {
            NoticeViewHolder(inflater.inflate(noticeLayoutId, parent, theme))
        } else {
            wrappedAdapter.onCreateViewHolder(parent, viewType)
        }
    }

}
