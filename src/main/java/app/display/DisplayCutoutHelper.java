/*
 * Sets the display cutout mode on window layout parameters; the field exists from API level P, so
 * callers need their own version check.
 */
package app.display;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.WindowManager;

public final class DisplayCutoutHelper {
    @TargetApi(Build.VERSION_CODES.P)
    public static void setCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
