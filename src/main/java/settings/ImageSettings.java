/*
 * Decides whether images load from the stored pictures setting. The Wi-Fi-only value needs a
 * connected Wi-Fi network, the never value disables images, and any other value enables them.
 */
package settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.debug.AppContext;
import by.dalviria.android.R;

public class ImageSettings {

    public static boolean isImagesEnabled() {
        Context context = AppContext.get();
        int mode = new AppPreferences(context).getPicturesAvailability();
        if (mode == context.getResources().getInteger(R.integer.key_only_on_wi_fi)) {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // No active network counts as not Wi-Fi, so images stay off.
            return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return mode != context.getResources().getInteger(R.integer.key_never);
    }
}
