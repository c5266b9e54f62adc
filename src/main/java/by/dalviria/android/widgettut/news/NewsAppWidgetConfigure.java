/*
 * Configuration screen for the 4x1 news widget. Picking a category logs an analytics event.
 * Picking an interval schedules refresh jobs that run this widget's update service. Showing the
 * widget reloads it with the 4x1 layout, for the widget id held by the base activity.
 */
package by.dalviria.android.widgettut.news;

import android.os.Bundle;

import common.AppContextProvider;

import by.melvono.core.data.categories.Category;
import by.dalviria.android.R;

import app.widget2.RefreshIntervalDialog;

import app.widget3.WidgetJobs;

import app.tracking.AnalyticsEvent;

import app.widget.NewsWidgetProvider;
import app.widget.WidgetCategoryActivity;

public class NewsAppWidgetConfigure extends WidgetCategoryActivity {
	
	@Override
	public void onCategorySelected(Category category) {
		// The category name is requested in Russian for the event label.
		getTracker().trackEvent(AppContextProvider.empty(), new AnalyticsEvent("widget_news_4x1", "add", category.getName("ru")));
	}
	
	@Override
	public void onIntervalSelected(RefreshIntervalDialog.RefreshInterval preferences) {
		// The hours from the chosen interval set how often the 4x1 update service is run.
		WidgetJobs.schedule(this, appWidgetId,
				preferences.getHours(), NewsAppWidgetProvider.UpdateJobService.class);
	}
	
	@Override
	public void showWidget() {
		NewsWidgetProvider.reloadWidget(getApplicationContext(), appWidgetId,
				R.layout.appwidget_news_tut, true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Adds nothing beyond the base activity's setup.
		super.onCreate(savedInstanceState);
	}
}
