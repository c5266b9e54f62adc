// Stand-in for Firebase JobDispatcher's JobService (not served here): started by GooglePlayDriver, reports jobFinished back to it.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import gcmtask.ResultCallback;

public abstract class JobService extends Service {
    static final int RESULT_SUCCESS = 0;
    static final int RESULT_FAIL_RETRY = 1;

    private ResultCallback callback;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    final void start(Context context, JobParameters job, ResultCallback callback) {
        this.callback = callback;
        attachBaseContext(context);
        onCreate();
        if (!onStartJob(job)) {
            jobFinished(job, false);
        }
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        ResultCallback finished = callback;
        callback = null;
        if (finished != null) {
            finished.onResult(needsReschedule ? RESULT_FAIL_RETRY : RESULT_SUCCESS);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder here; the real JobService returns its own binder for the driver to call.
        return null;
    }
}
