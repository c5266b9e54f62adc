/*
 * Exercises services set up at application start against a local NewsServer, which each test
 * starts, points the app at and stops. One test opens the main activity on a news category and
 * waits until the Firebase tracker, reached by unwrapping the ScreenEventTracker helper, records a
 * "News: " screen. Another logs in through the server so a cookie is set. It then rebuilds the
 * cookie handler and checks that the favourites call is accepted. A third writes a cookie with one
 * PersistentCookieStore and checks which URIs a new store returns it for.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.cookies.PersistentCookieStore;
import app.cookies.WebkitCookieManager;
import app.news.NewsFragment;
import app.text.Log2;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.app.BaseApplication;
import newsserver.AppServer;
import newsserver.NewsServer;
import trackers.FirebaseTracker;

/** The services the start registers: screen tracking and the cookies shared with the WebView. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
    /**
     * A new server per test instance; it is started before and stopped after every test.
     */
    private final NewsServer server = new NewsServer();

    @Before
    public void startServer() throws Exception {
        server.start();
        // The app reads its server address from here, so this must run before any activity or API
        // call in the test.
        AppServer.pointAppAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTabShownFiveSecondsReachesTheFirebaseTracker() throws Exception {
        Bundle arguments = new Bundle();
        arguments.putInt("category_index", 0);
        // The extras ask for NewsFragment with category_index 0 under the favourites drawer item.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseMenuFragmentActivity.class)
                .putExtra("selected_item.key", "favorites").putExtra("fragment", NewsFragment.class).putExtra("arguments", arguments);
        Robolectric.buildActivity(BaseMenuFragmentActivity.class, intent).setup();
        // The helper registered for ScreenEventTracker is a NoDebugTrackingWrapper around a
        // MultiTracker, whose trackers map is keyed by name.
        MultiTracker trackers = (MultiTracker) ((NoDebugTrackingWrapper) Log2.getHelper(ScreenEventTracker.class)).wrapped;
        FirebaseTracker firebase = (FirebaseTracker) trackers.trackers.get("firebase_analytics");
        // Polls for up to 15 s, idling the main looper every 50 ms, until some recorded screen
        // name starts with "News: ".
        await(() -> firebase.screens.stream().anyMatch(screen -> screen.startsWith("News: ")), 15000);
    }

    @Test
    public void aCookieTheServerSetsIsSentBackAfterARestart() throws Exception {
        // The application start has already installed WebkitCookieManager as the JVM-wide
        // CookieHandler that HttpURLConnection consults.
        assertTrue(CookieHandler.getDefault() instanceof WebkitCookieManager);
        String base = server.settings().get("rootUrl");
        // Without a session cookie the favourites call is refused with 401, so the 200 at the end
        // can only come from the cookie.
        assertEquals(401, favourites(base));
        // The token login answers 200 and its response sets the session cookie through the default
        // handler.
        HttpURLConnection login = (HttpURLConnection) new URL(base + "externaltoken.html?login=google&id_token=google-reader").openConnection();
        assertEquals(200, login.getResponseCode());
        login.disconnect();

        // Dropping the default handler and calling initCookies again rebuilds cookie handling as a
        // restart would, so the next call must find the cookie in persisted storage.
        CookieHandler.setDefault(null);
        BaseApplication.getInstance().initCookies();
        assertEquals(200, favourites(base));
    }

    @Test
    public void storedCookiesAreReadBackByTheNextStoreForTheirDomainAndPath() {
        Context context = RuntimeEnvironment.getApplication();
        // The domain ".portal.example" covers any host under it, and the path "/news" covers only
        // URIs under /news.
        HttpCookie cookie = new HttpCookie("lang", "be");
        cookie.setDomain(".portal.example");
        cookie.setPath("/news");
        new PersistentCookieStore(context).add(URI.create("https://www.portal.example/news/1.html"), cookie);

        // A second store on the same context reads back what the first one persisted.
        PersistentCookieStore restarted = new PersistentCookieStore(context);
        assertEquals("be", restarted.get(URI.create("https://m.portal.example/news/2.html")).get(0).getValue());
        // "/newsletter" only shares the text prefix "/news" and is not under that path, so nothing
        // matches.
        assertTrue(restarted.get(URI.create("https://m.portal.example/newsletter")).isEmpty());
        // Another domain gets nothing, even on the same path.
        assertTrue(restarted.get(URI.create("https://other.example/news/2.html")).isEmpty());
    }

    /**
     * Posts a JSON-RPC user.getFavorites request with empty params to the server root and returns
     * only the HTTP status; any cookies are added by the default CookieHandler.
     */
    private static int favourites(String base) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(base).openConnection();
        call.setDoOutput(true);
        call.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = call.getOutputStream()) {
            out.write("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"user.getFavorites\",\"params\":{}}".getBytes(StandardCharsets.UTF_8));
        }
        int status = call.getResponseCode();
        call.disconnect();
        return status;
    }

    /**
     * Sleeps 50 ms and idles the main looper between checks until the condition holds or the time
     * runs out. The final assertion checks once more, so a condition that became true at the
     * deadline still passes.
     */
    private static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
