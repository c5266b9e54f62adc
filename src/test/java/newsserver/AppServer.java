package newsserver;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

/**
 * Points the app at a running stand-in news server through its "ServerConfig" preferences, as the tests start it.
 */
public final class AppServer {

    public static void pointAppAt(NewsServer server) {
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("ServerConfig", Context.MODE_PRIVATE).edit();
        server.settings().forEach(prefs::putString);
        prefs.commit();
    }
}
