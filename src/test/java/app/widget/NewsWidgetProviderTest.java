/*
 * Drives the news home-screen widgets through Robolectric's ShadowAppWidgetManager against a local
 * NewsServer. The long test binds a 4x2 widget and picks a category and interval in its configure
 * activity. It then follows the news stored in WidgetPreferences and the rendered widget view
 * through paging, opening an article, manual and scheduled refresh, and reconfiguration. The other
 * tests either send an update to a 4x1 widget or prefill WidgetPreferences with addWidget. Some
 * then call NewsWidgetProvider.updateWidget directly to check the layout and the per-widget
 * refresh intents. Waits sleep and idle the main looper, so that work on other threads and posted
 * callbacks can finish.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import newsserver.AppServer;
import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import by.dalviria.android.R;
import by.dalviria.android.activity.SplashScreenActivity;
import by.dalviria.android.widgettut.news.NewsAppWidgetConfigure_4x2;
import by.dalviria.android.widgettut.news.NewsAppWidgetProvider;
import by.dalviria.android.widgettut.news.NewsAppWidgetProvider_4x2;
import widgetdata.NewsEntry;
import widgetdata.WidgetInfo;
import widgetdata.WidgetPreferences;

@RunWith(RobolectricTestRunner.class)
public class NewsWidgetProviderTest {
    private Context context;
    /**
     * Robolectric's shadow of the widget manager; it binds widget ids to providers and returns the
     * view each widget currently shows.
     */
    private ShadowAppWidgetManager widgets;

    private final NewsServer server = new NewsServer();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The manager is per context, so this shadow sees every update the providers make for this
        // application.
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        server.start();
        AppServer.pointAppAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * As the launcher adds a widget: bound first, then its configure activity; the user picks the category and the
     * refresh interval.
     */
    @Test
    public void configuredWidgetShowsTheCategoryPagesRefreshesAndOpensTheArticle() throws Exception {
        // The widget id must be bound to the 4x2 provider before its configure activity starts, as
        // a launcher does.
        bind(21);
        Activity configure = Robolectric.buildActivity(NewsAppWidgetConfigure_4x2.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 21)).setup().get();
        // A null previous dialog accepts the first alert dialog shown, which is the category list.
        AlertDialog categories = awaitDialog(null);
        ListView list = categories.getListView();
        int row = 0;
        // Rows are found by their title, so the test does not depend on where the server puts the
        // category in the list.
        while (!"Экономика".equals(list.getAdapter().getItem(row))) {
            row++;
        }
        list.performItemClick(null, row, list.getAdapter().getItemId(row));
        AlertDialog intervals = awaitDialog(categories);
        // Picks the interval in row 1 and confirms it. The wait of 179 then 180 minutes further
        // down shows that this choice schedules a reload every three hours.
        intervals.getListView().performItemClick(null, 1, 1);
        intervals.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The configure activity must finish with RESULT_OK and the same widget id for the widget
        // host to keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(21, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // A new WidgetPreferences is built on each poll so it reads the latest committed state
        // rather than a copy loaded earlier.
        await(() -> new WidgetPreferences(context, 21).getInfo().getNews() != null);
        List<NewsEntry> news = new WidgetPreferences(context, 21).getInfo().getNews();
        // At least four entries are needed, because paging right below reads entries 2 and 3.
        assertTrue(news.size() > 3);
        for (NewsEntry entry : news) {
            // Every stored entry belongs to the chosen category, which has category id 1 on this
            // server.
            assertEquals(1, entry.getCategoryId());
        }
        // The shadow keeps handing back this same View as the provider updates it, so the waits
        // below read fresh text from it.
        View view = widgets.getViewFor(21);
        // A page shows two entries: entry 0 in text and entry 1 in text2.
        await(() -> text(view, R.id.text).equals(news.get(0).getTitle()));
        assertEquals("Экономика", text(view, R.id.title));
        assertEquals(news.get(1).getTitle(), text(view, R.id.text2));

        // Right moves on by one page of two, to entries 2 and 3; left moves back to entries 0 and
        // 1.
        view.findViewById(R.id.right).performClick();
        await(() -> text(view, R.id.text).equals(news.get(2).getTitle()));
        assertEquals(news.get(3).getTitle(), text(view, R.id.text2));
        view.findViewById(R.id.left).performClick();
        await(() -> text(view, R.id.text).equals(news.get(0).getTitle()));

        // The second slot of the page opens SplashScreenActivity carrying the id of the entry it
        // shows, which is entry 1.
        view.findViewById(R.id.fieldNews2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(news.get(1).getId(), article.getIntExtra("id", -1));

        // the refresh button and the job, every 3 hours, load the news again
        WidgetPreferences stored = new WidgetPreferences(context, 21);
        // Clearing the stored news lets the reload be seen as the news becoming non-null again.
        stored.getInfo().setNews(null);
        stored.commit();
        view.findViewById(R.id.imageRefrashe).performClick();
        await(() -> new WidgetPreferences(context, 21).getInfo().getNews() != null);
        stored = new WidgetPreferences(context, 21);
        stored.getInfo().setNews(null);
        stored.commit();
        // At 179 minutes nothing has reloaded yet, and the 500 ms sleep gives any load that did
        // start time to store its news. One more minute makes 180, three hours, and the scheduled
        // reload brings back the same number of entries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(179));
        Thread.sleep(500);
        assertEquals(null, new WidgetPreferences(context, 21).getInfo().getNews());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        await(() -> new WidgetPreferences(context, 21).getInfo().getNews() != null);
        assertEquals(news.size(), new WidgetPreferences(context, 21).getInfo().getNews().size());

        // the title bar opens the configuration again, where a category alone is chosen
        view.findViewById(R.id.feild_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reconfigure = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsAppWidgetConfigure_4x2.class.getName(), reconfigure.getComponent().getClassName());
        Robolectric.buildActivity(NewsAppWidgetConfigure_4x2.class, reconfigure).setup();
        // Waits for a dialog other than the last one seen. On reconfiguration only the category
        // list opens, and picking a row applies it without an interval dialog.
        AlertDialog again = awaitDialog(intervals);
        ListView rows = again.getListView();
        int sport = 0;
        while (!"Спорт".equals(rows.getAdapter().getItem(sport))) {
            sport++;
        }
        rows.performItemClick(null, sport, rows.getAdapter().getItemId(sport));
        // "Спорт" becomes the widget title, and its entries carry category id 6 on this server.
        await(() -> "Спорт".equals(text(widgets.getViewFor(21), R.id.title)));
        await(() -> new WidgetPreferences(context, 21).getInfo().getNews().get(0).getCategoryId() == 6);
        // The provider's delete callback is called directly for widget 21, as the system would
        // call it when the widget is removed.
        new NewsAppWidgetProvider_4x2().onDeleted(context, new int[]{21});
    }

    /** The launcher's update of a 4x1 widget set to the latest news (-3) shows one of them. */
    @Test
    public void updateOfA4x1WidgetLoadsTheLatestNews() throws Exception {
        // Widget 22 is bound to the 4x1 provider, and its category -3 and title are written
        // straight into WidgetPreferences without a configure activity.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, NewsAppWidgetProvider.class);
        widgets.addBoundWidget(22, info);
        WidgetPreferences preferences = new WidgetPreferences(context, 22);
        preferences.getInfo().setCategoryId(-3);
        preferences.getInfo().setTitle("Latest");
        preferences.commit();

        // delivered to the widget's own provider alone, as the system does: Robolectric's sendBroadcast would also hand this
        // explicit intent to the 4x2 and weather providers, whose filters name the same action, and a second latest-news load
        // for widget 22 then clears the stored latest news while this one reads them
        new NewsAppWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(context, NewsAppWidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{22}));
        await(() -> new WidgetPreferences(context, 22).getInfo().getNews() != null);
        List<NewsEntry> news = new WidgetPreferences(context, 22).getInfo().getNews();
        // The collected ids and titles serve only as the failure message of the size check.
        StringBuilder stored = new StringBuilder();
        news.forEach(entry -> stored.append(entry.getCategoryId()).append(' ').append(entry.getTitle()).append("; "));
        assertTrue("stored: " + stored, news.size() > 1);
        // The widget shows the first stored entry, and the title stored with the widget stays as
        // the header.
        await(() -> news.get(0).getTitle().equals(text(widgets.getViewFor(22), R.id.text)));
        assertEquals("Latest", text(widgets.getViewFor(22), R.id.title));
    }

    /**
     * ShadowAlertDialog reports only the latest dialog shown. Waiting for one that differs from
     * previous keeps the test from returning a dialog it has already handled. A null previous
     * accepts any dialog.
     */
    private static AlertDialog awaitDialog(AlertDialog previous) throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Polls for up to 10 s, sleeping 50 ms and idling the main looper between checks. The last
     * assertion gives a condition that turned true at the deadline a final chance.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Binds the id to the 4x2 provider only; no preferences are written, so a later configure
     * activity or addWidget supplies them.
     */
    private void bind(int id) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, NewsAppWidgetProvider_4x2.class);
        widgets.addBoundWidget(id, info);
    }

    /**
     * Prefills a bound 4x2 widget with title "Minsk <id>", category 5, position 1 and three fixed
     * entries, so updateWidget has stored news to render.
     */
    private void addWidget(int id) {
        bind(id);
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

    /**
     * Returns null while the widget has no view or the view lacks the child, so waits can poll
     * before the first update.
     */
    private String text(View view, int id) {
        return view == null || view.findViewById(id) == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void updateWidgetShowsTheStoredPageOfNews() {
        addWidget(7);

        // Called directly with the 4x2 layout, without going through a broadcast.
        NewsWidgetProvider.updateWidget(context, 7, R.layout.appwidget_news_tut_4x2);

        View view = widgets.getViewFor(7);
        assertEquals("Minsk 7", text(view, R.id.title));
        // With position 1 the page starts at entry 2, "Third", and its second slot wraps round to
        // entry 0, "First".
        assertEquals("Third", text(view, R.id.text));
        assertEquals("12:00", text(view, R.id.time));
        assertEquals("First", text(view, R.id.text2));
        // The refresh button is visible and the progress bar hidden, as the widget already holds
        // news and is not loading.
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
            // PendingIntent lookup compares action and component but not extras, so only the
            // request code, the widget id, keeps the two widgets' refresh intents apart.
            Intent refresh = new Intent(context, NewsAppWidgetProvider_4x2.class).setAction("NewsAppWidgetProvider");
            // FLAG_NO_CREATE returns null instead of creating one, so a non-null result shows that
            // updateWidget registered an intent for this id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, refresh, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            assertNotNull(pendingIntent);
            // The saved intent carries the widget id under "ID", which tells the provider which
            // widget to refresh.
            assertEquals(id, shadowOf(pendingIntent).getSavedIntent().getIntExtra("ID", -1));
        }
    }
}
