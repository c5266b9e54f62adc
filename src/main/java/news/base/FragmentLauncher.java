package news.base;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import by.dalviria.android.activity.preferences.SimplePreferencesActivity;

/**
 * Opens a settings screen in its own SimplePreferencesActivity, for request 1000: a screen that finishes with result
 * code 3 (night mode, my news) has the main screen recreated.
 */
public final class FragmentLauncher {

    public static void launch(Activity activity, Class<? extends Fragment> fragmentClass) {
        activity.startActivityForResult(new Intent(activity, SimplePreferencesActivity.class)
                .putExtra("settings_fragment", fragmentClass), 1000);
    }

    /** The form the news lists call (edit my news). */
    public static void open(Activity activity, Class<? extends Fragment> fragmentClass) {
        launch(activity, fragmentClass);
    }
}
