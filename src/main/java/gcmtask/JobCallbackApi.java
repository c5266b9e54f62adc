/*
 * Declares a job backend's running state, per-tag result lookup, validator and scheduling call.
 */
package gcmtask;

public interface JobCallbackApi {
    boolean isRunning();
    int getTaskResult(String tag);
    JobValidator getCallback();
    int schedule(com.firebase.jobdispatcher.Job job);
}
