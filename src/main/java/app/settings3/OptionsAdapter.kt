/*
 * Each option is drawn as a platform single-choice row whose check reflects isSelected. No row
 * keeps its own state, so the full refresh after a click redraws every check.
 */
package app.settings3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.functions.Consumer
import options.SyncModeOption

/**
 * One row per value, the stored one checked. A click stores the value, then hands it to the listener.
 */
class OptionsAdapter<T : SyncModeOption>(
    private val context: Context,
    private val values: Array<T>,
    private val listener: Consumer<T>
) : RecyclerView.Adapter<OptionsAdapter.OptionHolder>() {

    override fun getItemCount(): Int = values.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
        return OptionHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false))
    }

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val value = values[position]
        holder.text.text = value.getTitle(context.resources)
        holder.text.isChecked = value.isSelected()
        // apply runs first, then every row is redrawn, since the previously checked row also
        // changes, and only then is the listener told.
        holder.itemView.setOnClickListener {
            value.apply(true)
            notifyDataSetChanged()
            listener.accept(value)
        }
    }

    class OptionHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * !! throws when the inflated row has no text1 view.
         */
        val text: CheckedTextView = view.findViewById<CheckedTextView>(android.R.id.text1)!!
    }
}
