// Stand-in for Google Analytics (play-services-analytics-impl, not served here): hands out Trackers that write their hits to Logcat.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Only logs here; the real method feeds automatic screen tracking for trackers that enable it.
     */
    public void reportActivityStart(Activity activity) {
        Log.d("GoogleAnalytics", "Activity start: " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d("GoogleAnalytics", "Activity stop: " + activity.getClass().getName());
    }
}
