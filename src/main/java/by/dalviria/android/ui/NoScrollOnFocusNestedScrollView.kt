/*
 * A NestedScrollView that passes a child's focus request on to the base class only when the newly
 * focused view is a TutWebView.
 */
package by.dalviria.android.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView
import by.dalviria.shared.ui.widgets.TutWebView

class NoScrollOnFocusNestedScrollView : NestedScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun requestChildFocus(child: View?, focused: View?) {
        // Any other focus request is dropped here, so the base class's scroll-to-focused-child
        // step never runs for it.
        if (focused is TutWebView) {
            super.requestChildFocus(child, focused)
        }
    }
}
