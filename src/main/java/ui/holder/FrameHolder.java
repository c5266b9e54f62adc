package ui.holder;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

final public class FrameHolder extends RecyclerView.ViewHolder {

    public FrameHolder(FrameLayout frameLayout) {
        super(frameLayout);
    }

    public static FrameHolder create(ViewGroup parent) {
        FrameLayout frameLayout = new FrameLayout(parent.getContext());
        frameLayout.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        // Each frame gets its id from View.generateViewId(); with saving disabled, this frame's own
        // state is never saved or restored by the framework.
        frameLayout.setId(View.generateViewId());
        frameLayout.setSaveEnabled(false);
        return new FrameHolder(frameLayout);
    }

    public FrameLayout getFrameView() {
        return (FrameLayout) itemView;
    }
}
