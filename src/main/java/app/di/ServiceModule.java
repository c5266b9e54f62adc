/*
 * Builds the two objects the component hands to activities: a BillingManager tied to the host
 * activity, and a holder used to bind AudioPlayerService. Both draw on the activity and scheduler
 * fixed at construction.
 */
package app.di;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;

import app.debug.AppContext;

import binding.BoundServiceHolder;
import binding.ServiceHolder;

import by.dalviria.android.services.AudioPlayerService;

import io.reactivex.Scheduler;

import app.purchase.PurchaseProvider;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import app.billing.BillingManager;

public class ServiceModule {

    public final Activity activity;
    public final Scheduler connectionProvider;

    public ServiceModule(final Activity activity, Scheduler connectionProvider) {
        this.activity = activity;
        this.connectionProvider = connectionProvider;
    }

    /**
     * Purchase updates delivered to this listener are not acted on here.
     */
    public final PurchasesUpdatedListener callback = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(com.android.billingclient.api.BillingResult state, List<Purchase> componentWithState) {
        }
    };

    /**
     * Creates a new BillingManager on each call, and AppComponent keeps the first one it gets.
     */
    public PurchaseProvider provideHelper() {
        return new BillingManager(activity, callback);
    }

    /**
     * The holder receives an intent for AudioPlayerService built from the app-wide context, a
     * converter from the bound IBinder to the service, a supplier of this module's activity, and
     * the scheduler.
     */
    public ServiceHolder<AudioPlayerService> provideAudioService() {
        return new BoundServiceHolder<>(
                new Intent(AppContext.getContext(), AudioPlayerService.class),
                true,
                ServiceModule::getService,
                this::getActivity,
                this.connectionProvider
        );
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Only an AudioPlayerService.LocalBinder works here, and any other IBinder throws
     * ClassCastException.
     */
    public static AudioPlayerService getService(IBinder service) {
        return ((AudioPlayerService.LocalBinder) service).getService();
    }

}
