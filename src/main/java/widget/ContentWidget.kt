/*
 * Widget with a view, loaded from string params and an AdListener.
 */
package widget

import android.view.View
import adlisteners.AdListener

interface ContentWidget {
    val view: View

    fun load(params: Map<String, String>, options: AdListener)
    fun destroy()
}
