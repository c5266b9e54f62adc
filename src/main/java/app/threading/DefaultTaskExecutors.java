/*
 * Implements the executor contract. Main-thread work is routed through a Handler on the main
 * Looper, and all other work goes through one SerialExecutor built over the Executor passed to the
 * constructor.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import androidx.work.impl.utils.SerialExecutor;

public class DefaultTaskExecutors implements TaskExecutors {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Executor mainThreadExecutor = new Executor() {
        @Override // java.util.concurrent.Executor
        public void execute(Runnable command) {
            // Every command given to this executor is posted to the main Looper's queue, so it
            // runs later even when the caller is already on the main thread.
            DefaultTaskExecutors.this.postToMainThread(command);
        }
    };
    public final SerialExecutor serialExecutor;

    public DefaultTaskExecutors(Executor executor) {
        this.serialExecutor = new SerialExecutor(executor);
    }

    @Override // app.threading.TaskExecutors
    public Executor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }

    @Override // app.threading.TaskExecutors
    public void execute(Runnable runnable) {
        this.serialExecutor.execute(runnable);
    }

    @Override // app.threading.TaskExecutors
    public SerialExecutor getSerialExecutor() {
        return this.serialExecutor;
    }

    public void postToMainThread(Runnable command) {
        this.mainHandler.post(command);
    }
}
