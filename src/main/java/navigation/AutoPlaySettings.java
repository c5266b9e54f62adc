/*
 * Decides autoplay by comparing a stored setting value with two integer resources, and checks the
 * active network only for the Wi-Fi-only value.
 */
package navigation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.debug.AppContext;
import by.dalviria.android.R;

/**
 * Whether videos start by themselves under the stored autoplay setting and the current connection.
 */
public class AutoPlaySettings {

	public static boolean isEnabled(int videoSettings) {
		Context context = AppContext.get();
		if (videoSettings == context.getResources().getInteger(R.integer.key_only_on_wi_fi)) {
			NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// No active network, or one that is not connected Wi-Fi, gives false.
			return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
		}
		// Any other value, including an unknown one, enables autoplay.
		return videoSettings != context.getResources().getInteger(R.integer.key_never);
	}
}
