/*
 * Transport schedule callback that keeps a task completion source and the report it concerns, and
 * on scheduling passes both, with any exception, to TaskHelper.onScheduled.
 */
package app.transport;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId;

/** Passes the schedule outcome on to {@link TaskHelper}. */
public final class ScheduleResultCallback implements TransportScheduleCallback {
  public final TaskCompletionSource taskSource;
  public final CrashlyticsReportWithSessionId transportContext;

  public ScheduleResultCallback(
      TaskCompletionSource taskSource, CrashlyticsReportWithSessionId transportContext) {
    this.taskSource = taskSource;
    this.transportContext = transportContext;
  }

  /**
   * Factory equivalent to the constructor, returned as the interface type.
   */
  public static TransportScheduleCallback create(
      TaskCompletionSource taskSource, CrashlyticsReportWithSessionId transportContext) {
    return new ScheduleResultCallback(taskSource, transportContext);
  }

  @Override
  public void onSchedule(Exception exception) {
    // The exception argument is forwarded unchanged; what it means for the task is decided in
    // TaskHelper.
    TaskHelper.onScheduled(
        taskSource, transportContext, exception);
  }
}
