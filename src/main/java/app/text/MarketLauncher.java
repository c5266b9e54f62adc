/*
 * Opens the app's own store page, silently doing nothing when no activity handles the Intent.
 */
package app.text;

import android.content.ActivityNotFoundException;
import android.content.Context;

public class MarketLauncher {
    public static void openMarketPage(Context context) {
        try {
            context.startActivity(IntentFactory.marketIntent(context.getPackageName()));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
