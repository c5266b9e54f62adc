/*
 * Runs the main menu activity against a local NewsServer and checks the news tabs against the same
 * data.json the server reads. startServer loads the news by id and the "rus" category names into
 * fields. assertFeed recomputes each tab's expected ids from these fields, using a filter, an
 * order, the Cities.MINSK city rule and a limit of 25. The second test turns on a remote config
 * flag through a system property, then checks the rates row in the latest tab, the update notice
 * raised by a push, and editing the shown categories. The helpers find tabs and pages through the
 * NewsFragment's tab strip, pager and child fragments, and they wait with await, which drains the
 * main looper.
 */
package app.news;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.ExclusiveFeed;
import app.messaging.NotificationHandler;
import app.news4.EditMyNewsFragment;
import app.news4.LatestNewsFragment;
import app.news5.MainNewsFragment;
import app.newsfeed.FeedFragment;
import app.text.Log2;

import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.activity.articles.ArticlesActivity;
import by.dalviria.android.activity.preferences.SimplePreferencesActivity;
import by.melvono.core.data.city.Cities;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import news.fragment.NewsItem2;
import news.fragment.NewsListFragment;

import newsserver.AppServer;
import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news tabs of the main screen, each page fed by the stand-in news server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabsTest {

    /**
     * This folder holds the remote config file of the second test, and JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final NewsServer server = new NewsServer();
    /**
     * Only the values are used, to build the expected feeds.
     */
    private final Map<Integer, JsonObject> news = new HashMap<>();
    /**
     * The category titles in file order, which the tab strip must match exactly.
     */
    private final List<String> categories = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server.start();
        AppServer.pointAppAt(server);
        // The path is relative, so the test has to run with the project directory as its working
        // directory.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/newsserver/data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement item : data.getAsJsonArray("news")) {
            news.put(item.getAsJsonObject().get("id").getAsInt(), item.getAsJsonObject());
        }
        for (JsonElement category : data.getAsJsonArray("categories")) {
            categories.add(category.getAsJsonObject().getAsJsonObject("name").get("rus").getAsString());
        }
    }

    @After
    public void stopServer() {
        // System properties are process-wide, so the config path is cleared to keep it out of
        // later tests.
        System.clearProperty("remote.config.file");
        server.stop();
    }

    @Test
    public void eachTabListsItsFeedAndOpensTheArticle() throws Exception {
        BaseMenuFragmentActivity activity = Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup().get();
        // The tabs are awaited with the first one selected, and their titles must equal the
        // category names in the same order.
        assertEquals(categories, tabTitles(awaitTabs(activity, 0)));

        // Fewer hours ago sorts first, so the newest items lead.
        Comparator<JsonObject> newestFirst = Comparator.comparingDouble(item -> item.get("hoursAgo").getAsDouble());
        Predicate<JsonObject> notAdvert = item -> !flag(item, "advert");
        // Each call taps the tab with that category id and checks the page type and its items. For
        // example, category 1 must be a news3 NewsFragment listing the non-advert items of
        // category 1.
        assertFeed(showTab(activity, 50), MainNewsFragment.class, notAdvert.and(item -> flag(item, "main")), newestFirst);
        assertFeed(showTab(activity, -3), LatestNewsFragment.class, item -> true, newestFirst);
        assertFeed(showTab(activity, -4), ExclusiveFeed.class, notAdvert.and(item -> flag(item, "exclusive")), newestFirst);
        assertFeed(showTab(activity, 1), app.news3.NewsFragment.class, notAdvert.and(item -> item.get("category").getAsInt() == 1),
                newestFirst);
        NewsListFragment<?> popularTab = showTab(activity, 99011);
        // This tab orders items by views, most first, and drops only adverts.
        assertFeed(popularTab, FeedFragment.class, notAdvert,
                Comparator.comparingInt((JsonObject item) -> item.get("views").getAsInt()).reversed());

        // Clicking the first row must start ArticlesActivity with the id of the first listed item.
        View first = awaitChild(popularTab.recyclerView, 0);
        first.performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticlesActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(items(popularTab).get(0).getId(), article.getIntExtra("id", 0));
    }

    @Test
    public void latestTabShowsRatesNoticeAndFreshNewsAndEditsMyNews() throws Exception {
        File config = folder.newFile("remote-config.properties");
        Files.write(config.toPath(), "my_news_has_rates=true\n".getBytes(StandardCharsets.UTF_8));
        // The flag file is written to the temporary folder, and its path is set in
        // remote.config.file before the activity is built.
        System.setProperty("remote.config.file", config.getPath());
        BaseMenuFragmentActivity activity = Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup().get();
        awaitTabs(activity, 0);
        LatestNewsFragment latest = (LatestNewsFragment) showTab(activity, -3);
        // The page learns whether it shows the rates when its first page of news has come.
        await(() -> latest.getCurrentAdapter() != null);
        // The flag in the file must turn the rates on for this page.
        assertTrue(latest.hasRates);

        // Row 0 of the latest list is the rates row, and the wait below lets its currency titles
        // be filled in.
        View rates = awaitChild(latest.recyclerView, 0);
        await(() -> ((TextView) rates.findViewById(R.id.usd).findViewById(R.id.currency_title)).length() > 0);
        assertEquals("1 USD", ((TextView) rates.findViewById(R.id.usd).findViewById(R.id.currency_title)).getText().toString());
        assertEquals("1 EUR", ((TextView) rates.findViewById(R.id.eur).findViewById(R.id.currency_title)).getText().toString());
        assertEquals("100 RUB", ((TextView) rates.findViewById(R.id.rub).findViewById(R.id.currency_title)).getText().toString());

        // The updates view stays hidden until a push is handled.
        assertFalse(latest.updatesView.isShown());
        Map<String, String> push = new HashMap<>();
        push.put("payload", "{\"news\":{\"result\":{\"id\":1001}}}");
        // This hands the notification handler a push with "latest" as its first argument and a
        // payload naming news 1001. The updates view must then appear.
        Log2.getHelper(NotificationHandler.class).handleNotification("latest", push);
        await(latest.updatesView::isShown);

        // The edit notice is expected at the adapter position equal to the column count.
        View notice = awaitChild(latest.recyclerView, latest.getColumnCount());
        assertEquals(activity.getString(R.string.title_edit_my_news),
                ((TextView) notice.findViewById(R.id.title)).getText().toString());
        // Its positive action must request an activity for result with code 1000. Robolectric only
        // records that intent, so the test builds the activity from it by hand.
        notice.findViewById(R.id.positive_action).performClick();
        ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, launched.requestCode);
        SimplePreferencesActivity screen = Robolectric.buildActivity(SimplePreferencesActivity.class, launched.intent).setup().get();
        await(() -> screen.getCurrentFragment() instanceof EditMyNewsFragment && screen.getCurrentFragment().getView() != null);

        EditMyNewsFragment edit = (EditMyNewsFragment) screen.getCurrentFragment();
        RecyclerView categories = edit.requireView().findViewById(R.id.categories);
        // The search is by text, scrolling down 200 px at a time until a laid-out row shows
        // "Авто".
        View auto = awaitChildWithText(categories, "Авто");
        // Clicking the row and applying must finish the screen with result code 3.
        auto.performClick();
        idle();
        edit.requireView().findViewById(R.id.apply).performClick();
        await(screen::isFinishing);
        assertEquals(3, shadowOf(screen).getResultCode());
        // A new menu activity must drop "Авто" from its tabs and keep "Спорт".
        BaseMenuFragmentActivity recreated = Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup().get();
        await(() -> recreated.getCurrentFragment() instanceof NewsFragment
                && ((NewsFragment) recreated.getCurrentFragment()).pagerAdapter != null
                && !tabTitles((NewsFragment) recreated.getCurrentFragment()).contains("Авто"));
        assertFalse(tabTitles((NewsFragment) recreated.getCurrentFragment()).contains("Авто"));
        assertTrue(tabTitles((NewsFragment) recreated.getCurrentFragment()).contains("Спорт"));
    }

    /**
     * The page is of the given type and lists the first 25 of the news that the rule picks in the given order, leaving
     * out other cities' news.
     */
    private void assertFeed(NewsListFragment<?> tab, Class<?> type, Predicate<JsonObject> rule, Comparator<JsonObject> order)
            throws Exception {
        // If the type does not match, the message names the actual page.
        assertTrue(String.valueOf(tab), type.isInstance(tab));
        // Items of other categories and adverts are dropped, and so are items whose city is not
        // Cities.MINSK; items with no city stay. For category 1, the rest are sorted by the tab's
        // order and cut to the first 25. Their ids are then sorted, so only which items are shown
        // is compared, not their order on screen.
        List<Integer> expected = news.values().stream()
                .filter(item -> rule.test(item) && (!item.has("city") || item.get("city").getAsInt() == Cities.MINSK.getId()))
                .sorted(order).limit(25).map(item -> item.get("id").getAsInt()).sorted().collect(Collectors.toList());
        // The shown ids are sorted the same way, so both lists can be compared item for item.
        List<Integer> shown = items(tab).stream().map(NewsItem2::getId).sorted().collect(Collectors.toList());
        assertEquals(type.getSimpleName(), expected, shown);
    }

    private static boolean flag(JsonObject item, String key) {
        // A missing key counts as false.
        return item.has(key) && item.get(key).getAsBoolean();
    }

    private static List<NewsItem2> items(NewsListFragment<?> tab) throws Exception {
        // The wait is for a non-empty adapter, so an empty feed ends in a timeout.
        await(() -> tab.getCurrentAdapter() != null && tab.getCurrentAdapter().getItemCount() > 0);
        return ((NewsAdapter) tab.getCurrentAdapter()).getNewsItems();
    }

    private static List<String> tabTitles(NewsFragment tabs) {
        List<String> titles = new ArrayList<>();
        // The first child of the tab layout is the strip with one view per tab, and each of these
        // is read as a TextView.
        ViewGroup strip = (ViewGroup) tabs.tabLayout.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /**
     * Taps the tab of the category and returns its page once it is the one showing.
     */
    private static NewsListFragment<?> showTab(BaseMenuFragmentActivity activity, int categoryId) throws Exception {
        NewsFragment tabs = (NewsFragment) activity.getCurrentFragment();
        int position = 0;
        // This walks pager positions until one has the category id. There is no bound, so the id
        // must belong to one of the tabs.
        while (tabs.pagerAdapter.getCategory(position).getId() != categoryId) {
            position++;
        }
        ((ViewGroup) tabs.tabLayout.getChildAt(0)).getChildAt(position).performClick();
        idle();
        // After the pager reaches that position, the page whose menu is visible is taken as the
        // page on screen.
        NewsFragment shown = awaitTabs(activity, position);
        for (Fragment page : shown.getChildFragmentManager().getFragments()) {
            if (page.isMenuVisible()) {
                return (NewsListFragment<?>) page;
            }
        }
        throw new AssertionError("no page for category " + categoryId);
    }

    private static NewsFragment awaitTabs(BaseMenuFragmentActivity activity, int position) throws Exception {
        // All four conditions must hold: the tabs screen is current, its pager adapter is set, the
        // pager is at the position, and a menu-visible page has its view.
        await(() -> activity.getCurrentFragment() instanceof NewsFragment
                && ((NewsFragment) activity.getCurrentFragment()).pagerAdapter != null
                && ((NewsFragment) activity.getCurrentFragment()).viewPager.getCurrentItem() == position
                && ((NewsFragment) activity.getCurrentFragment()).getChildFragmentManager().getFragments().stream()
                .anyMatch(page -> page.isMenuVisible() && page.getView() != null));
        return (NewsFragment) activity.getCurrentFragment();
    }

    private static View awaitChild(RecyclerView list, int position) throws Exception {
        // Scrolling first makes the list bind that row. findViewHolderForAdapterPosition stays
        // null until the row is laid out.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View awaitChildWithText(RecyclerView list, String text) throws Exception {
        List<View> found = new ArrayList<>();
        // Each poll searches the laid-out children for the text. When none has it, the list
        // scrolls down 200 px so the next poll sees further rows, and the first match is kept in
        // found.
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ArrayList<View> views = new ArrayList<>();
                list.getChildAt(i).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
                if (!views.isEmpty()) {
                    found.add(list.getChildAt(i));
                    return true;
                }
            }
            list.scrollBy(0, 200);
            return false;
        });
        // A timeout has already failed in await, so found holds a row at this point.
        assertNotNull(found.get(0));
        return found.get(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 10 s, and the final assert fails with "timed out" if the
        // condition never holds.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
