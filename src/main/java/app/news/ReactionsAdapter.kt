/*
 * Shows a header row and then one grid cell per ReactionType, with each reaction's icon and its
 * count taken from a map keyed by the type's string value. Each cell's background comes from a
 * theme attribute chosen by the cell's grid position. Tapping a cell toggles its activated state
 * and reports the reaction key to reactionsProcessor.
 */
package app.news

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView
import by.dalviria.android.R
import androidx.core.content.ContextCompat
import io.reactivex.functions.Consumer
import grid.GridPosition

class ReactionsAdapter(
    private val reactions: Map<String, Int>,
    private val textSize: Int,
    private val reactionsProcessor: Consumer<String>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class ViewType {
        HEADER,
        REACTION
    }

    /**
     * One slot more than the number of reactions, for the header at position 0.
     */
    override fun getItemCount() = ReactionType.values().size + 1

    override fun getItemViewType(position: Int) = if (position == 0) ViewType.HEADER.ordinal else ViewType.REACTION.ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ReactionViewHolder -> {
                // Reactions start at position 1, so position 3 maps to index 2, FACEPALM, whose
                // count is looked up under key "2"; a key missing from the map shows as 0.
                val reaction = ReactionType.values()[position - 1]
                val count = reactions[reaction.value]
                holder.bind(reaction, count ?: 0, GridPosition.positionOf(position - 1, ReactionType.values().size))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.HEADER.ordinal) {
            val root = LayoutInflater.from(parent.context).inflate(R.layout.header_reactions, parent, false)
            HeaderViewHolder(root)
        } else {
            val root = LayoutInflater.from(parent.context).inflate(R.layout.grid_item_reaction, parent, false)
            ReactionViewHolder(root)
        }
    }

    inner class ReactionViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

        private val icon = parent.findViewById<ImageView>(R.id.image)!!
        private val title = parent.findViewById<TextView>(R.id.title)!!

        fun bind(
            reaction: ReactionType,
            count: Int,
            position: GridPosition
        ) {
            @AttrRes val backgroundAttr = when (position) {
                GridPosition.LEFT -> R.attr.newsGridLeftBackground
                GridPosition.RIGHT -> R.attr.newsGridRightBackground
                GridPosition.CENTER -> R.attr.newsGridCenterBackground
            }

            val typedValue = TypedValue()
            // Turns the theme attribute into a drawable resource id; the final true follows
            // references so resourceId holds the end resource.
            itemView.context.theme.resolveAttribute(backgroundAttr, typedValue, true)
            itemView.background = ContextCompat.getDrawable(itemView.context, typedValue.resourceId)

            itemView.setOnClickListener {
                // Starts from the bound count on every tap: a tap that activates the cell shows
                // count plus one, and a tap that deactivates it shows the bound count again. Only
                // activation calls reactionsProcessor; deactivation reports nothing.
                var reactionCount = count
                itemView.isActivated = !itemView.isActivated
                if (itemView.isActivated) {
                    reactionsProcessor.accept(reaction.value)
                    reactionCount++
                }
                title.text = reactionCount.toString()
            }
            title.text = count.toString()
            icon.setImageResource(reaction.iconRes)
        }
    }

    inner class HeaderViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
        init {
            val title = parent.findViewById<TextView>(R.id.title)!!
            // The size from the constructor is read as scaled pixels by setTextSize(float).
            title.textSize = textSize.toFloat()
        }
    }

}
