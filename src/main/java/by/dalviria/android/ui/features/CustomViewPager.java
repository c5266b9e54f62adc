/*
 * ViewPager whose setOnPageChangeListener takes a two-method listener and forwards only
 * scroll-state changes and page selections to it. Each call first removes every page-change
 * listener already added, including ones added by other code, so only the newest listener is
 * called.
 */
package by.dalviria.android.ui.features;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

	public interface OnPageChangeListener {
		void onPageScrollStateChanged(int state);

		void onPageSelected(int position);
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		clearOnPageChangeListeners();
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}

			@Override
			public void onPageSelected(int position) {
				listener.onPageSelected(position);
			}
		});
	}
}
