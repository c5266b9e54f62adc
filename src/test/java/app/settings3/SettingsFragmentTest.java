/*
 * Robolectric tests open the settings screen in the main activity, tap its rows and dialog
 * options, and check each choice in three places. These are AppPreferences, the screen or activity
 * that reads the choice, and the user settings fetched back from the local NewsServer through the
 * app's API client. An activity lifecycle tracker records every created activity, so tests can
 * reach the main screen after the app recreates it for a language or night-mode change. Helpers
 * wait by polling the main looper under a real-time limit.
 */
package app.settings3;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.article.ArticleFragment;
import app.fontsize.FontSize;
import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.activity.articles.ArticlesActivity;
import by.dalviria.android.activity.preferences.SimplePreferencesActivity;
import by.dalviria.android.app.BaseApplication;
import by.dalviria.shared.ui.menu.ItemInfo;
import by.dalviria.shared.ui.menu.SimpleMenuItem;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import newsserver.AppServer;
import newsserver.NewsServer;
import notifications.NotificationsFragment;
import settings.AppPreferences;
import settings.nightmode.NightModeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen in the main screen's drawer, and the notification and night-mode screens it opens in
 * SimplePreferencesActivity: each choice is stored, sent to the stand-in server's user settings and read where the
 * app uses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SettingsFragmentTest {

    private final NewsServer server = new NewsServer();
    /**
     * Every activity created during the test, in creation order; last searches it from the end.
     */
    private final List<Activity> created = new ArrayList<>();
    /**
     * Only onActivityCreated records. The tracker is registered before each test and unregistered
     * after it, so the shared application does not keep calling a previous test's tracker.
     */
    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity activity, Bundle state) { created.add(activity); }
        public void onActivityStarted(Activity activity) { }
        public void onActivityResumed(Activity activity) { }
        public void onActivityPaused(Activity activity) { }
        public void onActivityStopped(Activity activity) { }
        public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        public void onActivityDestroyed(Activity activity) { }
    };

    @Before
    public void startServer() throws Exception {
        server.start();
        AppServer.pointAppAt(server);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
    }

    @After
    public void stopServer() {
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(tracker);
        server.stop();
    }

    @Test
    public void languageAndFontSizeAreStoredSentAndRead() throws Exception {
        BaseMenuFragmentActivity activity = startSettings();
        // Row 1 opens the font-size dialog; its options follow FontSize's declaration order, so
        // the ordinal picks Large.
        pick(activity, 1, FontSize.Large.ordinal());
        // AppPreferences stores the FontSize's index field, not its ordinal.
        assertEquals(FontSize.Large.index, settings().getShrift());
        ArticlesActivity article = Robolectric.buildActivity(ArticlesActivity.class,
                new Intent(activity, ArticlesActivity.class).putExtra("id", 1010)).setup().get();
        // The article screen for id 1010 adds its ArticleFragment after setup, hence the wait.
        idle(() -> article.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ArticleFragment));
        ArticleFragment reader = (ArticleFragment) article.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ArticleFragment).findFirst().orElseThrow(AssertionError::new);
        assertEquals(FontSize.Large, reader.getExecutor());

        // Row 0 is the language dialog; choosing BY stores "be" and the main activity finishes so
        // that it can be rebuilt in that language.
        pick(activity, 0, Language2.BY.ordinal());
        assertEquals("be", settings().getLanguage());
        idle(activity::isDestroyed);
        // The replacement activity is found through the tracker, since the test never starts it.
        BaseMenuFragmentActivity recreated = last(BaseMenuFragmentActivity.class);
        // Categories come from the server, so the menu is read only after they arrive.
        idle(() -> !recreated.categories.isEmpty());
        List<String> titles = new ArrayList<>();
        for (ItemInfo item : recreated.getMenuItems()) {
            if (item instanceof SimpleMenuItem) {
                titles.add(((SimpleMenuItem) item).getTitle());
            }
        }
        // The Belarusian title is present and the Russian one absent, so the menu was rebuilt in
        // the new language.
        assertTrue(titles.toString(), titles.contains("Эканоміка") && !titles.contains("Экономика"));
        JsonObject stored = serverSettings(s -> s.has("language") && s.has("font"));
        // The server keeps the language as number 2 for this choice and the font as the FontSize
        // index.
        assertEquals(2, stored.get("language").getAsInt());
        assertEquals(FontSize.Large.index, stored.get("font").getAsInt());
    }

    @Test
    public void notificationChoicesAreStoredAndSentOnBack() throws Exception {
        // Granted first so that the notification screen is not held back by the runtime
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BaseMenuFragmentActivity activity = startSettings();
        SimplePreferencesActivity screen = open(activity, 5, NotificationsFragment.class);
        RecyclerView list = screen.getCurrentFragment().requireView().findViewById(R.id.list);
        // Waits for more than four rows, including the "Спорт" category row, which comes from the
        // server.
        idle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4 && row(list, "Спорт") != null);
        // Each tap toggles its row: sound goes off and the sport category leaves the selection.
        row(list, "Звук").performClick();
        row(list, "Спорт").performClick();
        // The sound choice is stored at once, while the server only gets the choices when the
        // screen is left, as checked next.
        assertFalse(settings().isSoundEnabled());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        JsonObject notifications = serverSettings(s -> s.has("notifications")).getAsJsonObject("notifications");
        assertTrue(notifications.get("on").getAsBoolean());
        assertFalse(notifications.get("sound").getAsBoolean());
        assertTrue(notifications.get("vibration").getAsBoolean());
        List<Integer> categories = new ArrayList<>();
        notifications.getAsJsonArray("categories").forEach(id -> categories.add(id.getAsInt()));
        // After the tap, the categories sent include 1 but neither 6 nor 50.
        assertTrue(categories.toString(), categories.contains(1) && !categories.contains(6) && !categories.contains(50));
    }

    @Test
    public void nightModeChoiceSwitchesTheMainScreensTheme() throws Exception {
        BaseMenuFragmentActivity activity = startSettings();
        // Row 7 starts the night-mode screen for a result, and host then builds that screen from
        // the recorded intent.
        ShadowActivity.IntentForResult launched = launch(activity, 7);
        SimplePreferencesActivity screen = host(launched, NightModeFragment.class);
        ListView list = ((NightModeFragment) screen.getCurrentFragment()).listView;
        idle(() -> list.getChildCount() > 1);
        // The second list item stores night-mode value 2.
        list.getChildAt(1).performClick();
        assertEquals(2, settings().getNightModeSettings(0));

        screen.onBackPressed();
        assertEquals(3, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // Delivers the result to the main activity by hand; it then recreates itself, and the new
        // instance must resolve the dark theme id.
        shadowOf(activity).receiveResult(launched.intent, shadowOf(screen).getResultCode(), null);
        idle(activity::isDestroyed);
        BaseMenuFragmentActivity recreated = last(BaseMenuFragmentActivity.class);
        assertEquals(R.integer.theme_id_dark, themeOf(recreated));
        assertEquals(2, serverSettings(s -> s.has("night_mode")).get("night_mode").getAsInt());
    }

    private static AppPreferences settings() {
        return BaseApplication.getInstance().getSettings();
    }

    private static int themeOf(Activity activity) {
        TypedValue value = new TypedValue();
        // resourceId holds the R.integer that newsThemeId refers to in this activity's theme,
        // which tests compare with theme_id_dark.
        activity.getTheme().resolveAttribute(R.attr.newsThemeId, value, true);
        return value.resourceId;
    }

    private BaseMenuFragmentActivity startSettings() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseMenuFragmentActivity.class).putExtra("selected_item.key", "settings");
        BaseMenuFragmentActivity activity = Robolectric.buildActivity(BaseMenuFragmentActivity.class, intent).setup().get();
        // Waits until SettingsFragment is current and all eight rows are laid out, since the row
        // indices used by the tests assume that layout.
        idle(() -> activity.getCurrentFragment() instanceof SettingsFragment && rows(activity).getChildCount() == 8);
        return activity;
    }

    private static RecyclerView rows(Activity activity) {
        return activity.findViewById(R.id.additional_settings);
    }

    /** Taps settings row `row`, then option `option` in the dialog it opens. */
    private static void pick(Activity activity, int row, int option) throws Exception {
        rows(activity).getChildAt(row).performClick();
        // The options list belongs to the dialog opened last.
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        idle(() -> options.getChildCount() > option);
        options.getChildAt(option).performClick();
        // Waits for the dialog to close, which is when the choice has been applied.
        idle(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static ShadowActivity.IntentForResult launch(Activity activity, int row) {
        rows(activity).getChildAt(row).performClick();
        // Robolectric records the start for result without running the activity; the asserts pin
        // the target class and request code 1000.
        ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SimplePreferencesActivity.class.getName(), launched.intent.getComponent().getClassName());
        assertEquals(1000, launched.requestCode);
        return launched;
    }

    private static SimplePreferencesActivity host(ShadowActivity.IntentForResult launched, Class<?> screenClass) throws Exception {
        // Builds the recorded intent into a real activity and waits until its current fragment is
        // screenClass with a view.
        SimplePreferencesActivity screen = Robolectric.buildActivity(SimplePreferencesActivity.class, launched.intent).setup().get();
        idle(() -> screenClass.isInstance(screen.getCurrentFragment()) && screen.getCurrentFragment().getView() != null);
        assertTrue(String.valueOf(screen.getCurrentFragment()), screenClass.isInstance(screen.getCurrentFragment()));
        return screen;
    }

    private static SimplePreferencesActivity open(Activity activity, int row, Class<?> screenClass) throws Exception {
        return host(launch(activity, row), screenClass);
    }

    private static View row(RecyclerView list, String title) {
        // Only rows already laid out are searched, matched by the text of R.id.name.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name != null && title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private <T extends Activity> T last(Class<T> type) {
        // Searches from the newest, so a recreated activity wins over the one it replaced.
        for (int i = created.size() - 1; i >= 0; i--) {
            if (type.isInstance(created.get(i))) {
                return type.cast(created.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The user settings the stand-in server keeps for this app's user id, read back through the app's client. */
    private static JsonObject serverSettings(java.util.function.Predicate<JsonObject> done) throws Exception {
        // Starts from an empty object, so the first round always fetches. Each round idles about
        // 100 ms, then reads this user's settings through the app's API client and converts them
        // to JSON with Gson. It stops once done accepts them or after 50 rounds, then asserts.
        String user = settings().getUserId();
        JsonObject stored = new JsonObject();
        for (int tries = 0; tries < 50 && !done.test(stored); tries++) {
            // A condition that is never true makes idle run for its full 100 ms.
            idle(() -> false, 100);
            stored = new Gson().toJsonTree(BaseApplication.getInstance().getApi()
                    .getSettings(user, Collections.emptyList()).blockingGet().getSettings()).getAsJsonObject();
        }
        assertTrue(stored.toString(), done.test(stored));
        return stored;
    }

    private static void idle(BooleanSupplier done) throws Exception {
        // Default limit of 5 seconds of real time.
        idle(done, 5000);
    }

    private static void idle(BooleanSupplier done, long millis) throws Exception {
        // Each round advances the looper by 100 ms and sleeps 20 ms; on timeout it returns without
        // failing.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
