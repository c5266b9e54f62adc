/*
 * Wraps binding to an Android service in Rx calls. connect gets the activity from
 * activityProvider, binds, and emits what serviceGetter extracts from the binder. disconnect
 * unbinds through the same provider. The connection field carries the registered ServiceConnection
 * between the two calls, so disconnect unbinds only after a bind was accepted.
 */
package binding;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Binds the activity to a local service; with start set the service is also started, so it outlives the binding.
 */
public class BoundServiceHolder<T> implements ServiceHolder<T> {

    public final Intent intent;
    public final boolean start;
    public final Function<IBinder, T> serviceGetter;
    public final Callable<Activity> activityProvider;
    public final Scheduler scheduler;
    /**
     * Null before connect, after a rejected bind, after disconnect, and after the service reports
     * a disconnect; disconnect unbinds only when it is set.
     */
    public ServiceConnection connection;

    public BoundServiceHolder(Intent intent, boolean start, Function<IBinder, T> serviceGetter, Callable<Activity> activityProvider, Scheduler scheduler) {
        this.intent = intent;
        this.start = start;
        this.serviceGetter = serviceGetter;
        this.activityProvider = activityProvider;
        this.scheduler = scheduler;
    }

    @Override
    public Single<T> connect() {
        // Runs anew on every subscription, on scheduler; each subscription binds again and
        // overwrites connection with its own callback.
        return Single.<T>create(emitter -> {
            Activity activity = activityProvider.call();
            if (start) {
                activity.startService(intent);
            }
            ServiceConnection serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        // Only the first onServiceConnected reaches the subscriber; a Single that
                        // has already succeeded ignores later calls.
                        emitter.onSuccess(serviceGetter.apply(service));
                    } catch (Exception e) {
                        // tryOnError avoids throwing an undeliverable-error exception when the
                        // Single has already ended or been disposed.
                        emitter.tryOnError(e);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    connection = null;
                }
            };
            connection = serviceConnection;
            // bindService returns false when the service cannot be bound; the field is cleared and
            // the Single fails with IllegalStateException.
            if (!activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                connection = null;
                emitter.tryOnError(new IllegalStateException("Can't bind " + intent));
            }
        }).subscribeOn(scheduler);
    }

    @Override
    public Completable disconnect() {
        // Nothing happens until subscription; the activity is fetched from the provider at that
        // moment.
        return Completable.fromAction(() -> {
            if (connection != null) {
                activityProvider.call().unbindService(connection);
                connection = null;
            }
        });
    }
}
