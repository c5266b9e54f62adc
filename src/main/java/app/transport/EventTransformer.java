/*
 * Singleton transformer that casts each incoming event to a CrashlyticsReport and hands it to
 * TaskHelper.transform for conversion.
 */
package app.transport;

import com.google.android.datatransport.Transformer;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

public final class EventTransformer implements Transformer {
  /**
   * Shared instance; the class keeps no state.
   */
  public static final EventTransformer INSTANCE = new EventTransformer();

  public static Transformer getInstance() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object input) {
    // Any input that is not a CrashlyticsReport throws ClassCastException.
    CrashlyticsReport event = (CrashlyticsReport) input;
    return TaskHelper.transform(event);
  }
}
