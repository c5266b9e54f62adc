/*
 * Describes a job through read-only accessors: tag, service, lifetime, retry strategy, extras,
 * trigger, constraint flags, recurrence and replacement.
 */
package gcmtask;

import android.os.Bundle;

import com.firebase.jobdispatcher.JobTrigger;

public interface JobSpec {
    String getTag();
    int getLifetime();
    String getServiceName();
    com.firebase.jobdispatcher.RetryStrategy getRetryStrategy();
    Bundle getExtras();
    boolean isRecurring();
    JobTrigger getTrigger();
    int[] getConstraintFlags();
    boolean isReplaceCurrent();
}
