/*
 * Tests the weather widget: configuration through the city and interval dialogs, its failure path,
 * rendering from stored preferences, and the broadcast receiver the providers turn on and off.
 * Each test binds a widget id to a provider in the shadow AppWidgetManager and reads the views
 * that manager holds for that id. Weather reaches the widget from the news server the app is
 * pointed at, and WidgetPreferences keyed by the widget id holds the city and the last weather
 * shown.
 */
package by.dalviria.android.widgettut.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsserver.AppServer;
import newsserver.NewsServer;

import by.melvono.core.data.city.City;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import by.dalviria.android.R;
import by.dalviria.android.widgettut.TUTBroadcastReceiver;
import by.dalviria.android.widgettut.news.NewsAppWidgetProvider;
import by.melvono.core.data.weather.Weather;
import widgetdata.WidgetInfo;
import widgetdata.WidgetPreferences;

@RunWith(RobolectricTestRunner.class)
public class WeatherAppWidgetProviderTest {
    private Context context;
    private ShadowAppWidgetManager widgets;

    private final NewsServer server = new NewsServer();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The shadow manager lets the tests bind widget ids and read back the views each widget
        // was given.
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        server.start();
        AppServer.pointAppAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * As the launcher adds the widget: bound, then configured (a city of the regions, then the interval); the
     * widget shows the city's weather from the server and the hourly job loads it again.
     */
    @Test
    public void configuredWidgetShowsTheCitysWeatherAndRefreshesHourly() throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, WeatherAppWidgetProvider.class);
        // Binds id 31 to the weather provider, as the launcher would before starting the
        // configuration screen.
        widgets.addBoundWidget(31, info);
        Activity configure = Robolectric.buildActivity(WeatherAppWidgetConfigure.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 31)).setup().get();
        // A progress dialog shows while the cities load; only the next, non-progress dialog holds
        // the city list.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = cities.getListView();
        int row = 0;
        // Walks the rows until the city whose weather id is 33008; a missing id would run past the
        // end of the adapter.
        while (((City) list.getAdapter().getItem(row)).getWeatherId() != 33008) {
            row++;
        }
        list.performItemClick(null, row, row);
        cities.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog intervals = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming a city must open a second dialog, the interval choice; its positive button
        // accepts the preselected interval.
        assertTrue(intervals != cities);
        intervals.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());

        // The title appears only once the weather has loaded from the server; text returns null
        // until the widget has views.
        await(() -> "Брест".equals(text(widgets.getViewFor(31), R.id.title)));
        View view = widgets.getViewFor(31);
        Weather weather = new WidgetPreferences(context, 31).getInfo().getWeather();
        assertEquals(WeatherAppWidgetProvider.formatTemperature(weather.getTemperature()), text(view, R.id.temp1));
        assertEquals(weather.getWeather(), text(view, R.id.state));

        WidgetPreferences stored = new WidgetPreferences(context, 31);
        // Clearing the stored weather makes the next scheduled load visible.
        stored.getInfo().setWeather(null);
        stored.commit();
        // After 59 minutes, with half a second of real time for any background load, nothing has
        // been reloaded; one more minute must bring a load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        Thread.sleep(500);
        assertNull(new WidgetPreferences(context, 31).getInfo().getWeather());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        await(() -> new WidgetPreferences(context, 31).getInfo().getWeather() != null);
        // Removes widget 31's state so it does not stay behind after this test.
        new WeatherAppWidgetProvider().onDeleted(context, new int[]{31});
    }

    /** Cities that fail to load end the configuration, and the error reaches the crash reporter. */
    @Test
    public void citiesFailingToLoadEndConfigurationAndReachTheCrashReporter() throws Exception {
        // With the server stopped before configuration begins, loading the cities fails.
        server.stop();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, WeatherAppWidgetProvider.class);
        widgets.addBoundWidget(32, info);
        Activity configure = Robolectric.buildActivity(WeatherAppWidgetConfigure.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 32)).setup().get();
        await(configure::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
        // The failure must also be logged under the crash reporter's tag with an IOException.
        await(() -> ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(log -> log.throwable instanceof java.io.IOException));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private String text(View view, int id) {
        // Returns null for a missing view or child, so await can poll before the widget has been
        // rendered.
        return view == null || view.findViewById(id) == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void renderWidgetShowsTheStoredWeather() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, WeatherAppWidgetProvider.class);
        widgets.addBoundWidget(9, info);
        WidgetPreferences preferences = new WidgetPreferences(context, 9);
        WidgetInfo state = preferences.getInfo();
        state.setCityId(26850);
        // The assertions below show how the fields map: 5 is the temperature, "80" the humidity,
        // "745" the pressure, "Cloudy" the state and "Minsk" the title.
        state.setWeather(new Weather(5, "80", "745", "Cloudy", "Minsk", ""));
        preferences.commit();

        // Renders straight from the stored preferences, without any request to the server.
        WeatherAppWidgetProvider.renderWidget(context, AppWidgetManager.getInstance(context), 9);

        View view = widgets.getViewFor(9);
        assertEquals("Minsk", text(view, R.id.title));
        // Positive temperatures get a plus sign, and humidity is followed by " %".
        assertEquals("+5", text(view, R.id.temp1));
        assertEquals("80 %", text(view, R.id.humidity));
        assertEquals("745" + context.getString(R.string.pressure_post), text(view, R.id.pressure));
        assertEquals("Cloudy", text(view, R.id.state));
        assertEquals(View.VISIBLE, view.findViewById(R.id.imageRefrashe).getVisibility());
    }

    @Test
    public void lastWidgetRemovedDisablesTheReceiver() {
        WeatherAppWidgetProvider provider = new WeatherAppWidgetProvider();
        ComponentName receiver = new ComponentName(context, TUTBroadcastReceiver.class);

        // Enabling the provider turns the shared receiver on; disabling it with no widgets left
        // turns it off.
        provider.onEnabled(context);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(receiver));

        provider.onDisabled(context);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(receiver));

        // A news widget left on the home screen still needs the receiver.
        AppWidgetProviderInfo news = new AppWidgetProviderInfo();
        news.provider = new ComponentName(context, NewsAppWidgetProvider.class);
        // A bound news widget keeps the receiver enabled when the weather provider is disabled.
        widgets.addBoundWidget(12, news);
        provider.onEnabled(context);
        provider.onDisabled(context);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(receiver));
    }
}
