/*
 * Starts SplashScreenActivity under Robolectric and checks which screen it opens next: the
 * launcher intent and an intent with an "id" extra each lead to a different activity. Before each
 * test a fresh NewsServer is started and handed to AppServer.pointAppAt, and after each test it is
 * stopped. The nextScreen helper polls the splash until it has started an activity.
 */
package by.dalviria.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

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
    public void launcherOpensMainScreen() throws Exception {
        Intent next = nextScreen(new Intent(Intent.ACTION_MAIN));
        // A plain launcher intent carries no article id, so the splash goes to
        // BaseMenuFragmentActivity.
        assertEquals(BaseMenuFragmentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void idExtraOpensArticle() throws Exception {
        // The "id" extra sends the splash to ArticlesActivity instead.
        Intent next = nextScreen(new Intent().putExtra("id", 1));
        assertEquals(ArticlesActivity.class.getName(), next.getComponent().getClassName());
    }

    private static Intent nextScreen(Intent intent) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        Intent next = null;
        // Polls every 50 ms for up to 5 s of wall-clock time and stops at the first started
        // intent; idle() runs the main-looper tasks that are already due, including results posted
        // from other threads.
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Fails with this message if nothing was started within the 5 s.
        assertNotNull("the splash screen opened no screen", next);
        return next;
    }
}
