/*
 * Scrolling behaviour for a view placed under an AppBarLayout. On each app bar change it sets the
 * view's bottom padding to how far the bar can still collapse, and requests a new layout only when
 * that padding differs.
 */
package by.dalviria.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class FixScrollingBehaviour
		extends AppBarLayout.ScrollingViewBehavior {
	
	public AppBarLayout appBarLayout;
	
	public FixScrollingBehaviour() {
	}
	
	public FixScrollingBehaviour(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final int getScrollOffset(AppBarLayout appBarLayout) {
		// Top runs from 0 when expanded down to minus the scroll range; a range of 200 and a top
		// of -50 give 150, falling to 0 when fully collapsed.
		return appBarLayout.getTotalScrollRange() + appBarLayout.getTop();
	}
	
	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child,
										  View dependency) {
		
		if (appBarLayout == null) {
			// The first dependency seen is kept; it is cast, so it must be an AppBarLayout.
			appBarLayout = (AppBarLayout) dependency;
		}
		
		final boolean b = super.onDependentViewChanged(parent, child, dependency);
		
		// Manually call the padding calculation with the dependency of the AppBarLayout, now it is known.
		final int off = getScrollOffset(appBarLayout);
		final boolean innerFix = off != child.getPaddingBottom();
		
		if (innerFix) {
			child.setPadding(child.getPaddingLeft(),
					child.getPaddingTop(),
					child.getPaddingRight(), off);
			child.requestLayout();
		}
		
		// True when either the superclass moved the child or the padding changed.
		return innerFix || b;
	}
}
