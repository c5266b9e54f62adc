/*
 * Checks the category news list on its own: paging, pull to refresh with the server down and then
 * back up, and the error view after a failed first load. startServer copies data.json into a
 * temporary folder with 30 extra news and serves that folder, so a test can stop the server, edit
 * the file and restart it. Each test builds the menu activity and adds a NewsFragment that carries
 * the category id in its arguments. It then waits through await, which drains the main looper.
 * pullToRefresh calls the refresh listener directly through reflection.
 */
package app.news3;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import by.dalviria.android.activity.BaseMenuFragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.squareup.picasso.Picasso;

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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NewsServer server;

    @Before
    public void startServer() throws Exception {
        File source = new File("stubs/newsserver");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(source, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray news = data.getAsJsonArray("news");
        JsonObject first = news.get(0).getAsJsonObject();
        // The 30 copies of the first news are not main and have no related news. For example, i =
        // 0 gives id 5000, 30 hours ago, and i = 29 gives id 5029, 59 hours ago.
        for (int i = 0; i < 30; i++) {
            JsonObject copy = first.deepCopy();
            copy.addProperty("id", 5000 + i);
            copy.addProperty("main", false);
            copy.add("related", new JsonArray());
            copy.addProperty("hoursAgo", 30 + i);
            news.add(copy);
        }
        Files.write(new File(folder.getRoot(), "data.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // users.json is copied as it is, since the server reads from the whole folder.
        Files.copy(new File(source, "users.json").toPath(), new File(folder.getRoot(), "users.json").toPath());
        server = new NewsServer(folder.getRoot());
        server.start();
        AppServer.pointAppAt(server);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test of this run
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listsCategoryNewsAndLoadsNextPage() throws Exception {
        NewsFragment fragment = showCategory(1);
        await(() -> fragment.getCurrentAdapter() != null && fragment.getCurrentAdapter().getItemCount() > 0);
        // The first page holds 25 items.
        assertEquals(25, fragment.getCurrentAdapter().getItemCount());

        RecyclerView list = fragment.recyclerView;
        // Scrolling to the last row and laying the list out binds that row, and this must start
        // loading the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        await(() -> fragment.getCurrentAdapter().getItemCount() > 25);
        // The second page adds 10 items, for 35 in all.
        assertEquals(35, fragment.getCurrentAdapter().getItemCount());

        // the third page is empty: paging stops there
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.layout(0, 0, 480, 800);
        // The empty third page must turn loadMoreController off.
        await(() -> !fragment.loadMoreController.enabled);
        // Scrolling away and back to the end must load nothing more: after half a second of
        // draining, the count is still 35.
        list.scrollToPosition(0);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.layout(0, 0, 480, 800);
        idle(500);
        assertEquals(35, fragment.getCurrentAdapter().getItemCount());
    }

    @Test
    public void refreshFallsBackToTheCacheThenReloads() throws Exception {
        NewsFragment fragment = showCategory(1);
        await(() -> fragment.getCurrentAdapter() != null && fragment.getCurrentAdapter().getItemCount() > 0);
        // The port is read from the base URL, so a URL ending in :43210/ gives 43210. The server
        // can then restart on the same address the app already uses.
        int port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:(\\d+)/", "$1"));
        server.stop();

        // With the server down, a refresh must show the no-wifi view, stop the spinner and keep
        // the 25 items already shown.
        pullToRefresh(fragment.swipeRefresh);
        await(() -> fragment.noWifiErrorView.getVisibility() == View.VISIBLE);
        await(() -> !fragment.swipeRefresh.isRefreshing());
        assertEquals(25, fragment.getCurrentAdapter().getItemCount());

        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(folder.getRoot(), "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // A copy of the first news with id 6000, from 0.1 hours ago, is added to the file. Once
        // the server is back, it must lead the list.
        JsonObject fresh = data.getAsJsonArray("news").get(0).getAsJsonObject().deepCopy();
        fresh.addProperty("id", 6000);
        fresh.addProperty("hoursAgo", 0.1);
        data.getAsJsonArray("news").add(fresh);
        Files.write(new File(folder.getRoot(), "data.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.start(port);

        pullToRefresh(fragment.swipeRefresh);
        // The refresh loads from the server again, so the new item comes first and the error view
        // is hidden.
        await(() -> fragment.getCurrentAdapter().getNewsItems().get(0).getId() == 6000);
        assertEquals(View.GONE, fragment.noWifiErrorView.getVisibility());
    }

    /**
     * What the refresh layout does at the end of a pull: shows the spinner and tells its listener.
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // The listener is kept in a non-public field, so the test reads it through reflection and
        // fires onRefresh without simulating touch.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static void idle(long millis) throws InterruptedException {
        // Unlike await, this drains for the whole time, so any late load has a chance to change
        // the count.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void failedLoadShowsErrorView() throws Exception {
        // The server is stopped before the fragment exists, so the first load fails.
        server.stop();
        NewsFragment fragment = showCategory(2);
        await(() -> fragment.noWifiErrorView.getVisibility() == View.VISIBLE
                || fragment.unknownErrorView.getVisibility() == View.VISIBLE);
        // Either error view ends the wait, but the no-wifi one is the one that must show.
        assertEquals(View.VISIBLE, fragment.noWifiErrorView.getVisibility());
        // This restarts the server so it is running again when stopServer runs.
        server.start();
    }

    private static NewsFragment showCategory(int categoryId) {
        BaseMenuFragmentActivity activity = Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup().get();
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        // catID selects the category that the fragment loads.
        args.putInt("catID", categoryId);
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so it is in place when this method returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
