package by.dalviria.android.app;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;

/**
 * The app as Robolectric starts it for each test: the manifest's FirebaseInitProvider and PicassoProvider run first, as the device
 * runs it before the app starts; and since one JVM hosts many application starts, the Koin container of the
 * previous start is stopped first, as a new process would have none.
 */
public class TestApplication extends BaseApplication {

    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        super.onCreate();
    }

    @Override
    public void initKoin() {
        GlobalContext.INSTANCE.stopKoin();
        super.initKoin();
    }
}
