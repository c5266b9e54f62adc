package gcmtask;

import android.os.Bundle;

import com.firebase.jobdispatcher.n_2;

/**
 * Read-only job description passed to JobValidator.validate.
 */
public interface JobSpec {
    String getTag();
    int getLifetime();
    String getServiceName();
    com.firebase.jobdispatcher.m_2 getRetryStrategy();
    Bundle getExtras();
    boolean isRecurring();
    n_2 getTrigger();
    int[] getConstraintFlags();
    boolean isReplaceCurrent();
}
