package by.dalviria.android.widgettut;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.widget3.WidgetJobs;

import by.dalviria.android.widgettut.news.NewsAppWidgetProvider;
import by.dalviria.android.widgettut.news.NewsAppWidgetProvider_4x2;
import by.dalviria.android.widgettut.weather.WeatherAppWidgetProvider;

/**
 * Enabled while home-screen widgets exist; after a reboot it schedules their refresh jobs again.
 */
public class TUTBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            WidgetJobs.rescheduleAll(context);
        }
    }

    /** Whether a news or weather widget is still on the home screen; the receiver serves them all. */
    public static boolean isNeeded(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class<?> provider : new Class<?>[]{NewsAppWidgetProvider.class, NewsAppWidgetProvider_4x2.class, WeatherAppWidgetProvider.class}) {
            if (manager.getAppWidgetIds(new ComponentName(context, provider)).length > 0) {
                return true;
            }
        }
        return false;
    }
}
