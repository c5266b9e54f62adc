/*
 * Holds a map of settings with a typed lookup by key.
 */
package by.melvono.core.data.preferences

import by.melvono.core.data.BaseParams

class SimplePreferences(val settings: Map<String, Any>) : BaseParams() {
  /**
   * Works as prefs["key", String::class.java] and gives null when the key is absent, because cast
   * passes null through, or when the stored value has another type.
   */
  operator fun <T> get(key: String, clazz: Class<T>) =
    try {
      clazz.cast(settings[key])
    } catch (e: ClassCastException) {
      null
    }
}
