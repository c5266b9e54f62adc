package decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given width in pixels between neighbouring items.
 */
public class TabDivider extends RecyclerView.ItemDecoration {

	private final int width;

	public TabDivider(int width) {
		this.width = width;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (parent.getChildAdapterPosition(view) > 0) {
			outRect.left = width;
		}
	}
}
