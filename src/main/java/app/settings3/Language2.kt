/*
 * Language options for the settings dialog, each with a stored code, a title resource, a fixed
 * label and a numeric id. An entry counts as selected when its code equals
 * AppPreferences.language. apply stores the code only when loadFromServer is true.
 */
package app.settings3

import android.content.res.Resources
import by.dalviria.android.R
import by.dalviria.android.app.BaseApplication
import options.SyncModeOption
import settings.AppPreferences

enum class Language2(private val code: String, val titleRes: Int, private val title: String, private val id: Int
) : SyncModeOption {
    RU("ru", R.string.title_language_setting_ru, "Русский", 1),
    BY("be", R.string.title_language_setting_by, "Белорусский", 2);

    /**
     * A new AppPreferences is built from the application instance on every access; nothing is
     * cached.
     */
    private val settings: AppPreferences get() = AppPreferences(BaseApplication.getInstance())

    override fun getLabel(): String {
        return title
    }

    override fun isSelected(): Boolean {
        return code == settings.language
    }

    override fun getTitle(resources: Resources): String {
        return resources.getString(titleRes)
    }

    override fun getValue(): Int {
        return id
    }

    override fun apply(loadFromServer: Boolean) {
        if (loadFromServer) {
            settings.language = code
        }
    }

    companion object
}
