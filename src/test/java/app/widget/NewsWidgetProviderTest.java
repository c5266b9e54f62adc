package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import by.dalviria.android.R;
import by.dalviria.android.widgettut.news.NewsAppWidgetProvider_4x2;
import widgetdata.NewsEntry;
import widgetdata.WidgetInfo;
import widgetdata.WidgetPreferences;

@RunWith(RobolectricTestRunner.class)
public class NewsWidgetProviderTest {
    private Context context;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    private void addWidget(int id) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, NewsAppWidgetProvider_4x2.class);
        widgets.addBoundWidget(id, info);
        WidgetPreferences preferences = new WidgetPreferences(context, id);
        WidgetInfo widgetInfo = preferences.getInfo();
        widgetInfo.setTitle("Minsk " + id);
        widgetInfo.setCategoryId(5);
        widgetInfo.setPosition(1);
        widgetInfo.setNews(Arrays.asList(
                new NewsEntry("First", "10:00", "", 1, 5),
                new NewsEntry("Second", "11:00", "", 2, 5),
                new NewsEntry("Third", "12:00", "", 3, 5)));
        preferences.commit();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void updateWidgetShowsTheStoredPageOfNews() {
        addWidget(7);

        NewsWidgetProvider.updateWidget(context, 7, R.layout.appwidget_news_tut_4x2);

        View view = widgets.getViewFor(7);
        assertEquals("Minsk 7", text(view, R.id.title));
        assertEquals("Third", text(view, R.id.text));
        assertEquals("12:00", text(view, R.id.time));
        assertEquals("First", text(view, R.id.text2));
        assertEquals(View.VISIBLE, view.findViewById(R.id.imageRefrashe).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void eachWidgetsRefreshButtonRefreshesThatWidget() {
        addWidget(7);
        addWidget(8);

        NewsWidgetProvider.updateWidget(context, 7, R.layout.appwidget_news_tut_4x2);
        NewsWidgetProvider.updateWidget(context, 8, R.layout.appwidget_news_tut_4x2);

        for (int id : new int[]{7, 8}) {
            Intent refresh = new Intent(context, NewsAppWidgetProvider_4x2.class).setAction("NewsAppWidgetProvider");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, refresh, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            assertNotNull(pendingIntent);
            assertEquals(id, shadowOf(pendingIntent).getSavedIntent().getIntExtra("ID", -1));
        }
    }
}
