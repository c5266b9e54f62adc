/*
 * Drives the weather home-screen widget: it handles widget lifecycle callbacks and click
 * broadcasts, fetches weather for each widget's saved city, stores it in WidgetPreferences and
 * renders RemoteViews from what is stored. A load goes through loadAllWidgets, which shows a
 * spinner per widget, calls the weather API in parallel on a background executor and saves each
 * result. Each emitted widget id then triggers renderWidget on the main thread, which reads the
 * saved weather back. A failure renders the bare layout, which still has its refresh button.
 * Clicks are PendingIntents that come back into onReceive with the widget id in the IDmyCour
 * extra.
 */
package by.dalviria.android.widgettut.weather;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import common.AppContextProvider;

import by.melvono.core.data.weather.Weather;
import by.melvono.core.service.TutByAPI;
import by.melvono.core.utils.Utils;
import by.dalviria.android.R;
import by.dalviria.android.widgettut.TUTBroadcastReceiver;

import app.tracking.AnalyticsEvent;

import errors.ErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.logging.ErrorReporter;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import app.widget3.BaseWidgetJobService;
import app.widget3.WidgetJobs;

import io.reactivex.schedulers.Schedulers;

import executors.AppExecutors;

import app.text.Log2;

import app.widget2.WidgetImages;

import provider.BaseAppWidgetProvider;

import widgetdata.WidgetInfo;
import widgetdata.WidgetPreferences;

import java.util.Calendar;
import java.util.Date;

public class WeatherAppWidgetProvider extends BaseAppWidgetProvider {

    @Override
    public void onEnabled(final Context context) {
        // Android calls onEnabled when the first instance of this widget is placed, so the
        // receiver component is switched on then without killing the app.
        ComponentName receiver = new ComponentName(context, TUTBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onDisabled(final Context context) {
        // The receiver stays enabled while TUTBroadcastReceiver.isNeeded reports it is still
        // needed; otherwise it is disabled once the last widget is gone.
        if (TUTBroadcastReceiver.isNeeded(context)) {
            return;
        }
        ComponentName receiver = new ComponentName(context, TUTBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        // Update jobs for the removed ids are cancelled so they stop refreshing widgets that no
        // longer exist.
        WidgetJobs.cancel(context, appWidgetIds);

        // One remove event is tracked per deleted id; the id itself is not sent.
        for (int appWidgetId : appWidgetIds) {
            getTracker(context).trackEvent(AppContextProvider.empty(),
                new AnalyticsEvent("widget_weather", "remove"));
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);

        // Broadcasts with no extras get nothing beyond the base class handling.
        if (intent.getExtras() == null) {
            return;
        }

        final String action = intent.getAction();
        // -1 marks a missing id, so a refresh broadcast updates a widget only when
        // bindRefreshClick supplied one.
        final int myIdWidget = intent.getIntExtra("IDmyCour", -1);
        if ("WeatherAppWidgetProvider".equals(action) && (-1 != myIdWidget)) {
            try {
                final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidgets(context, appWidgetManager, new int[]{myIdWidget});
            } catch (NullPointerException e) {
                // ignored
            }
        }
        if ("WeatherAppWidgetProviderClickMain".equals(action)) {
            openWebsite(context);
        }
    }

    public final void openWebsite(final Context context) {
        getTracker(context).trackEvent(AppContextProvider.empty(),
            new AnalyticsEvent("widget_weather", "go"));

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://forecast.example"));
            // Starting an activity from a receiver context needs a new task; any failure to start,
            // such as no app handling the link, is swallowed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // ignored
        }
    }

    public static void bindRefreshClick(Context context, RemoteViews views, int realWidgetId) {
        Intent intent = new Intent(context, WeatherAppWidgetProvider.class);
        intent.setAction("WeatherAppWidgetProvider");
        intent.putExtra("IDmyCour", realWidgetId);

        // Using the widget id as the request code keeps one PendingIntent per widget, and
        // FLAG_UPDATE_CURRENT refreshes its extra; FLAG_IMMUTABLE is added only from API 23, where
        // it exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
            realWidgetId,
            intent,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(
            R.id.imageRefrashe,
            pendingIntent);
    }

    public static void bindMainClick(final Context context, final RemoteViews views, final int viewID, final int realWidgetId) {
        Intent intent = new Intent(context, WeatherAppWidgetProvider.class);
        intent.setAction("WeatherAppWidgetProviderClickMain");
        intent.putExtra("IDmyCour", realWidgetId);

        // This uses the same request code as the refresh intent, but the different action makes
        // the two PendingIntents distinct, so neither overwrites the other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
            realWidgetId,
            intent,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(viewID, pendingIntent);
    }

    /**
     * Update all specified widgets
     * @param context used context
     * @param appWidgetManager widget manager
     * @param widgetIds specified widget ids
     */
    public static void updateWidgets(final Context context, final AppWidgetManager appWidgetManager, final int[] widgetIds) {
        /*
            Load weather panel for each widget. Append real widget id to use it in load failures.
         */
        loadAllWidgets(context, appWidgetManager, widgetIds)
            .subscribe(integer -> renderWidgetFor(context, appWidgetManager, integer), new ErrorConsumer());
    }

    public static class UpdateJobService extends BaseWidgetJobService {
        @Override
        public void refreshWidget(final Context context, final int widgetId) {
            // Renders only from stored preferences; loadWidgetData is what fetches and saves the
            // weather this reads.
            renderWidget(getApplicationContext(), AppWidgetManager.getInstance(getApplicationContext()), widgetId);
        }

        @Override
        public Observable<Integer> loadWidgetData(final Context context, final int widgetId) {
            return loadAllWidgets(context, AppWidgetManager.getInstance(context), new int[]{widgetId}).toObservable();
        }
    }

    /**
     * Load the widget content
     * @param context the used context
     * @param appWidgetManager widget manager
     * @param widgetIds specified widget id
     */
    public static Flowable<Integer> loadAllWidgets(final Context context, final AppWidgetManager appWidgetManager, final int[] widgetIds) {
        // Example: ids {12, 40} give indices 0 and 1, which map to ids 12 and 40. Each id shows a
        // spinner and starts its request at once, since concurrency is unbounded. Errors are
        // delayed, so one failed widget does not stop the others, and observeOn also holds the
        // error until the queued ids have been delivered.
        return Flowable.range(0, widgetIds.length)
            .map(index -> WeatherAppWidgetProvider.idAt(widgetIds, index))
            .doOnNext(realWidgetId -> WeatherAppWidgetProvider.showLoading(context, realWidgetId))
            .flatMapSingle(integer -> loadWeather(context, appWidgetManager, integer), true, Integer.MAX_VALUE)
            .subscribeOn(Schedulers.from(AppExecutors.background))
            .observeOn(AndroidSchedulers.mainThread(), true);
    }

    private static void showLoading(Context context, Integer realWidgetId) {
        // Pushes a fresh layout with only the spinner visible, so the widget shows the bare layout
        // until rendering replaces it.
        setLoading(context, new RemoteViews(context.getPackageName(), R.layout.appwidget_weather_tut), true, realWidgetId);
    }

    private static SingleSource<Integer> loadWeather(final Context context,
                                                     final AppWidgetManager appWidgetManager,
                                                     final Integer realWidgetId) {
        // On failure the widget is redrawn with the bare layout before the error continues
        // downstream, where flatMapSingle delays it.
        return weatherStream(context, realWidgetId).doOnError(error -> showErrorState(context, appWidgetManager, realWidgetId, error));
    }

    public static Single<Integer> weatherStream(Context context, int realWidgetId) {
        // Calendar.getInstance() is evaluated when weatherStream is called, so that moment is the
        // time sent to the API; the saved WidgetInfo is then dropped and only the widget id is
        // emitted.
        return Single.just(Calendar.getInstance())
            .flatMap(calendar -> fetchWeather(context, realWidgetId, calendar))
            .map(state -> keepWidgetId(realWidgetId, state));
    }

    private static SingleSource<WidgetInfo> fetchWeather(final Context context,
                                                          final int realWidgetId,
                                                          final Calendar currentDate) {
        // Reads the city id saved during configuration. The fetched weather is attached to that
        // same WidgetInfo and saved before success is passed on, which renderWidget depends on
        // because it reads only from preferences.
        WidgetPreferences store = new WidgetPreferences(context, realWidgetId);
        WidgetInfo state = store.getInfo();
        int cityId = state.getCityId();
        return new TutByAPI(context).getWeather(currentDate.getTimeInMillis(), cityId)
            .map(weather -> attachWeather(state, weather))
            .doOnSuccess(store::save);
    }

    private static Integer idAt(int[] widgetIds, Integer index) {
        return widgetIds[index];
    }

    private static Integer keepWidgetId(final int widgetId, final WidgetInfo state) {
        return widgetId;
    }

    private static void showErrorState(final Context context,
                                       final AppWidgetManager appWidgetManager,
                                       final Integer realWidgetId,
                                       final Throwable error) {
        refreshWidget(context, appWidgetManager, new RemoteViews(context.getPackageName(), R.layout.appwidget_weather_tut), realWidgetId);
    }

    private static WidgetInfo attachWeather(final WidgetInfo state, final Weather weather) {
        state.setWeather(weather);
        return state;
    }

    private static void renderWidgetFor(Context context, AppWidgetManager appWidgetManager, Integer integer) {
        renderWidget(context, appWidgetManager, integer);
    }

    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int realWidgetId) {
        // The current time formats the date line and also appears in the error log when no weather
        // is stored.
        String sDate = Utils.getDate(context, R.string.widget_time, new Date().getTime());

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_weather_tut);
        WidgetInfo state = new WidgetPreferences(context, realWidgetId).getInfo();
        // If no info or no weather is stored, the bare layout is still pushed below with a working
        // refresh click.
        if (state != null) {
            Weather weather = state.getWeather();
            if (weather != null) {
                views.setTextViewText(R.id.title, weather.getCity());
                views.setTextViewText(R.id.day, sDate);

                // Make the weather field a link
                bindMainClick(context, views, R.id.weatherField, realWidgetId);
                fillWeatherViews(context, views, weather, realWidgetId);
            } else {
                Log2.getHelper(ErrorReporter.class)
                    .logError(new IllegalArgumentException("There is no weather for date " + sDate));
            }
        }
        refreshWidget(context, appWidgetManager, views, realWidgetId);
    }

    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, RemoteViews views, int realWidgetId) {
        bindRefreshClick(context, views, realWidgetId);
        setLoading(context, views, false, realWidgetId);
        appWidgetManager.updateAppWidget(realWidgetId, views);
    }

    public static void setLoading(final Context context,
                                  final RemoteViews views,
                                  final boolean isLoading,
                                  final int realWidgetId) {
        // The spinner and the refresh icon are mutually exclusive: isLoading true shows only the
        // spinner, and false shows only the icon.
        views.setViewVisibility(R.id.imageRefrashe, isLoading ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.progressBar, isLoading ? View.VISIBLE : View.GONE);
        // Pushing the views here makes the spinner visible before any network work starts.
        AppWidgetManager.getInstance(context).updateAppWidget(realWidgetId, views);
    }

    public static void fillWeatherViews(final Context context,
                                        final RemoteViews views,
                                        final Weather weatherForMorning,
                                        final int realWidgetId) {
        views.setTextViewText(R.id.temp1, formatTemperature(weatherForMorning.getTemperature()));

        // The weather image is loaded only when storage permission is granted; otherwise the
        // refresh icon and spinner are hidden in these views.
        if (app.widget2.BaseWidgetActivity.hasStoragePermission(context)) {
            WidgetImages.load(context, views, R.id.img1, R.id.IMG_progressBar, weatherForMorning.getImageUrl(), realWidgetId);
        } else {
            views.setViewVisibility(R.id.imageRefrashe, View.GONE);
            views.setViewVisibility(R.id.progressBar, View.GONE);
        }

        // Humidity gets a percent sign, and pressure gets the localized unit string.
        views.setTextViewText(R.id.humidity, weatherForMorning.getHumidity() + " %");
        views.setTextViewText(R.id.pressure, weatherForMorning.getPressure() + context.getString(R.string.pressure_post));
        views.setTextViewText(R.id.state, weatherForMorning.getWeather());
    }

    public static String formatTemperature(int temperature) {
        // Positive values get a plus sign: 5 gives "+5", -3 gives "-3" with the minus from
        // Integer.toString, and 0 gives "0" with no sign.
        return temperature == 0 ? Integer.toString(temperature) : (temperature > 0 ? "+" : "") + Integer.toString(temperature);
    }
}
