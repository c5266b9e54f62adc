/*
 * Counts the device as a tablet when its screen size class is large or xlarge.
 */
package device;

import android.content.res.Configuration;

import app.debug.AppContext;

public class TabletUtils {

    public static boolean isTablet() {
        return (AppContext.get().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
