/*
 * Builds the text and title used when sharing the app.
 */
package util;

import android.content.Context;

import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;

public final class AppLinks {

    public static String getShareText(Context context, boolean withStoreLink) {
        String text = context.getString(R.string.share_app_text);
        // With the flag set, a space and the store page address for this package name are appended
        // to the share text.
        return withStoreLink ? text + " https://play.google.com/store/apps/details?id=" + context.getPackageName() : text;
    }

    public static String getShareTitle() {
        return BaseApplication.getInstance().getString(R.string.app_name);
    }
}
