/*
 * Checks DefaultTaskExecutors with a manual backing executor that only collects runnables. Two
 * background tasks put a single runnable on that executor. Draining the collected list runs both
 * tasks in order. The task posted to the main-thread executor runs only once Robolectric's main
 * looper is idled.
 */
package app.threading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultTaskExecutorsTest {

    @Test
    public void runsBackgroundWorkInOrderAndMainWorkOnTheMainLooper() {
        List<Runnable> queued = new ArrayList<>();
        // Nothing runs until the test takes the runnables out of this list, so the test alone
        // decides when background work happens.
        Executor manual = queued::add;
        DefaultTaskExecutors executors = new DefaultTaskExecutors(manual);
        List<String> log = new ArrayList<>();

        executors.execute(() -> log.add("first"));
        executors.execute(() -> log.add("second"));
        executors.getMainThreadExecutor().execute(() -> log.add("main"));

        // Two execute calls leave only one runnable here, so the second task is not handed to the
        // backing executor on its own.
        assertEquals(1, queued.size());
        // The list is drained in a loop rather than by a fixed count, so a runnable queued while
        // draining is run too.
        while (!queued.isEmpty()) {
            queued.remove(0).run();
        }
        // "main" is still absent because the main looper has not been idled yet.
        assertEquals("[first, second]", log.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[first, second, main]", log.toString());
    }
}
