/*
 * Inflates layouts under a chosen theme by wrapping the stored context in a new
 * ContextThemeWrapper on each call.
 */
package inflation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

public class ThemedInflater implements ViewInflater {

    private final Context context;

    public ThemedInflater(Context context) {
        this.context = context;
    }

    @Override
    public View inflate(int layoutRes, ViewGroup root, int themeResId) {
        // attachToRoot is false, so root only supplies layout params and the caller must add the
        // view itself.
        return LayoutInflater.from(new ContextThemeWrapper(context, themeResId)).inflate(layoutRes, root, false);
    }
}
