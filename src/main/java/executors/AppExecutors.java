package executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App-wide pool for work that must stay off the main thread (network, database, files).
 */
public final class AppExecutors {
    public static final ExecutorService background = Executors.newCachedThreadPool();
}
