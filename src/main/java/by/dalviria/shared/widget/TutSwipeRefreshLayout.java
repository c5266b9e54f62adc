/*
 * A swipe-to-refresh layout whose colors come from theme attributes. Its refresh indicator is
 * shown or hidden through the RefreshTarget methods, which post the change to the view's message
 * queue instead of applying it at once.
 */
package by.dalviria.shared.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import refresh.RefreshTarget;

import by.dalviria.android.R;

import androidx.core.content.ContextCompat;

public class TutSwipeRefreshLayout extends SwipeRefreshLayout implements RefreshTarget {

    public TutSwipeRefreshLayout(Context context) {
        super(context);
        initStyle();
    }

    public TutSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    @Override
    public void showRefreshing() {
        post(this::startRefreshing);
    }

    @Override
    public void hideRefreshing() {
        post(this::stopRefreshing);
    }

    public final void initStyle() {
        TypedValue tv = new TypedValue();

        // One TypedValue is reused: the background attribute must resolve to a color resource id,
        // and the progress attribute's data is read as an integer-array resource id.
        getContext().getTheme().resolveAttribute(R.attr.tutSwipeRefreshBackground, tv, true);
        setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), tv.resourceId));

        getContext().getTheme().resolveAttribute(R.attr.tutSwipeRefreshProgress, tv, true);
        setColorSchemeColors(getResources().getIntArray(tv.data));

        setOnTouchListener(TutSwipeRefreshLayout::ignoreTouch);
    }

    /**
     * Returning false leaves each touch unconsumed, so it continues to the layout's normal
     * handling.
     */
    public static boolean ignoreTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    private void startRefreshing() {
        setRefreshing(true);
    }

    public void stopRefreshing() {
        setRefreshing(false);
    }
}
