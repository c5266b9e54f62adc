/*
 * Fans screen and event calls out to child trackers chosen by identifier. Each given identifier is
 * looked up in the map and unknown ones are skipped. A match is called with only its own
 * identifier, so a child receives one identifier per call.
 */
package app.tracking;

import android.app.Activity;

import java.util.Map;

import common.AppContextProvider;

public class MultiTracker implements ScreenEventTracker {
    public final Map<String, ScreenEventTracker> trackers;

    public MultiTracker(Map<String, ScreenEventTracker> trackers) {
        if (trackers == null) {
            throw new IllegalArgumentException("trackers cannot be null");
        }

        // The map is kept by reference, so later changes by the caller alter which trackers
        // receive calls.
        this.trackers = trackers;
    }

    @Override
    public void trackScreen(Activity activity, String screenName, String... trackIdentifiers) {
        for (String trackIdentifier : trackIdentifiers) {
            ScreenEventTracker tracker = trackers.get(trackIdentifier);
            if (tracker != null) {
                tracker.trackScreen(activity, screenName, trackIdentifier);
            }
        }
    }

    @Override
    public void trackEvent(AppContextProvider<String> currentScreen,
                           AnalyticsEvent analyticsEvent,
                           String... trackIdentifiers) {
        for (String trackIdentifier : trackIdentifiers) {
            ScreenEventTracker tracker = trackers.get(trackIdentifier);
            if (tracker != null) {
                tracker.trackEvent(currentScreen, analyticsEvent, trackIdentifier);
            }
        }
    }
}
