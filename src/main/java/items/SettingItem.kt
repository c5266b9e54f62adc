package items

import io.reactivex.functions.Consumer

/**
 * A setting row with a title; a click runs action.
 */
open class SettingItem(val titleRes: Int, val action: Consumer<Void?>) {
    open fun getType(): SettingItemType {
        return SettingItemType.SIMPLE
    }
}
