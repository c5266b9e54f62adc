/*
 * Returns the application's Resources through the BaseApplication singleton, usable without a
 * Context.
 */
package resources;

import android.content.res.Resources;

import by.dalviria.android.app.BaseApplication;

public class AppResources {

    public static Resources getResources() {
        return BaseApplication.getInstance().getResources();
    }
}
