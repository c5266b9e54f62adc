package messaging;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import by.dalviria.firebase.TutFirebaseSubscriber;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Registers the push token and topics in the background once the network is up; with resubscribe a pending
 * registration is replaced. Without Play services there is no push and nothing is scheduled.
 */
public class NotificationSetup {

    public static void setup(Context context, boolean resubscribe) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            return;
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(TutFirebaseSubscriber.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("push_subscription",
                resubscribe ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP, request);
    }
}
