/*
 * Schedules and cancels recurring widget refresh jobs through FirebaseJobDispatcher, tagging each
 * job with the widget id as a string. rescheduleAll walks the widgets held by WidgetRepository.
 * Each widget that is still bound and has a known provider class gets a job run by that provider's
 * UpdateJobService. Every entry is then removed from the repository's list, whether or not it was
 * scheduled.
 */
package app.widget3;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

import by.dalviria.android.widgettut.news.NewsAppWidgetProvider;
import by.dalviria.android.widgettut.news.NewsAppWidgetProvider_4x2;
import by.dalviria.android.widgettut.weather.WeatherAppWidgetProvider;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;

import java.util.ArrayList;

import com.firebase.jobdispatcher.GooglePlayDriver;

public class WidgetJobs {
   /**
    * Uses String.valueOf(id), the same string schedule builds each job with.
    */
   public static void cancel(Context context, int[] ids) {
      for (int id : ids) {
         FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
         dispatcher.cancel(String.valueOf(id));
      }

   }

   public static void rescheduleAll(Context context) {
      WidgetRepository repository = new WidgetRepository(context);
      // Iterates a copy because removeWidget changes the repository's list during the loop;
      // iterating that list itself would throw ConcurrentModificationException.
      ArrayList<WidgetInfo> widgets = new ArrayList<>(repository.getWidgets());

      for (WidgetInfo info : widgets) {
         // getAppWidgetInfo returns null for an id that is no longer bound; such entries are only
         // removed.
         if (AppWidgetManager.getInstance(context).getAppWidgetInfo(info.widgetId) != null) {
            // Provider class names must match exactly. An unrecognised name schedules nothing.
            if (NewsAppWidgetProvider_4x2.class.getName().equals(info.providerClass)) {
               schedule(context, info.widgetId, info.updateIntervalHours, NewsAppWidgetProvider_4x2.UpdateJobService.class);
            } else if (NewsAppWidgetProvider.class.getName().equals(info.providerClass)) {
               schedule(context, info.widgetId, info.updateIntervalHours, NewsAppWidgetProvider.UpdateJobService.class);
            } else if (WeatherAppWidgetProvider.class.getName().equals(info.providerClass)) {
               schedule(context, info.widgetId, info.updateIntervalHours, WeatherAppWidgetProvider.UpdateJobService.class);
            }
         }

         repository.removeWidget(info.widgetId);
      }
   }

   public static <T extends JobService> void schedule(Context context, int id, int interval, Class<T> jobService) {
      // An interval of 0 schedules nothing and does not cancel an existing job with this tag.
      if (interval == 0) {
         return;
      }
      FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
      Bundle msg = new Bundle();
      msg.putInt("id", id);
      Job.Builder job = dispatcher.newJobBuilder().setService(jobService).setTag(String.valueOf(id)).setRecurring(true).setLifetime(2).setExtras(msg);
      // interval is given in hours; the window is in seconds
      dispatcher.mustSchedule(job.setTrigger(Trigger.executionWindow(interval * 3600, interval * 3600)).build());
   }
}
