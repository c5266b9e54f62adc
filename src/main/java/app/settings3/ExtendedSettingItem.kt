/*
 * A SettingItem of type EXTENDED that also holds an icon resource and a supplier that yields its
 * description text on demand.
 */
package app.settings3

import io.reactivex.functions.Consumer
import androidx.core.util.Supplier
import items.SettingItem
import items.SettingItemType

class ExtendedSettingItem(
    val iconRes: Int, val description: Supplier<String?>,
    titleRes: Int, action: Consumer<Void?>
) : SettingItem(titleRes, action) {
    public override fun getType(): SettingItemType {
        return SettingItemType.EXTENDED
    }
}
