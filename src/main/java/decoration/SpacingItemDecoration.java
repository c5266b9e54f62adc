/*
 * Gives every RecyclerView item the same top inset in pixels.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a fixed space above each item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int offsetTopPx;

    public SpacingItemDecoration(int offsetTopPx) {
        this.offsetTopPx = offsetTopPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The first item is not excluded, so a gap also appears before it.
        outRect.top = offsetTopPx;
    }
}
