package app.widget3;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

import by.dalviria.android.widgettut.news.NewsAppWidgetProvider;
import by.dalviria.android.widgettut.news.NewsAppWidgetProvider_4x2;
import by.dalviria.android.widgettut.weather.WeatherAppWidgetProvider;

import com.firebase.jobdispatcher.c_2;
import com.firebase.jobdispatcher.h_2;
import com.firebase.jobdispatcher.k_2;
import com.firebase.jobdispatcher.o_2;

import java.util.ArrayList;

import gcmtask.d_2;

public class WidgetJobs {
   /**
    * Uses String.valueOf(id), the same string scheduleJob builds each job with.
    */
   public static void cancelJobs(Context context, int[] ids) {
      for (int id : ids) {
         c_2 dispatcher = new c_2(new d_2(context));
         dispatcher.a(String.valueOf(id));
      }

   }

   public static void rescheduleAll(Context context) {
      WidgetRepository repository = new WidgetRepository(context);
      // Iterates a copy because removeWidget changes the stored list; looping over it directly
      // would throw ConcurrentModificationException.
      ArrayList<WidgetInfo> widgets = new ArrayList<>(repository.getWidgets());

      for (WidgetInfo info : widgets) {
         // Ids no longer known to AppWidgetManager are not scheduled, only removed.
         if (AppWidgetManager.getInstance(context).getAppWidgetInfo(info.widgetId) != null) {
            if (NewsAppWidgetProvider_4x2.class.getName().equals(info.providerClass)) {
               scheduleJob(context, info.widgetId, info.updateIntervalHours, NewsAppWidgetProvider_4x2.UpdateJobService.class);
            } else if (NewsAppWidgetProvider.class.getName().equals(info.providerClass)) {
               scheduleJob(context, info.widgetId, info.updateIntervalHours, NewsAppWidgetProvider.UpdateJobService.class);
            } else if (WeatherAppWidgetProvider.class.getName().equals(info.providerClass)) {
               scheduleJob(context, info.widgetId, info.updateIntervalHours, WeatherAppWidgetProvider.UpdateJobService.class);
            }
         }

         // Every entry is removed, scheduled or not, including unknown provider classes.
         repository.removeWidget(info.widgetId);
      }
   }

   public static <T extends k_2> void scheduleJob(Context context, int id, int interval, Class<T> jobService) {
      c_2 dispatcher = new c_2(new d_2(context));
      Bundle msg = new Bundle();
      msg.putInt("id", id);
      h_2.b_2 job = dispatcher.c().v(jobService).w(String.valueOf(id)).t(true).s(2).r(msg);
      // interval is given in hours; the window is in seconds
      dispatcher.b(job.x(o_2.b(interval * 3600, interval * 3600)).q());
   }
}
