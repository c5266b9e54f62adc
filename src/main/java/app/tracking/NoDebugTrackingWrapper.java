/*
 * Passes tracking calls to a wrapped tracker only when the shared app context reports that debug
 * mode is off. That check is made on every call rather than once at construction. In debug mode
 * the call is written to the debug log instead, and nothing reaches the wrapped tracker.
 */
package app.tracking;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

import app.debug.AppContext;
import common.AppContextProvider;

public class NoDebugTrackingWrapper implements ScreenEventTracker {
    public final ScreenEventTracker wrapped;

    public NoDebugTrackingWrapper(ScreenEventTracker wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void trackScreen(Activity activity, String screenName, String... trackIdentifiers) {
        if (AppContext.getInstance().isDebug()) {
            Log.d(NoDebugTrackingWrapper.class.getSimpleName(), String.format("trackScreen: %s. %s", screenName, Arrays.toString(trackIdentifiers)));
        } else {
            wrapped.trackScreen(activity, screenName, trackIdentifiers);
        }
    }

    @Override
    public void trackEvent(AppContextProvider<String> currentScreen,
                           AnalyticsEvent analyticsEvent,
                           String... trackIdentifiers) {
        if (AppContext.getInstance().isDebug()) {
            // The event prints through its toString, so category, action, params and value appear,
            // and label and value are then repeated.
            Log.d(NoDebugTrackingWrapper.class.getSimpleName(), String.format("trackEvent: %s(%s). label: \"%s\". value = %s. %s", analyticsEvent, currentScreen, analyticsEvent.getLabel(), analyticsEvent.getValue(), Arrays.toString(trackIdentifiers)));
        } else {
            wrapped.trackEvent(currentScreen, analyticsEvent, trackIdentifiers);
        }
    }
}
