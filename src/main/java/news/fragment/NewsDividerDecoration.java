/*
 * Draws a drawable after each RecyclerView child, below it when vertical and to its right
 * otherwise, and reserves matching space through item offsets. Subclasses can override
 * shouldDrawDivider to skip children. Both getItemOffsets and onDraw consult it, so reserved space
 * and drawing agree.
 */
package news.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NewsDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Null until setDivider is called. With no divider, no space is reserved and nothing is drawn.
     */
    private Drawable divider;
    /**
     * Compared with RecyclerView.VERTICAL; any other value is treated as horizontal.
     */
    private final int orientation;

    public NewsDividerDecoration(Context context, int orientation) {
        this.orientation = orientation;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    public boolean shouldDrawDivider(View view) {
        return true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || !shouldDrawDivider(view)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.VERTICAL) {
            // The offset equals the divider's intrinsic height, so a 2px divider adds 2px below
            // each item.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!shouldDrawDivider(child)) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                // Adding the child's translation keeps the divider attached to the child while it
                // animates.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                // Spans the parent's width minus its left and right padding.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }
}
