/*
 * Lists the notification settings, then a header row, then one checkbox row per category. Setting
 * rows show a NotificationSetting's title and state and apply changes to it directly. Category
 * rows flip the category's notification flag and send the category through service.updateCategory.
 * Each checkable row reports check changes through a Consumer given at bind time. The last setting
 * row and the last row overall get larger bottom padding.
 */
package notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.melvono.core.data.categories.Category
import by.melvono.core.service.TutByAPI
import by.dalviria.android.R
import by.dalviria.android.app.BaseApplication
import app.settings2.NotificationSetting
import io.reactivex.functions.Consumer

class NotificationSettingsAdapter(
        private val context: Context,
        private val settings: List<NotificationSetting>,
        private val categories: List<Category>,
        private val service: TutByAPI
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_CHECKABLE = 1
        private const val TYPE_HEADER = 2
    }

    private val paddingSmall = context.resources.getDimension(R.dimen.notification_checkable_setting_padding_small).toInt()
    private val paddingLarge = context.resources.getDimension(R.dimen.notification_checkable_setting_padding_large).toInt()

    /**
     * Setting rows, one header, then category rows; for 3 settings and 4 categories there are 8
     * items: settings at 0 to 2, the header at 3, categories at 4 to 7.
     */
    override fun getItemCount(): Int = settings.size + categories.size + 1

    override fun getItemViewType(position: Int): Int {
        // The header sits right after the settings, so with no settings it is at position 0.
        return if (position == settings.size) TYPE_HEADER else TYPE_CHECKABLE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CheckableViewHolder) {
            if (position < settings.size) {
                val setting = settings[position]
                val name = setting.getTitle(context.resources)
                holder.bind(name, setting.isSelected(), Consumer<Boolean> { setting.apply(it) })
            } else {
                // Skips the setting rows and the header; with 3 settings, position 5 gives
                // category index 1.
                val adapterOfCategory = position - settings.size - 1
                val category = categories[adapterOfCategory]
                // The name follows the language stored in the app settings, read again on each
                // bind.
                val name = category.getName(BaseApplication.getInstance().settings.language)
                holder.bind(name, category.isNotificationsVisible, Consumer<Boolean> {
                    category.setIsNotificationsVisible(it)
                    service.updateCategory(category)
                })
            }
            // The larger bottom padding closes each group, at positions 2 and 7 in the 3-plus-4
            // example; with no settings the first check compares against -1 and never matches.
            holder.item.setPadding(
                    paddingSmall,
                    paddingSmall,
                    paddingSmall,
                    if (position == settings.size - 1 || position == itemCount - 1) paddingLarge else paddingSmall
            )
        }
        if (holder is SettingsHeaderViewHolder) {
            holder.bindTitle()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            when (viewType) {
                // Any view type other than TYPE_CHECKABLE builds the header holder.
                TYPE_CHECKABLE -> CheckableViewHolder(context, parent)
                else -> SettingsHeaderViewHolder(context, parent)
            }

    inner class CheckableViewHolder(
            context: Context,
            parent: ViewGroup,
            val item: View = LayoutInflater.from(context).inflate(R.layout.list_item_checkable_notification_setting, parent, false)
    ) : RecyclerView.ViewHolder(item) {
        private val checkBox: CheckBox = item.findViewById<CheckBox>(R.id.checkBox)!!
        private val nameView: TextView = item.findViewById<TextView>(R.id.name)!!

        fun bind(title: String, checked: Boolean, select: Consumer<Boolean>) {
            // Tapping anywhere on the row toggles the checkbox, which fires the listener set below
            // and so reaches select.
            itemView.setOnClickListener { checkBox.isChecked = !checkBox.isChecked }
            nameView.text = title
            // Detach the previous listener so restoring the state does not report it to the previously bound item
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = checked
            checkBox.setOnCheckedChangeListener { _, c -> select.accept(c) }
        }
    }

    inner class SettingsHeaderViewHolder(val context: Context,
                                         parent: ViewGroup,
                                         item: View = LayoutInflater.from(context).inflate(R.layout.list_item_settings_header, parent, false)
    ) : RecyclerView.ViewHolder(item) {
        private val titleView: TextView = item.findViewById<TextView>(R.id.title)!!

        fun bindTitle() {
            titleView.text = context.getString(R.string.title_notifications_categories)
        }
    }
}
