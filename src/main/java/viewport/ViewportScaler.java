package viewport;

import android.app.Activity;

/**
 * Converts screen pixels to the CSS pixels of a page.
 */
public class ViewportScaler {

	private final float density;

	public ViewportScaler(Activity activity) {
		density = activity.getResources().getDisplayMetrics().density;
	}

	public int scale(int pixels) {
		return (int) (pixels / density);
	}
}
