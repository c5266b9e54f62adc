// Stand-in for the Epica analytics (not served here): records the screens and events it is given instead of sending them.
package trackers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import common.AppContextProvider;

/**
 * Ignores constructor arguments, the activity and the track identifiers; screens and events go to
 * thread-safe public lists and the log.
 */
public class EpicaTracker implements ScreenEventTracker {
    public final List<String> screens = new CopyOnWriteArrayList<>();
    public final List<AnalyticsEvent> events = new CopyOnWriteArrayList<>();

    public EpicaTracker(Context context, String writeKey) {
    }

    @Override
    public void trackScreen(Activity activity, String screenName, String... trackIdentifiers) {
        screens.add(screenName);
        Log.d("EpicaTracker", "screen " + screenName);
    }

    @Override
    public void trackEvent(AppContextProvider<String> currentScreen, AnalyticsEvent analyticsEvent, String... trackIdentifiers) {
        events.add(analyticsEvent);
        Log.d("EpicaTracker", "event " + analyticsEvent.getCategory() + " " + analyticsEvent.getAction() + " " + analyticsEvent.getLabel());
    }
}
