/*
 * Contract for handing work either to a main-thread executor or to a serial executor.
 */
package app.threading;

import java.util.concurrent.Executor;

import androidx.work.impl.utils.SerialExecutor;

public interface TaskExecutors {
    Executor getMainThreadExecutor();

    void execute(Runnable runnable);

    SerialExecutor getSerialExecutor();
}
