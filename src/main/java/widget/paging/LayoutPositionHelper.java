/*
 * Finds the first visible adapter position in a RecyclerView, for vertical or horizontal layouts.
 * It compares each child's decorated edges with the padded bounds of the layout manager captured
 * at construction.
 */
package widget.paging;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class LayoutPositionHelper {

	public final RecyclerView              recyclerView;
	public final RecyclerView.LayoutManager layoutManager;

	public LayoutPositionHelper(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		// Captured once, so a helper made before the layout manager is set or changed keeps the
		// old value.
		this.layoutManager = recyclerView.getLayoutManager();
	}

	public static LayoutPositionHelper of(RecyclerView recyclerView) {
		if (recyclerView == null) {
			throw new NullPointerException("Recycler View is null");
		}
		return new LayoutPositionHelper(recyclerView);
	}

	public int findFirstVisiblePosition() {
		View child = findOneVisibleChild(0, layoutManager.getChildCount(), false, true);
		// Returns -1 when no child overlaps the visible area.
		return child == null ? -1 : recyclerView.getChildAdapterPosition(child);
	}

	public View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible,
									boolean acceptPartiallyVisible) {
		OrientationHelper helper;
		if (layoutManager.canScrollVertically()) {
			helper = OrientationHelper.createVerticalHelper(layoutManager);
		} else {
			helper = OrientationHelper.createHorizontalHelper(layoutManager);
		}
		final int start = helper.getStartAfterPadding();
		final int end = helper.getEndAfterPadding();
		// Walks backward when fromIndex exceeds toIndex; toIndex itself is never visited.
		final int next = toIndex > fromIndex ? 1 : -1;
		View partiallyVisible = null;
		for (int i = fromIndex; i != toIndex; i += next) {
			final View child = layoutManager.getChildAt(i);


			final int childStart = helper.getDecoratedStart(child);
			final int childEnd = helper.getDecoratedEnd(child);
			// A child counts as visible if it overlaps the padded range at all. With start 0 and
			// end 1000, a child spanning 950 to 1100 overlaps but is not completely visible.
			if (childStart < end && childEnd > start) {
				if (completelyVisible) {
					if (childStart >= start && childEnd <= end) {
						return child;
					} else if (acceptPartiallyVisible && partiallyVisible == null) {
						partiallyVisible = child;
					}
				} else {
					return child;
				}
			}
		}
		// Null here unless completelyVisible met only partially visible children and
		// acceptPartiallyVisible was set.
		return partiallyVisible;
	}

	public int getItemCount() {
		return layoutManager == null ? 0 : layoutManager.getItemCount();
	}
}
