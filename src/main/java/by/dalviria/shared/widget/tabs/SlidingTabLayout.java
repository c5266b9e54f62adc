/*
 * Horizontal scrolling row of tabs for a ViewPager. setViewPager clears the inner TabStrip, builds
 * one tab per adapter page and registers PageListener. As the pager moves, PageListener passes the
 * page and fraction to TabStrip, which redraws the indicator between two tabs, and scrolls the row
 * to keep the current tab near the left edge. Custom tab views from setCustomTabView apply only to
 * tabs built after that call.
 */
package by.dalviria.shared.widget.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs, one per page of a ViewPager, with a line under the selected tab that follows the
 * pager as it scrolls. Clicking a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Chooses the indicator color per page position; without one, TabStrip draws a fixed ARGB
     * color.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    /**
     * Gap left before a tab scrolled into view, except for the first tab at rest, which scrolls
     * flush to the start.
     */
    private final int titleOffset;
    private ViewPager viewPager;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private final ViewPager.OnPageChangeListener pageListener = new PageListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when all tabs fit, so the row has no empty area to
        // scroll.
        setFillViewport(true);
        titleOffset = dp(24);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        tabStrip.invalidate();
    }

    /**
     * The layout must contain a TextView with textViewId, because populateTabStrip casts that view
     * and calls setText on it.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the old pager so its page changes stop moving this row.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        // Old tabs are removed even when pager is null, which leaves an empty row.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter no tabs are built; an adapter set later is picked up only by calling
        // setViewPager again.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(dp(16), dp(12), dp(16), dp(12));
                tabView = titleView;
            }
            titleView.setText(adapter.getPageTitle(i));
            final int position = i;
            // position is a per-iteration copy, so each tab opens its own page.
            tabView.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tabView);
        }
        // Marks the pager's current page and puts the indicator under it before any scroll event
        // arrives.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Selected state lets tab layouts restyle the current tab through state selectors.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        tabStrip.onScrolled(position, 0f);
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Example: tab left 300px, width 200px, offset 0.5 gives x 400. If titleOffset is
            // 72px, x becomes 328. HorizontalScrollView clamps values past either end.
            int x = tab.getLeft() + (int) (offset * tab.getWidth());
            if (position > 0 || offset > 0) {
                x -= titleOffset;
            }
            scrollTo(x, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Tab positions are known only after layout, so the row is scrolled to the current tab
        // whenever the layout changes.
        if (changed && viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0f);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state reported by the pager; onPageSelected reads it to tell a jump from a drag.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // While a drag or settle is running, onPageScrolled already moves the row. Only a
            // selection made while idle scrolls here, straight to the tab.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(position, 0f);
            }
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }

    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; the indicator is drawn there.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            // Indicator thickness of 3dp, converted to pixels for this screen's density.
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        }

        void onScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Position may be past the last tab, for example on an empty strip; then nothing is
            // drawn.
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Example: selected tab spans 0 to 100 and the next spans 100 to 250. At offset 0.4
            // the line runs from 40 to 160. On the last tab there is no next tab, so the line
            // stays under it.
            if (selectionOffset > 0f && next != null) {
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            indicatorPaint.setColor(colorizer != null ? colorizer.getIndicatorColor(selectedPosition) : 0xFF33B5E5);
            // Drawn along the bottom edge of the strip.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
