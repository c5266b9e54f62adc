/*
 * Extends NewsAdapter so that the user can pick items: when selectionMode is 1, every row is
 * created as a CheckableNewsItemView whose checkbox adds its item to selectedItems or removes it.
 * In any other mode, creating and binding rows are passed to NewsAdapter. Rows map straight to
 * newsItems by position, with no header offset.
 */
package app.news

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import by.dalviria.android.R
import io.reactivex.functions.Consumer
import news.fragment.CheckableNewsItemView
import news.fragment.NewsItem2
import app.text.Filter

class SelectableNewsAdapter(newsItems: MutableList<NewsItem2>, readNewsFilter: Filter<Int>, onNewsItemClick: Consumer<NewsItem2>) : NewsAdapter(newsItems, readNewsFilter, onNewsItemClick = onNewsItemClick) {

    /**
     * Uses NewsItem2 equality, so equal items count as one selection; the set is kept across mode
     * changes.
     */
    val selectedItems = mutableSetOf<NewsItem2>()

    // 1 shows checkable items for selection, any other value shows the usual list
    var selectionMode = 2
    set(selectionMode) {
        field = selectionMode
        // Refreshes the whole list so that rows are bound again under the new mode.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SelectableNewsAdapter.SelectableNewsHolder) {
            holder.bindNewsItem(this.newsItems[position] as NewsItem2)
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        // In selection mode viewType is ignored, and every row gets the checkable view.
        if (this.selectionMode == 1) {
            val v = CheckableNewsItemView(parent.getContext())
            vh = SelectableNewsHolder(v)
        } else {
            vh = super.onCreateViewHolder(parent, viewType)
        }
        return vh
    }

    inner class SelectableNewsHolder(val rootView: CheckableNewsItemView) : RecyclerView.ViewHolder(rootView) {

        val checkBox: CheckBox

        init {
            this.checkBox = rootView.findViewById<CheckBox>(R.id.checkBox)!!
        }

        fun bindNewsItem(newsItem: NewsItem2) {
            // The old listener holds the item this holder showed before, so it is removed first;
            // otherwise, setting isChecked for the new item would add or remove the old one.
            this.checkBox.setOnCheckedChangeListener(null)
            this.checkBox.isChecked = selectedItems.contains(newsItem)
            this.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    selectedItems.add(newsItem)
                } else {
                    selectedItems.remove(newsItem)
                }
            }
            this.rootView.bind(newsItem,
                    language, { date ->
                formatDate(this.rootView.context, newsItem)
            }, shouldShow(newsItem), showRead, showReadToggle)
            this.rootView.setOnClickListener {
                if (selectionMode == 1) {
                    // Toggling the checkbox goes through its listener, so a tap on the row updates
                    // selectedItems the same way a tap on the box does.
                    this.checkBox.isChecked = !checkBox.isChecked
                } else {
                    onNewsItemClick.accept(newsItem)
                }
            }
        }
    }

    companion object
}
