/*
 * Declares a broadcast receiver whose onReceive takes no action on any intent it receives.
 */
package by.dalviria.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InitializeFirebaseUpdatesReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // intentionally does nothing
    }
}
