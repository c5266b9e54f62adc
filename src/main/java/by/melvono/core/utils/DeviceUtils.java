/*
 * Reports whether the device has an active network that is connected or still connecting.
 */
package by.melvono.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceUtils {

  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean connected = false;

    // When the connectivity service or the active network info is unavailable, the result stays
    // false.
    if (connectivityManager != null) {
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

      connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    return connected;
  }
}
