package widget

import android.view.View
import options.WidgetOptions

/**
 * Implementations expose one view, filled by load and released by destroy.
 */
interface ContentWidget {
    val view: View

    fun load(params: Map<String, String>, options: WidgetOptions)
    fun destroy()
}
