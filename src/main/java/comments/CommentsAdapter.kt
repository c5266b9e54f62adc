/*
 * Lays out comments for a RecyclerView with an optional featured section: a featured header, the
 * featured rows, an all-comments header, then the rest. featuredCount decides whether headers
 * appear at all, and expanded, flipped from the featured header's click, shows or hides the
 * featured rows. getItemCount, getItemViewType and getOriginalPosition must agree on this row
 * layout, since itemAt uses the last to choose each bound item.
 */
package comments

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.dalviria.android.R
import androidx.core.content.ContextCompat
import comments.CommentsFragment.QuoteListener
import comments.CommentsFragment.VoteRequester

open class CommentsAdapter(
    private val textSize: Int,
    private val items: MutableList<CommentViewModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val viewState = CommentTextRenderer()
    /**
     * Index of the first item with priority 0, or -1 when none exists; headers are only used when
     * this is above zero, so a featured item at index 0 gives a plain list.
     */
    val featuredCount: Int = items.indexOfFirst {
        it.priority == 0
    }
    /**
     * Starts true, so the featured rows are visible at first.
     */
    var expanded = true
        private set

    private var likesCallback: VoteRequester? = null
    private var respondCallback: QuoteListener? = null

    /**
     * This notifies the RecyclerView. featuredCount is never recomputed, so added items
     * never enlarge the featured section.
     */
    fun addItems(more: List<CommentViewModel>) {
        items.addAll(more)
        notifyDataSetChanged()
    }

    fun setLikesCallback(likesCallback: VoteRequester) {
        this.likesCallback = likesCallback
    }

    fun setRespondCallback(respondCallback: QuoteListener) {
        this.respondCallback = respondCallback
    }
    
    /**
     * With featuredCount 3 and 10 items: 12 rows expanded, 9 collapsed, each including the two
     * header rows.
     */
    override fun getItemCount() = if (featuredCount > 0) {
        val commentsCount = if (expanded) {
            items.size
        } else {
            items.size - featuredCount
        }
        commentsCount + 2 // featured header and comments
    } else {
        items.size
    }

    override fun getItemViewType(position: Int): Int = if (featuredCount > 0) {
        when {
            position == 0 -> VIEW_TYPE_FEATURED_HEADER
            // Expanded, rows 1 to featuredCount are featured; collapsed, row 1 is already the
            // all-comments header.
            expanded && position <= featuredCount -> VIEW_TYPE_FEATURED
            (expanded && position == featuredCount + 1) 
                    || (!expanded && position == 1) -> VIEW_TYPE_ALL_HEADER
            else -> VIEW_TYPE_REGULAR
        }
    } else {
        VIEW_TYPE_REGULAR
    }
    
    /**
     * Maps an adapter row to an index in items by removing the header rows. With featuredCount 3:
     * expanded, row 2 maps to 1 and row 5 to 3; collapsed, row 2 maps to 3, skipping the hidden
     * featured items. Header rows also get a value but are never bound.
     */
    fun getOriginalPosition(position: Int) = when {
        featuredCount <= 0 -> position
        expanded && position <= (featuredCount + 1) -> position - 1
        expanded -> position - 2
        else -> position + featuredCount - 2
    }

    fun toggleExpanded() {
        expanded = !expanded
        // A full refresh is needed because the row count and every later view type shift.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CommentViewHolder) {
            // Only comment holders bind data; header holders are set up once when created.
            holder.bind(itemAt(position))
        } else if (holder is FeaturedCommentViewHolder) {
            holder.bind(itemAt(position))
        }
    }

    protected open fun itemAt(position: Int) = items[getOriginalPosition(position)]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        VIEW_TYPE_REGULAR -> {
            val item = CommentItemView(parent.context)
            CommentViewHolder(item)
        }
        VIEW_TYPE_FEATURED -> {
            val item = FeaturedCommentView(parent.context)
            FeaturedCommentViewHolder(item)
        }
        VIEW_TYPE_FEATURED_HEADER -> {
            val item = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_comments_header, parent, false) as ViewGroup
            ExpandHeaderHolder(item)
        }
        VIEW_TYPE_ALL_HEADER -> {
            val item = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_comments_header, parent, false) as ViewGroup
            AllHeaderHolder(item)
        }
        else -> throw IllegalArgumentException("unknown view type")
    }

    private inner class CommentViewHolder(private val view: CommentItemView)
        : RecyclerView.ViewHolder(view) {
        
        /**
         * Text size, shared renderer and both callbacks go to the view on every bind, so callbacks
         * set later reach rows bound afterwards.
         */
        fun bind(item: CommentViewModel) = view.bind(item, textSize, viewState, likesCallback, respondCallback)
    }

    private inner class FeaturedCommentViewHolder(private val view: CommentItemView)
        : RecyclerView.ViewHolder(view) {

        fun bind(item: CommentViewModel) = view.bind(item, textSize, viewState, likesCallback, respondCallback)
    }

    private inner class ExpandHeaderHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(parent) {
        
        init {
            // The header starts with the expanded icon, matching expanded's initial value.
            val text = parent.findViewById<TextView>(R.id.title)!!.apply {
                setText(context.getString(R.string.title_header_featured_comments))
                textSize = this@CommentsAdapter.textSize.toFloat()
                setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    ContextCompat.getDrawable(context, R.drawable.ic_menu_group_expanded),
                    null
                )
            }
            parent.setOnClickListener {
                this@CommentsAdapter.toggleExpanded()
                // Runs after the toggle, so the icon reflects the new state.
                text.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    ContextCompat.getDrawable(parent.context, 
                        if (expanded) R.drawable.ic_menu_group_expanded else R.drawable.ic_menu_group_collapsed),
                    null
                )
            }
        }
    }

    private inner class AllHeaderHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(parent) {
        
        init {
            parent.findViewById<TextView>(R.id.title)!!.apply {
                setText(context.getString(R.string.title_header_all_comments))
                textSize = this@CommentsAdapter.textSize.toFloat()
            }
        }
    }

    private companion object {
        const val VIEW_TYPE_REGULAR = 4
        const val VIEW_TYPE_FEATURED = 3
        const val VIEW_TYPE_FEATURED_HEADER = 1
        const val VIEW_TYPE_ALL_HEADER = 2
    }
}
