/*
 * Persists the last push id in the private "api_config.pref" SharedPreferences file. lastPush
 * reads the id and returns 0 when it is absent. updateLastPush stores it, and reset removes it so
 * reads return 0 again. Every call looks the preferences up through AppContext.context.
 */
package by.melvono.core.data.config

import android.content.Context
import app.debug.AppContext

class ConfigHelper {
    companion object {
        private const val KEY_API_CONFIG_PREFERENCES = "api_config.pref"
        private const val KEY_LAST_PUSH = "last_push_id.key"

        @JvmStatic
        val lastPush: Int
            get() {
                return AppContext.context
                    .getSharedPreferences(KEY_API_CONFIG_PREFERENCES, Context.MODE_PRIVATE)
                    .getInt(KEY_LAST_PUSH, 0)
            }

        @JvmStatic
        fun updateLastPush(pushId: Int) {
            val prefs = AppContext.context
                .getSharedPreferences(KEY_API_CONFIG_PREFERENCES, Context.MODE_PRIVATE)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so lastPush sees the new value immediately.
            prefs.edit().putInt(KEY_LAST_PUSH, pushId).apply()
        }

        @JvmStatic
        fun reset() {
            val prefs = AppContext.context
                .getSharedPreferences(KEY_API_CONFIG_PREFERENCES, Context.MODE_PRIVATE)
            prefs.edit().remove(KEY_LAST_PUSH).apply()
        }
    }
}
