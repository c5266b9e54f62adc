/*
 * Home-screen provider for the 4x2 news widget, matching the 4x1 provider but with the 4x2 layout,
 * labels and configure screen. Updates, resizes and scheduled jobs reload or redraw each instance,
 * and removals and opens are logged. The broadcast receiver component is enabled when the first
 * instance appears. It is disabled when the last goes, unless the receiver reports it is still
 * needed. The nested job service is what the 4x2 configure screen schedules.
 */
package by.dalviria.android.widgettut.news;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import common.AppContextProvider;

import io.reactivex.Observable;

import by.dalviria.android.R;
import by.dalviria.android.widgettut.TUTBroadcastReceiver;

import app.tracking.AnalyticsEvent;

import app.widget3.BaseWidgetJobService;

import app.widget.NewsWidgetProvider;

public class NewsAppWidgetProvider_4x2
		extends NewsWidgetProvider {
	
	@Override
	public void onUpdate(Context context,
						 AppWidgetManager appWidgetManager,
						 int[] appWidgetIds) {
		// Super runs first, then each id is reloaded with the 4x2 layout.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int appWidgetId : appWidgetIds) {
			reloadWidget(context, appWidgetId, R.layout.appwidget_news_tut_4x2, true);
		}
	}
	
	@Override
	public void onDeleted(Context context,
						  int[] appWidgetIds) {
		// Logs one remove event per deleted id; the id itself is not part of the event.
		for (int id : appWidgetIds) {
			getTracker(context).trackEvent(AppContextProvider.empty(), new AnalyticsEvent("widget_news_4x2", "remove"));
		}
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		PackageManager pm = context.getPackageManager();
		// Runs when the first instance of this provider is placed; DONT_KILL_APP keeps the app
		// process running through the change.
		pm.setComponentEnabledSetting(new ComponentName(context, TUTBroadcastReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// The receiver stays enabled while isNeeded reports true; only otherwise is it turned off.
		if (TUTBroadcastReceiver.isNeeded(context)) {
			return;
		}
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context, TUTBroadcastReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
	
	@Override
	public void onAppWidgetOptionsChanged(Context context,
										  AppWidgetManager appWidgetManager,
										  int appWidgetId,
										  Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		// Options change on a resize, so the widget is redrawn with the same 4x2 layout.
		updateWidget(context, appWidgetId, R.layout.appwidget_news_tut_4x2);
	}
	
	@Override
	public Intent createConfigIntent(Context context) {
		return new Intent(context, NewsAppWidgetConfigure_4x2.class);
	}
	
	@Override
	public void openSplash(Context context) {
		// Only logs the open under the 4x2 label; no activity is started here.
		getTracker(context).trackEvent(AppContextProvider.empty(), new AnalyticsEvent("widget_news_4x2", "go"));
	}
	
	public static class UpdateJobService extends BaseWidgetJobService {
		
		@Override
		public void refreshWidget(Context context, int appWidgetId) {
			// Redraws with the 4x2 layout, the same one onUpdate uses.
			updateWidget(context, appWidgetId, R.layout.appwidget_news_tut_4x2);
		}
		
		@Override
		public Observable<Integer> loadWidgetData(Context context, int appWidgetId) {
			// The single id is wrapped in an array for the shared news loader.
			return loadNews(context, new int[]{appWidgetId}, R.layout.appwidget_news_tut_4x2);
		}
	}
}
