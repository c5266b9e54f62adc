/*
 * Subclasses supply build flags, Koin setup and service registration. onCreate publishes the
 * instance, then calls initKoin and then registerServices. findHelper looks up registered helpers
 * by class. submit sends work to the background executor, and runOnUiThread sends it to the main
 * thread.
 */
package app.debug;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import common.AppContextProvider;
import executors.AppExecutors;

/**
 * The application base: keeps the process-wide instance, starts Koin and fills the service registry
 * that app.text.Log2 looks helpers up in.
 */
public abstract class AppContext extends Application {

    /**
     * Null until onCreate runs; get and getInstance also return null before then.
     */
    public static Context context;

    private static AppContext instance;

    private final ServiceRegistry services = new ServiceRegistry();

    public static AppContext get() {
        return instance;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        initKoin();
        registerServices(services);
    }

    public abstract boolean isDebugBuild();

    public abstract void initKoin();

    public abstract boolean isCrashReportingEnabled();

    public abstract boolean isAnalyticsEnabled();

    public abstract void registerServices(ServiceRegistry services);

    public boolean isDebug() {
        return isDebugBuild();
    }

    public boolean isThrowOnError() {
        return false;
    }

    public boolean isTestBuild() {
        return false;
    }

    public void submit(Runnable task) {
        AppExecutors.background.execute(task);
    }

    public void runOnUiThread(Runnable task) {
        // The task is posted to the main looper, so it runs later even when called on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Looked up by exact class; nothing registered gives an empty provider, and an object of
     * another type makes cast throw ClassCastException.
     */
    public <T> AppContextProvider<T> findHelper(Class<T> type) {
        return AppContextProvider.ofNullable(type.cast(services.get(type)));
    }
}
