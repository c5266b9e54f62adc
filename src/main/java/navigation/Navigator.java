package navigation;

import android.app.Activity;
import android.content.Intent;

import base.BaseFragment;
import news.base.BaseNewsActivity;

/**
 * Opens screens from fragments and activities: fragments in the hosting news activity, activities
 * by class.
 */
public final class Navigator {

    public static void open(Activity activity, Class<? extends BaseFragment> fragmentClass) {
        ((BaseNewsActivity) activity).openFragment(fragmentClass, null);
    }

    public static void start(Activity activity, Class<? extends Activity> activityClass) {
        activity.startActivity(new Intent(activity, activityClass));
    }
}
