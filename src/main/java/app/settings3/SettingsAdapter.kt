/*
 * View types are the item type ordinals. onCreateViewHolder picks a layout per type, and
 * onBindViewHolder fills whichever fields that layout has.
 */
package app.settings3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.dalviria.android.R
import items.SettingItem
import items.SettingItemType

/**
 * Rows of the settings list. Extended rows show an icon and the current value under the title;
 * simple rows show the title only. A click runs the row's action.
 */
class SettingsAdapter(private val items: List<SettingItem>) : RecyclerView.Adapter<SettingsAdapter.SettingHolder>() {

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].getType().ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingHolder {
        // Only EXTENDED gets the extended layout; every other type uses the simple one.
        val layout = if (viewType == SettingItemType.EXTENDED.ordinal) R.layout.list_item_extended_setting else R.layout.list_item_setting
        return SettingHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: SettingHolder, position: Int) {
        val item = items[position]
        holder.title.setText(item.titleRes)
        // Extra fields are bound by the item's class, not its type; in a simple layout the icon
        // and description views are null, so only the title shows.
        if (item is ExtendedSettingItem) {
            holder.icon?.setImageResource(item.iconRes)
            // The description is read on each bind, so a rebind shows the current value.
            holder.description?.text = item.description.get()
        }
        // The action takes no value, so null is passed.
        holder.itemView.setOnClickListener { item.action.accept(null) }
    }

    class SettingHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<TextView>(R.id.title)!!
        val icon: ImageView? = view.findViewById<ImageView>(R.id.icon)
        val description: TextView? = view.findViewById<TextView>(R.id.description)
    }
}
