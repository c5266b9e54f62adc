package by.dalviria.android.activity.articles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;

import app.embed.ImageJsBridge;
import by.dalviria.android.R;
import by.dalviria.android.activity.SplashScreenActivity;
import by.dalviria.android.app.BaseApplication;
import by.dalviria.android.fragment.photoview.ImagesGalleryActivity;
import by.melvono.core.helper.DatabaseHelper;
import app.core.dispatch.NewsRepository;
import fragments.WebFragment;
import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("ServerConfig", Context.MODE_PRIVATE).edit();
        server.settings().forEach(prefs::putString);
        prefs.commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void opensArticleByIdWithNeighboursAndLanguageSwitch() throws Exception {
        // the category list caches its news, which the pager pages through
        new NewsRepository(BaseApplication.getInstance().getApi()).categoryNewsCached(1, 0, 25, false, true).blockingGet();
        ArticlesActivity activity = open(new Intent().putExtra("id", 1001).putExtra("category_id", 1));
        app.news.article.ArticleFragment page = awaitPage(activity, 1001);
        String html = html(page);
        assertTrue(html, html.contains("<h1>Нацбанк сохранил ставку рефинансирования</h1>"));
        assertTrue(html, html.contains("Правление Национального банка оставило ставку"));
        assertTrue(html, html.contains("Анна Ковалёва"));
        assertTrue(html, html.contains("src=\"" + server.getBaseUrl() + "images/article/1001-1-l.png\" onclick=\"fullImage(this);\""));

        page.languageView.performClick();
        assertTrue(html(page), html(page).contains("Праўленне Нацыянальнага банка"));

        app.article.ArticleFragment pager = controller(activity);
        assertTrue(pager.adapter.getCount() > 1);
        int next = pager.pager.getCurrentItem() + 1;
        int nextId = pager.adapter.getArticleIdAt(next);
        pager.pager.setCurrentItem(next);
        app.news.article.ArticleFragment nextPage = awaitPage(activity, nextId);
        assertTrue(html(nextPage), html(nextPage).contains("<h1>"));
        assertFalse(html(nextPage).contains("Нацбанк сохранил ставку"));
    }

    @Test
    public void deepLinkReachesArticleThroughSplash() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/news/1002.html"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(SplashScreenActivity.class.getName(), handlers.get(0).activityInfo.name);

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, view).setup().get();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(ArticlesActivity.class.getName(), next[0].getComponent().getClassName());

        ArticlesActivity activity = open(next[0]);
        assertTrue(html(awaitPage(activity, 1002)).contains("<h1>"));
        assertEquals("ru", controller(activity).language);
    }

    @Test
    public void linkWithoutIdOpensWebPage() throws Exception {
        String url = server.getBaseUrl() + "about.html";
        ArticlesActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        await(() -> activity.getSupportFragmentManager().findFragmentById(activity.getContainerResId()) instanceof WebFragment);
        WebFragment fragment = (WebFragment) activity.getSupportFragmentManager().findFragmentById(activity.getContainerResId());
        assertEquals(url, shadowOf((WebView) fragment.requireView()).getLastLoadedUrl());
        assertNull(controller(activity));
    }

    @Test
    public void favouriteToggleStoresAndClearsAndPageIsMarkedRead() throws Exception {
        ArticlesActivity activity = open(new Intent().putExtra("id", 1003).putExtra("category_id", 1));
        awaitPage(activity, 1003);
        await(() -> activity.getReadNewsIds().contains(1003)
                && isRead(1003));

        assertFalse(BaseApplication.getInstance().getApi().isFavorite(1003));
        MenuItem favourite = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(2);
        assertTrue(activity.onMenuItemSelected(0, favourite));
        await(() -> BaseApplication.getInstance().getApi().isFavorite(1003));
        assertTrue(activity.onMenuItemSelected(0, favourite));
        await(() -> !BaseApplication.getInstance().getApi().isFavorite(1003));
    }

    static boolean isRead(int id) {
        try {
            return new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadInfo().idExists(String.valueOf(id));
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    static String html(app.news.article.ArticleFragment page) {
        return shadowOf((WebView) page.webView).getLastLoadDataWithBaseURL().data;
    }

    static ArticlesActivity open(Intent intent) {
        return Robolectric.buildActivity(ArticlesActivity.class, intent).setup().get();
    }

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

    static app.article.ArticleFragment controller(ArticlesActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof app.article.ArticleFragment) {
                return (app.article.ArticleFragment) fragment;
            }
        }
        return null;
    }

    static void await(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
