/*
 * Shows a grid of selectable categories below a title row, with a select-all action row placed at
 * actionPosition among the category rows. Adapter positions are mapped back to list indices around
 * those two extra rows. The selected set is the shared state: every click changes it and then
 * rebinds all rows through notifyDataSetChanged, so each check mark is redrawn from the set.
 */
package app.news4

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.melvono.core.data.categories.Category
import by.dalviria.android.R
import by.dalviria.android.app.BaseApplication
import com.squareup.picasso.Picasso

class CategoryAdapter(val categories: List<Category>, val actionPosition: Int, selectionMode: Int)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Mode 1 preselects every category, mode -1 only the visible ones.
    val selected = categories.filter { category ->
        selectionMode == 1 || (selectionMode == -1 && category.isVisible)
    }.toMutableSet()

    override fun onCreateViewHolder(parent: ViewGroup, itemViewType: Int): RecyclerView.ViewHolder {
        return when (itemViewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_title, parent, false)
                TitleViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_action, parent, false)
                ActionViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.card_category, parent, false)
                CategoryViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        // There are two rows beyond the categories, so 5 categories give 7 positions.
        return 1 + 1 + this.categories.size
    }

    override fun getItemViewType(position: Int): Int {
        // The title check comes first, so an actionPosition of 0 would produce no action row.
        return if (position == 0) 0 else if (position == this.actionPosition) 1 else 2
    }

    private fun getOriginalPosition(position: Int): Int {
        // Skips the rows before the position. With actionPosition 3, positions 1 and 2 map to
        // indices 0 and 1, and position 4 maps to index 2. Position 0 and actionPosition itself
        // pass through unchanged and are never used as category indices.
        return if (position > this.actionPosition) position - 2 else if (position in 1 until this.actionPosition) position - 1 else position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Title rows need no binding.
        when (getItemViewType(position)) {
            1 -> (holder as CategoryAdapter.ActionViewHolder).bind()
            2 -> (holder as CategoryAdapter.CategoryViewHolder).bind(this.categories[getOriginalPosition(position)])
        }
    }

    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class ActionViewHolder(val parent: View) : RecyclerView.ViewHolder(parent) {
        fun bind() {
            this.parent.setOnClickListener { v: View -> onToggleAll(v) }
        }

        private fun onToggleAll(view: View) {
            // Only sizes are compared, so the action clears the set only when it holds as many
            // entries as the list.
            if (selected.size == categories.size) {
                selected.clear()
            } else {
                selected.addAll(categories)
            }

            // Rebinding every row refreshes all check marks and also notifies the adapter's data
            // observers.
            notifyDataSetChanged()
        }
    }

    inner class CategoryViewHolder(val parent: View) : RecyclerView.ViewHolder(parent) {
        val title: TextView = parent.findViewById<TextView>(R.id.title)!!
        val description: TextView = parent.findViewById<TextView>(R.id.description)!!
        val icon: ImageView = parent.findViewById<ImageView>(R.id.icon)!!
        val check: View = parent.findViewById<View>(R.id.check)!!

        fun bind(category: Category) {
            val lang = BaseApplication.getInstance().settings.language
            this.title.setText(category.getName(lang))
            this.description.setText(category.getDescription(lang))
            // The check state mirrors the set, and onItemClick reads it back to decide whether to
            // add or remove.
            this.check.setSelected(selected.contains(category))
            // Loading a null path makes Picasso cancel any pending request on this recycled view
            // and show the placeholder. An item without an image therefore does not keep the
            // previous item's picture.
            Picasso.get().load(null as String?).placeholder(R.drawable.tut_ic_empty_photo).into(this.icon)
            if (category.getImageUrl() != null && category.getImageUrl().length != 0) {
                Picasso.get().load(category.getImageUrl()).placeholder(R.drawable.tut_ic_empty_photo).into(this.icon)
            }

            this.parent.setOnClickListener { v: View -> onItemClick(category, v) }
        }

        private fun onItemClick(category: Category, view: View) {
            if (this.check.isSelected) {
                selected.remove(category)
            } else {
                selected.add(category)
            }

            notifyDataSetChanged()
        }
    }
}
