package by.dalviria.android.app;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import io.reactivex.schedulers.Schedulers;

import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;

/**
 * The app as Robolectric starts it for each test: the manifest's FirebaseInitProvider, PicassoProvider and androidx.startup
 * InitializationProvider (WorkManager) run first, as the device runs them before the app starts; and since one JVM hosts many
 * application starts, the Koin container and the WorkManager of the previous start are dropped first, as a new process has none.
 * When a test ends, the work its start left scheduled on the Rx schedulers ends too, as it does with the process: a screen the test
 * left open would otherwise run its timers (the night-mode help, 30 s after a launch in the dark theme) in a later test.
 */
public class TestApplication extends BaseApplication {

    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        try {
            for (java.lang.reflect.Field previous : new java.lang.reflect.Field[]{AppInitializer.class.getDeclaredField("sInstance"),
                    WorkManagerImpl.class.getDeclaredField("sDefaultInstance"), WorkManagerImpl.class.getDeclaredField("sDelegatedInstance")}) {
                previous.setAccessible(true);
                previous.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        getApplicationInfo().processName = getPackageName(); // the default process, as on a device
        Robolectric.setupContentProvider(InitializationProvider.class, getPackageName() + ".androidx-startup");
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Schedulers.shutdown();
        Schedulers.start();
    }

    @Override
    public void initKoin() {
        GlobalContext.INSTANCE.stopKoin();
        super.initKoin();
    }
}
