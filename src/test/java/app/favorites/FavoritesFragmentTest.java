/*
 * Drives the favorites screen end to end under Robolectric. Three ids are saved as favorites
 * through the repository against a local NewsServer, and the menu activity is opened on that
 * screen. The test then checks the list order, the reload on resume, deleting two rows, cancelling
 * a selection and deleting the last row. Each wait on network or main-thread work goes through
 * await, which sleeps and drains the main looper until a condition holds or ten seconds pass.
 * selectAndPress lays the list out by hand, so its rows exist as child views before they are
 * clicked.
 */
package app.favorites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.dispatch.NewsRepository;
import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.app.BaseApplication;
import by.melvono.core.data.favorites.Favorite;

import com.squareup.picasso.Picasso;

import news.fragment.NewsItem2;
import newsserver.AppServer;
import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    private final NewsServer server = new NewsServer();

    /**
     * This runs before each test, so the repository and the activity below talk to this server.
     */
    @Before
    public void startServer() throws Exception {
        server.start();
        AppServer.pointAppAt(server);
        try {
            // Picasso lets its singleton be set only once per process, so later tests in the same
            // run get IllegalStateException, which is ignored.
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
    public void listsSavedArticlesAndDeletesTheSelectedOnes() throws Exception {
        // As the article screen saves them; the news come from the server, nothing of them is stored yet.
        NewsRepository repository = new NewsRepository(BaseApplication.getInstance().getApi());
        // The ids are saved in the order 1001, 1013, 1020, so the screen must list them as 1020,
        // 1013, 1001.
        for (int id : new int[]{1001, 1013, 1020}) {
            // blockingGet waits for each save to finish before the screen is opened.
            repository.addFavorites(null, new Favorite(id)).blockingGet();
        }
        ActivityController<BaseMenuFragmentActivity> screen = Robolectric.buildActivity(BaseMenuFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaseMenuFragmentActivity.class).putExtra("selected_item.key", "favorites"));
        BaseMenuFragmentActivity activity = screen.create().start().postCreate(null).get();
        FavoritesFragment fragment = (FavoritesFragment) activity.getCurrentFragment();
        // The adapter is set only after the asynchronous load has finished.
        await(() -> fragment.getCurrentAdapter() != null);
        assertEquals("the last saved first", Arrays.asList(1020, 1013, 1001), shown(fragment));
        // The screen loads again on each resume, now from the articles stored by the first load.
        Object fetched = fragment.getCurrentAdapter();
        screen.resume().visible().topActivityResumed(true);
        await(() -> fragment.getCurrentAdapter() != fetched);
        assertEquals("the last saved first", Arrays.asList(1020, 1013, 1001), shown(fragment));

        // Ticking rows 0 and 1 (1020 and 1013) and applying leaves only 1001, and the toolbar
        // actions are then hidden.
        selectAndPress(activity, fragment, 0, 1, R.id.apply);
        await(() -> shown(fragment).size() == 1);
        assertEquals(Arrays.asList(1001), shown(fragment));
        assertEquals(View.GONE, activity.getToolbar().findViewById(R.id.actions).getVisibility());

        // Ticking row 0 and cancelling must keep the row and leave nothing selected.
        selectAndPress(activity, fragment, 0, 0, R.id.cancel);
        assertEquals(Arrays.asList(1001), shown(fragment));
        assertTrue(fragment.getCurrentAdapter().getSelectedItems().isEmpty());

        // Deleting the last favorite must swap the list for the empty view and leave the API with
        // no favorites.
        selectAndPress(activity, fragment, 0, 0, R.id.apply);
        await(() -> fragment.getEmptyView().getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.getList().getVisibility());
        assertTrue(BaseApplication.getInstance().getApi().getFavorites().blockingGet().isEmpty());
    }

    /**
     * Turns on the delete mode from the options menu, ticks the rows and presses apply or cancel on the toolbar.
     */
    private static void selectAndPress(BaseMenuFragmentActivity activity, FavoritesFragment fragment, int first, int last, int button) {
        // The test fails here if the delete item is not in the options menu.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.item_delete));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.getList();
        // Without a layout pass the list has no child views to click, so it is measured and laid
        // out at 480 by 2000. Rows are then clicked by child index, counting from the first row
        // shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int row = first; row <= last; row++) {
            list.getChildAt(row).performClick();
        }
        activity.getToolbar().findViewById(button).performClick();
        // Draining the main looper lets the delete or cancel take effect before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Integer> shown(FavoritesFragment fragment) {
        List<Integer> ids = new ArrayList<>();
        // The ids come back in adapter order, so the assertions check order as well as content.
        for (NewsItem2 item : fragment.getCurrentAdapter().getNewsItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 10 s and drains the main looper each time so posted
        // callbacks run. The final assert reports a timeout if the condition still fails.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
