// Stand-in for the start-up of the outside SDK that BaseApplication initialises before anything else (the code does not name it; not served here): records that it ran.
package sdk;

import android.content.Context;
import android.util.Log;

public final class SdkInitializer {
    private static volatile boolean initialized;

    private SdkInitializer() {
    }

    public static void init(Context context) {
        initialized = true;
        Log.i("SdkInitializer", "initialised for " + context.getPackageName());
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
