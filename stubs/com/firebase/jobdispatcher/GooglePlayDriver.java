// Stand-in for Firebase JobDispatcher's GooglePlayDriver (not served here): runs each job's JobService in this process on the main Looper at its trigger window.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gcmtask.JobCallbackApi;
import gcmtask.JobValidator;
import gcmtask.ResultCallback;

public class GooglePlayDriver implements JobCallbackApi {
    private static final Map<String, ScheduledJob> jobs = new HashMap<>();

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public int getTaskResult(String tag) {
        synchronized (jobs) {
            ScheduledJob scheduled = jobs.get(tag);
            return scheduled == null ? -1 : scheduled.lastResult;
        }
    }

    @Override
    public JobValidator getCallback() {
        return spec -> {
            List<String> errors = new ArrayList<>();
            if (TextUtils.isEmpty(spec.getTag())) {
                errors.add("Tag can't be empty");
            }
            if (TextUtils.isEmpty(spec.getServiceName())) {
                errors.add("Service can't be empty");
            }
            if (spec.getTrigger().windowStart < 0 || spec.getTrigger().windowEnd < spec.getTrigger().windowStart) {
                errors.add("Execution window must satisfy 0 <= start <= end");
            }
            return errors.isEmpty() ? null : errors;
        };
    }

    @Override
    public int schedule(Job job) {
        synchronized (jobs) {
            ScheduledJob current = jobs.get(job.getTag());
            if (current != null) {
                if (!job.isReplaceCurrent()) {
                    return JobService.RESULT_SUCCESS;
                }
                current.stop();
            }
            ScheduledJob scheduled = new ScheduledJob(job);
            jobs.put(job.getTag(), scheduled);
            // The stub runs the job at the start of its window. The library's driver leaves the
            // moment within the trigger window to Google Play services, so windowEnd is only
            // validated here and never used for timing.
            scheduled.postIn(job.getTrigger().windowStart);
        }
        return JobService.RESULT_SUCCESS;
    }

    public void cancel(String tag) {
        synchronized (jobs) {
            ScheduledJob scheduled = jobs.remove(tag);
            if (scheduled != null) {
                scheduled.stop();
            }
        }
    }

    private final class ScheduledJob implements Runnable, ResultCallback {
        final Job job;
        final Handler handler = new Handler(Looper.getMainLooper());
        int attempts;
        int lastResult = -1;
        JobService service;

        ScheduledJob(Job job) {
            this.job = job;
        }

        void postIn(long seconds) {
            handler.postDelayed(this, seconds * 1000);
        }

        @Override
        public void run() {
            try {
                service = job.getService().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't create " + job.getServiceName(), e);
            }
            service.start(context, job, this);
        }

        @Override
        public void onResult(int taskResult) {
            synchronized (jobs) {
                service = null;
                lastResult = taskResult;
                if (jobs.get(job.getTag()) != this) {
                    return;
                }
                if (taskResult == JobService.RESULT_FAIL_RETRY) {
                    postIn(job.getRetryStrategy().getBackoff(++attempts));
                } else if (job.isRecurring()) {
                    attempts = 0;
                    postIn(job.getTrigger().windowStart);
                } else {
                    jobs.remove(job.getTag());
                }
            }
        }

        void stop() {
            handler.removeCallbacks(this);
            if (service != null) {
                service.onStopJob(job);
                service = null;
            }
        }
    }
}
