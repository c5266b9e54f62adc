package news.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Opens the screens of the help pop-ups (night mode, notifications) as the settings list opens them: in their own
 * SimplePreferencesActivity, since night mode finishes its activity with result code 3 on back.
 */
final class Navigator {

    static void open(Activity activity, Class<? extends Fragment> fragmentClass) {
        FragmentLauncher.launch(activity, fragmentClass);
    }
}
