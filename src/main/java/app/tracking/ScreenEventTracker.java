/*
 * Contract shared by every tracker: record a screen view or an event, with optional identifiers
 * naming the target trackers.
 */
package app.tracking;

import android.app.Activity;

import common.AppContextProvider;

public interface ScreenEventTracker {
    void trackScreen(Activity activity, String screenName, String... trackIdentifiers);

    void trackEvent(AppContextProvider<String> currentScreen,
                    AnalyticsEvent analyticsEvent,
                    String... trackIdentifiers);
}
