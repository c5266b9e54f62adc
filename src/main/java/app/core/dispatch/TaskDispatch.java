/*
 * Stores a value as the categories update time in the application settings, either at once or
 * through a deferred Runnable.
 */
package app.core.dispatch;

import by.dalviria.android.app.BaseApplication;

public class TaskDispatch {

    public static void dispatch(long bPayId) {
        BaseApplication.getInstance().getSettings().setCategoriesUpdateTime(bPayId);
    }

    public static Runnable createDispatchTask(long bPayId) {
        // Nothing is written until run is called.
        return () -> TaskDispatch.dispatch(bPayId);
    }
}
