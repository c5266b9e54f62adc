/*
 * Sends screen views and events to Google Analytics through one tracker built from the given
 * property ID. Both methods first set the tracker's screen name, then send a hit; the track
 * identifiers are ignored here.
 */
package app.tracking;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import common.AppContextProvider;

public class GoogleAnalyticsTracker implements ScreenEventTracker {
    public final Tracker tracker;

    public GoogleAnalyticsTracker(Context context, String analyticsId) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(analyticsId);
    }

    @Override
    public void trackScreen(Activity activity, String screenName, String... trackIdentifiers) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void trackEvent(AppContextProvider<String> currentScreen,
                           AnalyticsEvent analyticsEvent,
                           String... trackIdentifiers) {
        // The screen name is set on every event, falling back to an empty string, so a name left
        // over from an earlier trackScreen call is replaced.
        tracker.setScreenName(currentScreen.orElse(""));
        // The label may be null when the event carried none; the value is the event's long value.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(analyticsEvent.getCategory())
                .setAction(analyticsEvent.getAction())
                .setLabel(analyticsEvent.getLabel())
                .setValue(analyticsEvent.getValue())
                .build());
    }
}
