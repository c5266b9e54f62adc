/*
 * Shows a grid of share targets capped at limit cells, where one extra cell opens the system share
 * chooser. The other cells launch each target's own intent. Both kinds of click log an analytics
 * event. The item count and view type decide which position holds the extra cell, and bind maps
 * the rest back to items.
 */
package app.share

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import common.AppContextProvider
import by.melvono.core.utils.HtmlCompat
import by.dalviria.android.R
import app.text.Log2
import base.IntentHelper
import sharing.ShareTarget
import app.tracking.AnalyticsEvent
import app.tracking.ScreenEventTracker

class ShareAdapter(
        private val context: Context,
        private val title: String,
        private val url: String,
        private val items: List<ShareTarget>,
        private val limit: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Selects the icon that the extra cell shows.
     */
    private var mode = ShareMode.SIMPLE

    /**
     * With 3 items and limit 5 there are 4 cells: every item plus the extra one. With 6 items and
     * limit 4 there are 4 cells: 3 items plus the extra one.
     */
    override fun getItemCount(): Int = when {
        limit > items.size -> items.size + 1
        else -> limit
    }

    /**
     * The extra cell sits at limit - 1 when the list is cut, for example position 3 of 6 items
     * with limit 4. Otherwise it sits at items.size, for example position 3 of 3 items with limit
     * 5.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        limit - 1, items.size -> 1
        else -> 2
    }

    /**
     * Adjust [position] in particular for [SimpleViewHolder], because of adding addition "More" button at [position] == limit-1
     */
    fun getOriginalPosition(position: Int): Int = when {
        position >= limit -> position - 1
        else -> position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when (holder) {
        is ShareAdapter.MoreViewHolder -> holder.bind(mode)
        is ShareAdapter.SimpleViewHolder -> holder.bind(items[getOriginalPosition(position)])
        else -> Unit
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when {
        // Both view types inflate the same layout, so they differ only in how they bind.
        viewType == 1 -> MoreViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.grid_item_share_item, parent, false))
        else -> SimpleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.grid_item_share_item, parent, false))
    }

    inner class MoreViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
        /**
         * Throws at creation if the layout lacks the button view.
         */
        private val icon = parent.findViewById<ImageView>(R.id.button)!!

        fun bind(mode: ShareMode) = icon.run {
            setBackgroundResource(R.drawable.bg_share_special)
            // SIMPLE shows the expand icon, and any other mode shows the collapse icon.
            setImageResource(if (mode == ShareMode.SIMPLE) R.drawable.ic_share_more else R.drawable.ic_share_less)
            setContentDescription(null)
            setOnClickListener(::onMoreClick)
        }

        /**
         * The new-task flag lets this start from a context that is not an activity.
         */
        private fun onMoreClick(view: View) = context.startActivity(
                Intent.createChooser(
                        IntentHelper.shareIntent(title, url),
                        context.getString(R.string.text_share)
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ).also {
            // This runs only after startActivity returns, so a launch that throws logs no event.
            Log2.getHelper(ScreenEventTracker::class.java).trackEvent(
                    AppContextProvider.of("Articles"),
                    AnalyticsEvent("news", "share_bottom", "more")
            )
        }
    }

    inner class SimpleViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
        private val icon = parent.findViewById<ImageView>(R.id.button)!!

        fun bind(shareType: ShareTarget) = icon.run {
            setBackgroundResource(shareType.backgroundRes())
            setImageResource(shareType.iconRes())
            setContentDescription(null)
            setOnClickListener { view -> onShareClick(shareType, view) }
        }

        private fun onShareClick(shareType: ShareTarget, view: View) = context.startActivity(
                shareType.createIntent(context, HtmlCompat.fromHtml(title).toString(), url)
        ).also {
            Log2.getHelper(ScreenEventTracker::class.java).trackEvent(
                    AppContextProvider.of("Articles"),
                    AnalyticsEvent("news", "share_bottom", shareType.name)
            )
        }
    }

    enum class ShareMode {
        SIMPLE,
        FULL
    }

    companion object {

    }

}
