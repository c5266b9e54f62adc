package app.transport;

import com.google.android.datatransport.Transformer;

import q9.v_2;

public final class EventTransformer implements Transformer {
  /**
   * One shared, stateless instance.
   */
  public static final EventTransformer INSTANCE = new EventTransformer();

  public static Transformer getInstance() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object input) {
    // Any input that is not a v_2 throws ClassCastException.
    v_2 event = (v_2) input;
    return TaskHelper.transform(event);
  }
}
