/*
 * Enters a word into SearchNewsFragment, submits it with an Enter key event, and checks the
 * results against a NewsServer started for each test. A word that matches gives one result, an
 * unknown word shows the empty view, and the same search also works from the drawer of
 * ArticlesActivity. The await helper polls until the adapter or the views settle.
 */
package by.dalviria.android.fragment.search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.activity.articles.ArticlesActivity;

import newsserver.AppServer;
import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchNewsFragmentTest {

    private final NewsServer server = new NewsServer();

    @Before
    public void startServer() throws Exception {
        server.start();
        AppServer.pointAppAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void findsMatchingNews() throws Exception {
        // For "метро" the server has exactly one matching item, which the count below checks.
        SearchNewsFragment fragment = search("метро");
        await(() -> fragment.getCurrentAdapter() != null && fragment.getCurrentAdapter().getItemCount() > 0);
        assertEquals(1, fragment.getCurrentAdapter().getItemCount());
        // With results present, the empty view must be hidden.
        assertEquals(View.GONE, fragment.emptyView.getVisibility());
    }

    @Test
    public void showsEmptyResultForUnknownWord() throws Exception {
        // A word with no matches shows the empty view and hides the results list.
        SearchNewsFragment fragment = search("qwertyzzz");
        await(() -> fragment.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.recyclerView2.getVisibility());
    }

    @Test
    public void searchesFromTheArticleScreenDrawer() throws Exception {
        // ArticlesActivity hosts the same fragment under R.id.search in its drawer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticlesActivity.class).putExtra("id", 1001);
        SearchNewsFragment fragment = search(Robolectric.buildActivity(ArticlesActivity.class, intent).setup().get(), "метро");
        await(() -> fragment.getCurrentAdapter() != null && fragment.getCurrentAdapter().getItemCount() > 0);
        assertEquals(1, fragment.getCurrentAdapter().getItemCount());
    }

    private static SearchNewsFragment search(String word) {
        return search(Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup().get(), word);
    }

    private static SearchNewsFragment search(FragmentActivity activity, String word) {
        // The fragment comes from the layout under R.id.search, and the cast fails if the activity
        // hosts something else there.
        SearchNewsFragment fragment = (SearchNewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search);
        fragment.searchEditText.setText(word);
        // The search is started by calling onKey directly with an Enter key-down event, with no
        // real key dispatch.
        fragment.onKey(fragment.searchEditText, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return fragment;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks first, then sleeps and runs the looper tasks that are due. The final assertTrue
        // reports "timed out" if the condition still fails after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
