package by.dalviria.android.app;

import org.koin.core.context.GlobalContext;

/**
 * The app as Robolectric starts it for each test: one JVM hosts many application starts, so the Koin
 * container of the previous start is stopped first, as a new process would have none.
 */
public class TestApplication extends BaseApplication {

    @Override
    public void initKoin() {
        GlobalContext.INSTANCE.stopKoin();
        super.initKoin();
    }
}
