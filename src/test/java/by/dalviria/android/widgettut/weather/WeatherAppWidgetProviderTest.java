package by.dalviria.android.widgettut.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import by.dalviria.android.R;
import by.dalviria.android.widgettut.TUTBroadcastReceiver;
import by.melvono.core.data.weather.Weather;
import widgetdata.WidgetInfo;
import widgetdata.WidgetPreferences;

@RunWith(RobolectricTestRunner.class)
public class WeatherAppWidgetProviderTest {
    private Context context;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void renderWidgetShowsTheStoredWeather() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, WeatherAppWidgetProvider.class);
        widgets.addBoundWidget(9, info);
        WidgetPreferences preferences = new WidgetPreferences(context, 9);
        WidgetInfo state = preferences.getInfo();
        state.setCityId(26850);
        state.setWeather(new Weather(5, "80", "745", "Cloudy", "Minsk", ""));
        preferences.commit();

        WeatherAppWidgetProvider.renderWidget(context, AppWidgetManager.getInstance(context), 9);

        View view = widgets.getViewFor(9);
        assertEquals("Minsk", text(view, R.id.title));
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

        provider.onEnabled(context);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(receiver));

        provider.onDisabled(context);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(receiver));
    }
}
