/*
 * Drives ArticlesActivity and ImagesGalleryActivity under Robolectric against a NewsServer that is
 * started before each test and stopped after it. Every test opens the activity with open(), then
 * waits in awaitPage until the pager fragment (found by controller) shows the wanted article id
 * and its WebView has received HTML. html() then reads that HTML back. Every wait goes through
 * await, which advances the main looper's clock so that delayed and asynchronous work can finish.
 * The tests cover opening by id with neighbours and a language switch, a deep link through the
 * splash, a web link, the favourite and read state, and the image gallery with saving.
 */
package by.dalviria.android.activity.articles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.MenuItem;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;

import app.embed.ImageJsBridge;
import by.dalviria.android.R;
import by.dalviria.android.activity.SplashScreenActivity;
import by.dalviria.android.app.BaseApplication;
import by.dalviria.android.fragment.photoview.ImagesGalleryActivity;
import by.melvono.core.helper.DatabaseHelper;
import app.core.dispatch.NewsRepository;
import fragments.WebFragment;
import newsserver.AppServer;
import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The article reader against the stand-in news server: opening by id and by deep link, the favourite toggle, the
 * read mark and the images bridge that opens the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlesActivityTest {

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
    public void opensArticleByIdWithNeighboursAndLanguageSwitch() throws Exception {
        // the category list caches its news, which the pager pages through
        new NewsRepository(BaseApplication.getInstance().getApi()).categoryNewsCached(1, 0, 25, false, true).blockingGet();
        // The category_id of 1 matches the category cached above, so the pager has neighbours
        // around article 1001.
        ArticlesActivity activity = open(new Intent().putExtra("id", 1001).putExtra("category_id", 1));
        app.news.article.ArticleFragment page = awaitPage(activity, 1001);
        String html = html(page);
        assertTrue(html, html.contains("<h1>Нацбанк сохранил ставку рефинансирования</h1>"));
        assertTrue(html, html.contains("Правление Национального банка оставило ставку"));
        assertTrue(html, html.contains("Анна Ковалёва"));
        // Image sources are made absolute with the server's base URL and given an onclick of
        // fullImage(this); the gallery test depends on that hook.
        assertTrue(html, html.contains("src=\"" + server.getBaseUrl() + "images/article/1001-1-l.png\" onclick=\"fullImage(this);\""));

        // the page stays shown once loaded, with the comments count and the recommended news
        assertTrue(page.isVisible());
        assertTrue(controller(activity).isVisible());
        // The recommended list fills asynchronously, so the test waits for at least one item
        // before it reads the comments count.
        await(() -> page.popularNewsView.getAdapter() != null && page.popularNewsView.getAdapter().getItemCount() > 0);
        assertEquals("3 comments", page.commentsView.getText().toString());

        // The language toggle reloads the same page. html(page) reads the latest
        // loadDataWithBaseURL call, so it sees the new body.
        page.languageView.performClick();
        assertTrue(html(page), html(page).contains("Праўленне Нацыянальнага банка"));

        app.article.ArticleFragment pager = controller(activity);
        // More than one page is needed, otherwise the index of the next page would be outside the
        // adapter.
        assertTrue(pager.adapter.getCount() > 1);
        int next = pager.pager.getCurrentItem() + 1;
        // The next id is read from the adapter before the switch, so awaitPage can wait for
        // exactly that article.
        int nextId = pager.adapter.getArticleIdAt(next);
        pager.pager.setCurrentItem(next);
        app.news.article.ArticleFragment nextPage = awaitPage(activity, nextId);
        assertTrue(html(nextPage), html(nextPage).contains("<h1>"));
        // Shows that the pager really moved and is not still showing article 1001.
        assertFalse(html(nextPage).contains("Нацбанк сохранил ставку"));
    }

    @Test
    public void deepLinkReachesArticleThroughSplash() throws Exception {
        // setPackage limits resolution to this app's own manifest, where the splash must be the
        // first handler of the link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/news/1002.html"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(SplashScreenActivity.class.getName(), handlers.get(0).activityInfo.name);

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, view).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, because a local variable
        // captured by a lambda must be effectively final.
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(ArticlesActivity.class.getName(), next[0].getComponent().getClassName());

        // The intent that the splash built is fed to ArticlesActivity, as the system would deliver
        // it.
        ArticlesActivity activity = open(next[0]);
        assertTrue(html(awaitPage(activity, 1002)).contains("<h1>"));
        // A deep link leaves the controller's language at "ru".
        assertEquals("ru", controller(activity).language);
    }

    @Test
    public void linkWithoutIdOpensWebPage() throws Exception {
        String url = server.getBaseUrl() + "about.html";
        // This URL has no numeric article id, so the activity shows a web page instead of the
        // article pager.
        ArticlesActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        await(() -> activity.getSupportFragmentManager().findFragmentById(activity.getContainerResId()) instanceof WebFragment);
        WebFragment fragment = (WebFragment) activity.getSupportFragmentManager().findFragmentById(activity.getContainerResId());
        assertEquals(url, shadowOf((WebView) fragment.requireView()).getLastLoadedUrl());
        // No pager fragment exists when the web page is shown.
        assertNull(controller(activity));
    }

    @Test
    public void favouriteToggleStoresAndClearsAndPageIsMarkedRead() throws Exception {
        ArticlesActivity activity = open(new Intent().putExtra("id", 1003).putExtra("category_id", 1));
        awaitPage(activity, 1003);
        // Marking an article as read is asynchronous, so the test waits until both the activity's
        // in-memory set and the database row have it.
        await(() -> activity.getReadNewsIds().contains(1003)
                && isRead(1003));

        assertFalse(BaseApplication.getInstance().getApi().isFavorite(1003));
        MenuItem favourite = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(2);
        // Selecting the item must return true, meaning it was handled. The same item toggles the
        // state, so a second selection clears the favourite, and each change is awaited because it
        // is stored asynchronously.
        assertTrue(activity.onMenuItemSelected(0, favourite));
        await(() -> BaseApplication.getInstance().getApi().isFavorite(1003));
        assertTrue(activity.onMenuItemSelected(0, favourite));
        await(() -> !BaseApplication.getInstance().getApi().isFavorite(1003));
    }

    @Test
    public void imageTapOpensGalleryThatSwipesAndSaves() throws Exception {
        ArticlesActivity activity = open(new Intent().putExtra("id", 1004).putExtra("category_id", 1));
        app.news.article.ArticleFragment page = awaitPage(activity, 1004);
        String image = server.getBaseUrl() + "images/article/1004-2-l.png";
        assertTrue(html(page).contains("src=\"" + image + "\" onclick=\"fullImage(this);\""));
        // what the page's fullImage(this) calls on a tap on the second image
        ((ImageJsBridge) shadowOf((WebView) page.webView).getJavascriptInterface("AndroidImg")).click(image);
        // The intent is read at once with no wait, so the bridge's click is expected to start the
        // gallery synchronously.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesGalleryActivity.class.getName(), next.getComponent().getClassName());

        ImagesGalleryActivity gallery = Robolectric.buildActivity(ImagesGalleryActivity.class, next).setup().get();
        TextView counter = gallery.findViewById(R.id.title);
        TextView author = gallery.findViewById(R.id.textAuthor);
        await(() -> gallery.viewPager.getAdapter() != null);
        // The gallery opens on the tapped image, the second of two, so the counter reads "2 of 2"
        // and the author line ends in "(2)".
        assertEquals("2 of 2", counter.getText().toString());
        assertTrue(author.getText().toString().endsWith("(2)"));
        // Switching without smooth scrolling and then idling lets the page-change callback update
        // the counter before the next assertions.
        gallery.viewPager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 of 2", counter.getText().toString());
        assertTrue(author.getText().toString().endsWith("(1)"));

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The shown page's ImageView and its drawable appear asynchronously, so the test waits for
        // both before pressing.
        await(() -> currentPhoto(gallery) != null && currentPhoto(gallery).getDrawable() != null);
        // a long press on the shown photo: PhotoView takes it from its gesture detector
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent. The long press fires after the detector's timeout, which
        // happens because await advances the looper clock.
        currentPhoto(gallery).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the dialog is the save action, as the toast that follows confirms.
        shadowOf(dialog).clickOnItem(0);
        await(() -> "The photo is saved to the gallery".equals(ShadowToast.getTextOfLatestToast()));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())).findFirst().get();
        String uri = scan.getDataString();
        // the media scanner takes file uris only
        File saved = new File(pictures, "Zerkalo/1004-1-l.png");
        assertEquals(Uri.fromFile(saved).toString(), uri);
        byte[] head = Files.readAllBytes(saved.toPath());
        // Bytes 1 to 3 of the PNG file signature are the ASCII letters "PNG", so this checks that
        // real image bytes were written.
        assertEquals("PNG", new String(head, 1, 3, StandardCharsets.US_ASCII));
    }

    /**
     * Returns the child whose left edge equals the pager's scroll offset, which is the page in
     * view. It returns null before layout, and await then retries.
     */
    static ImageView currentPhoto(ImagesGalleryActivity gallery) {
        ViewPager pager = gallery.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Looks the id up as a string in the DatabaseHelper's read info. The SQLException becomes an
     * AssertionError because a BooleanSupplier lambda cannot throw checked exceptions.
     */
    static boolean isRead(int id) {
        try {
            return new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadInfo().idExists(String.valueOf(id));
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    static String html(app.news.article.ArticleFragment page) {
        // Valid only once a load has been recorded; callers use it after awaitPage has checked for
        // one.
        return shadowOf((WebView) page.webView).getLastLoadDataWithBaseURL().data;
    }

    static ArticlesActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume in one call.
        return Robolectric.buildActivity(ArticlesActivity.class, intent).setup().get();
    }

    /**
     * The wait requires a pager, a current page whose article has loaded, the expected id, and
     * HTML already handed to that page's WebView.
     */
    static app.news.article.ArticleFragment awaitPage(ArticlesActivity activity, int id) throws Exception {
        await(() -> {
            app.article.ArticleFragment controller = controller(activity);
            return controller != null && controller.currentArticle != null && controller.currentArticle.article != null
                    && controller.currentArticle.articleId == id
                    && shadowOf((WebView) controller.currentArticle.webView).getLastLoadDataWithBaseURL() != null;
        });
        app.news.article.ArticleFragment page = controller(activity).currentArticle;
        // Robolectric's WebView renders nothing; the page finishing is what the engine reports
        shadowOf((WebView) page.webView).getWebViewClient().onPageFinished(page.webView, "https://news.example/");
        return page;
    }

    /**
     * Returns the first pager fragment, or null when the activity shows something else, such as
     * the web page.
     */
    static app.article.ArticleFragment controller(ArticlesActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof app.article.ArticleFragment) {
                return (app.article.ArticleFragment) fragment;
            }
        }
        return null;
    }

    /**
     * The condition is checked after each 50 ms advance of the looper. After 10 s of wall-clock
     * time it fails with "timed out" instead of returning.
     */
    static void await(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // lets the app's clock run too, for delayed messages such as Picasso's batches
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
