/*
 * LinearLayoutManager that always reports predictive item animation support, letting RecyclerView
 * animate items entering or leaving the screen.
 */
package by.dalviria.android.fragment.news.items

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class NewsLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {

    public override fun supportsPredictiveItemAnimations(): Boolean {
        return true
    }
}
