/*
 * Inflates a layout resource against a parent, using a given theme resource.
 */
package inflation;

import android.view.View;
import android.view.ViewGroup;

public interface ViewInflater {
    View inflate(int layoutRes, ViewGroup root, int themeResId);
}
