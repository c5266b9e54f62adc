/*
 * Hides or shows the soft keyboard for a given view.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    public static void hide(Context context, View view) {
        final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token; flags 0 hides the keyboard even if it was opened
        // explicitly.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void show(Activity activity, View view) {
        // Focus comes first because the input method serves the focused view; SHOW_IMPLICIT marks
        // the request as not made directly by the user.
        view.requestFocus();
        final InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
