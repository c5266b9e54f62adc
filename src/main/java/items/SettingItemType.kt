/*
 * Kind of setting row; SettingItem reports SIMPLE unless a subclass overrides getType.
 */
package items

enum class SettingItemType {
    SIMPLE,
    EXTENDED
}
