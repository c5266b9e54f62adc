/*
 * Tests article sharing in each of the three share_type modes, plus the ordering ShareManager
 * keeps from past shares. Setup starts a news server, points the app at it and installs three apps
 * that accept plain-text ACTION_SEND. openArticle writes the share_type value to a temporary file
 * named by a system property, opens article 1001 and runs the page's share task with a known title
 * and link, so every sent intent can be checked for both. Shown views are measured and laid out by
 * hand so their rows exist.
 */
package by.dalviria.android.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.article.ArticleFragment;
import by.dalviria.android.R;
import by.dalviria.android.activity.articles.ArticlesActivity;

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
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing an article from the article screen in the three modes of the remote config value share_type.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    private static final String TITLE = "Нацбанк сохранил ставку рефинансирования";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started before and stopped after each test; the article link is built from its base URL.
     */
    private final NewsServer server = new NewsServer();
    /**
     * The address of article 1001 on this server, which every shared text must contain.
     */
    private String link;

    @Before
    public void setUp() throws Exception {
        server.start();
        link = server.getBaseUrl() + "news/1001.html";
        AppServer.pointAppAt(server);
        install("org.telegram.messenger", "org.telegram.ui.LaunchActivity", "Telegram");
        install("com.example.notes", "com.example.notes.NoteActivity", "Notes");
        install("com.example.mail", "com.example.mail.ComposeActivity", "Mail");
    }

    @After
    public void tearDown() {
        // Clearing the property keeps one test's share_type from reaching the next.
        System.clearProperty("remote.config.file");
        server.stop();
    }

    @Test
    public void chooserModeOpensTheSystemChooserWithTitleAndLink() throws Exception {
        // Mode 2 is the system chooser: one tap starts ACTION_CHOOSER wrapping the send intent.
        ArticlesActivity activity = openArticle(2);
        await(() -> activity.shareActionView.getVisibility() == View.VISIBLE);
        activity.shareActionView.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSends(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    @Test
    public void gridModeSharesThroughTheAppOrItsWebPage() throws Exception {
        // No config can be fetched: the grid is the default.
        ArticlesActivity activity = openArticle(-1);
        await(() -> activity.shareGroupView.getVisibility() == View.VISIBLE && activity.shareGroupView.getAdapter() != null);
        // A RecyclerView has no child views until it is measured and laid out, so the grid is laid
        // out before its cells are clicked.
        RecyclerView grid = layout(activity.shareGroupView);
        // Targets with a web share page or an installed app, then More: Viber and WhatsApp are not installed.
        assertEquals(6, grid.getAdapter().getItemCount());

        // The first cell opens the share page in a browser: an ACTION_VIEW whose u query parameter
        // is the article link.
        grid.getChildAt(0).findViewById(R.id.button).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(link, Uri.parse(web.getDataString()).getQueryParameter("u"));
        assertEquals("www.facebook.com", web.getData().getHost());

        // Cell 4 targets the installed package directly with the send intent, and the last cell,
        // More, falls back to the system chooser.
        grid.getChildAt(4).findViewById(R.id.button).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.telegram.messenger", app.getPackage());
        assertSends(app);

        grid.getChildAt(5).findViewById(R.id.button).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        assertSends(more.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    @Test
    public void listModeSendsToThePickedAppAndPutsItFirstNextTime() throws Exception {
        ArticlesActivity activity = openArticle(1);
        // Telegram is among the preferred apps; the others have no weight yet and sort by name.
        assertEquals(Arrays.asList("Telegram", "Mail", "Notes"), openList(activity));
        activity.onBackPressed();
        // A cleared adapter is how the closed list is detected.
        assertNull("back closes the list", activity.shareAppsView.getAdapter());

        openList(activity);
        // Row 2 is the third app in the list just checked; idling the looper lets its click start
        // the activity.
        activity.shareAppsView.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.NoteActivity"), sent.getComponent());
        assertSends(sent);
        assertNull("the list closes after a share", activity.shareAppsView.getAdapter());

        ArticlesActivity next = openArticle(1);
        // A new screen reads the recorded share, so the app just used now comes first and the
        // others keep their earlier order.
        assertEquals(Arrays.asList("Notes", "Telegram", "Mail"), openList(next));
    }

    @Test
    public void everySharedAppBecomesFirstAndTheOrderIsKept() {
        // Works on ShareManager alone, with no screen, using the same title and link as the
        // article.
        Intent intent = base.IntentHelper.shareIntent(TITLE, link);
        for (String label : new String[]{"Mail", "Notes", "Telegram", "Mail"}) {
            ShareManager manager = new ShareManager(RuntimeEnvironment.getApplication(), intent);
            List<ShareActivity> activities = manager.queryActivities();
            for (ShareActivity activity : activities) {
                if (activity.label.equals(label)) {
                    // The returned intent is not used; the call is what records the share that the
                    // next query's order reflects.
                    manager.intentFor(activity);
                }
            }
            // A fresh manager each time shows that the order survives beyond the manager that
            // recorded the share.
            List<String> order = labels(new ShareManager(RuntimeEnvironment.getApplication(), intent).queryActivities());
            assertEquals(label + " shared last: " + order, label, order.get(0));
        }
        // Most recent first, with no repeats: Mail (shared fourth), Telegram (third), then Notes
        // (second); Mail's first share does not add a second entry.
        assertEquals(Arrays.asList("Mail", "Telegram", "Notes"),
                labels(new ShareManager(RuntimeEnvironment.getApplication(), intent).queryActivities()));
    }

    private ArticlesActivity openArticle(int shareType) throws Exception {
        // A negative value writes no file and sets no property, leaving the app with no config to
        // fetch.
        if (shareType >= 0) {
            File config = folder.newFile();
            Files.write(config.toPath(), ("share_type=" + shareType + "\n").getBytes(StandardCharsets.UTF_8));
            System.setProperty("remote.config.file", config.getPath());
        }
        ArticlesActivity activity = Robolectric.buildActivity(ArticlesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticlesActivity.class).putExtra("id", 1001)).setup().get();
        await(() -> activity.getCurrentFragment() instanceof ArticleFragment);
        // What the article page does once its article is shown.
        ((ArticleFragment) activity.getCurrentFragment()).enqueueTask(TITLE, link).subscribe(Runnable::run);
        return activity;
    }

    private static List<String> openList(ArticlesActivity activity) throws Exception {
        await(() -> activity.shareActionView.getVisibility() == View.VISIBLE);
        activity.shareActionView.performClick();
        await(() -> activity.shareAppsView.getAdapter() != null);
        // Layout gives the list its rows; each row's title is read in display order.
        RecyclerView list = layout(activity.shareAppsView);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return labels;
    }

    private void assertSends(Intent intent) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is shown in the failure message, and it must hold both the title and the link.
        assertTrue(text, text.contains(TITLE) && text.contains(link));
    }

    private static List<String> labels(List<ShareActivity> activities) {
        List<String> labels = new ArrayList<>();
        for (ShareActivity activity : activities) {
            labels.add(activity.label);
        }
        return labels;
    }

    private static RecyclerView layout(RecyclerView view) {
        // The width is exactly 320 px and the height at most 1000 px, which leaves room for every
        // row the tests read.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 320, view.getMeasuredHeight());
        return view;
    }

    private static void install(String packageName, String className, String label) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, className);
        // The label is what the share list shows and sorts by.
        packages.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit intents resolve only to activities whose filter has CATEGORY_DEFAULT, so
        // without it the app would not show up as a share target.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(component, filter);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 seconds, sleeping 50 ms and running the main looper's due tasks each
        // round without moving its clock, then checks once more so a timeout fails.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
