package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the given space in pixels below every item but the last.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

	private final int space;

	public SpacingDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
			outRect.bottom = space;
		}
	}
}
