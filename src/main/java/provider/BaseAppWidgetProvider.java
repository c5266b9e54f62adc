package provider;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.tracking.GoogleAnalyticsTracker;
import app.tracking.ScreenEventTracker;

import by.dalviria.android.R;

/**
 * Base of the home-screen widget providers; their events go to the same tracker as the widget
 * configure activities.
 */
public abstract class BaseAppWidgetProvider extends AppWidgetProvider {

    public ScreenEventTracker getTracker(Context context) {
        return new GoogleAnalyticsTracker(context, context.getString(R.string.ga_trackingId));
    }
}
