/*
 * Robolectric tests of TutByAPI end to end against a local NewsServer. The API is taken from the
 * application after the app is pointed at the server. The tests read categories, news, articles
 * and comments through blocking Rx calls, post a comment after logging in, and check that server
 * errors reach the caller. They also check that news, read marks, favourites and category
 * visibility survive in the local cache. The archive test starts a second server over an edited
 * copy of the stub data, in which every news item is at most two hours old.
 */
package by.melvono.core.service;

import android.content.SharedPreferences;
import android.os.Looper;

import by.dalviria.android.app.BaseApplication;
import by.melvono.core.data.article.Article;
import by.melvono.core.data.auth.AuthorizationResult;
import by.melvono.core.data.categories.Category;
import by.melvono.core.data.city.City;
import by.melvono.core.data.comments.Comment;
import by.melvono.core.data.comments.CommentItem;
import by.melvono.core.data.comments.CommentResult;
import by.melvono.core.data.favorites.Favorite;
import by.melvono.core.data.news.LastNews;
import by.melvono.core.data.news.NewsItem;
import by.melvono.core.data.readInfo.ReadInfo;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import newsserver.AppServer;
import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutByAPITest {

    /**
     * A fixed city passed to every location-dependent call.
     */
    private static final City MINSK = new City(15800, 26850, "Минск", "Мінск");

    /**
     * Holds the edited server data for the archive test. JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final NewsServer server = new NewsServer();
    private TutByAPI api;

    @Before
    public void startServer() throws Exception {
        server.start();
        AppServer.pointAppAt(server);
        // The API is fetched after pointAppAt, in the order the tests rely on for it to reach this
        // server.
        api = BaseApplication.getInstance().getApi();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void readsCategoriesNewsAndArticle() {
        // The empty callback ignores whatever getCategories reports through it, and blockingGet
        // waits for the list.
        List<Category> categories = api.getCategories(true, false, () -> { }).blockingGet();
        List<Integer> ids = new ArrayList<>();
        for (Category category : categories) {
            ids.add(category.getId());
        }
        // containsAll accepts other categories too. It only requires these four ids, two of them
        // negative, to be present.
        assertTrue(ids.containsAll(java.util.Arrays.asList(50, -3, -4, 99011)));

        // Up to 10 latest news from offset 0 are requested, so between 1 and 10 are expected.
        List<LastNews> latest = api.getLastNews(MINSK, 0, 10, true, Collections.emptyList(), false).blockingGet();
        assertFalse(latest.isEmpty());
        assertTrue(latest.size() <= 10);

        // Every item requested for category 1 must report category id 1.
        List<NewsItem> news = api.getCategoryNews(MINSK, Collections.emptyList(), 1, 0, 10, false).blockingGet();
        assertFalse(news.isEmpty());
        for (NewsItem item : news) {
            assertEquals(1, item.getCategoryId());
        }

        Article article = api.getArticle(1001).blockingGet();
        assertEquals("Нацбанк сохранил ставку рефинансирования", article.getTitle());
    }

    /** Latest news that end within a day end the archive load with an error, and the load stops. */
    @Test
    public void archiveOfNewsThatEndWithinADayEnds() throws Exception {
        // Each news item's hoursAgo is capped at 2. For example, 30 becomes 2, while 0.5 stays
        // 0.5.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/newsserver/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement item : data.getAsJsonArray("news")) {
            item.getAsJsonObject().addProperty("hoursAgo", Math.min(2, item.getAsJsonObject().get("hoursAgo").getAsDouble()));
        }
        // The edited data and an unchanged users.json go into a temporary folder that backs a
        // second server.
        File dir = folder.newFolder();
        Files.write(new File(dir, "data.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        Files.copy(Paths.get("stubs/newsserver/users.json"), new File(dir, "users.json").toPath());
        NewsServer recent = new NewsServer(dir);
        recent.start();
        // From here the app talks to the second server. The first one keeps running until @After
        // stops it.
        AppServer.pointAppAt(recent);
        try {
            // subscribeOn(io) runs the load off the test thread, so this thread is free to pump
            // the main looper.
            TestObserver<Long> load = api.loadNewsArchive(MINSK, true, progress -> { })
                    .subscribeOn(Schedulers.io()).test();
            // The images' loader delivers on the main looper, after a delay.
            for (long end = System.currentTimeMillis() + 20000; !load.isTerminated() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // Disposing ends the load if it is still running. assertError then requires that it
            // ended with NoSuchElementException, and it fails if the 20-second wait ran out first.
            load.dispose();
            load.assertError(NoSuchElementException.class);
        } finally {
            // The second server is stopped even if an assert fails.
            recent.stop();
        }
    }

    @Test
    public void readsAndPostsComments() {
        List<CommentItem> comments = api.getComments(1001, 20, 0, 0).blockingGet();
        assertFalse(comments.isEmpty());

        // Credentials from the stub users file. The returned cookie authorises the post below.
        AuthorizationResult login = api.getTutByClientApi().authorize("reader", "reader-pass").blockingGet();
        CommentResult result = api.submitComment(new Comment(1001, "Проверка комментария"), login.getCookie(), "rus")
                .blockingGet();
        assertEquals("OK", result.getStatus());

        boolean found = false;
        // Up to 50 comments are fetched so the new one is included. found becomes true if any
        // comment has the posted text.
        for (CommentItem comment : api.getComments(1001, 50, 0, 0).blockingGet()) {
            found |= "Проверка комментария".equals(comment.getText());
        }
        assertTrue(found);
    }

    @Test
    public void serverErrorReachesCaller() {
        // An unknown article id and a wrong password must each make blockingGet throw. RxJava's
        // blockingGet rethrows errors as RuntimeException.
        assertThrows(RuntimeException.class, () -> api.getArticle(999999).blockingGet());
        assertThrows(RuntimeException.class,
                () -> api.getTutByClientApi().authorize("reader", "wrong").blockingGet());
    }

    @Test
    public void storesCategoryNewsReadMarksAndFavorites() throws Exception {
        List<NewsItem> news = api.getCategoryNews(MINSK, Collections.emptyList(), 1, 0, 10, false).blockingGet();
        // At least two items are needed so the read mark on the first one can be compared with the
        // second.
        assertTrue(news.size() > 1);
        api.saveCategoryNews(news, 1, System.currentTimeMillis());

        // The cache must hold as many items as were saved, ordered newest first by pubDate. The
        // list compare relies on NewsItem.equals.
        List<NewsItem> cached = api.getCachedNewsList(1, 0, 50, true, false).blockingGet();
        assertEquals(news.size(), cached.size());
        List<NewsItem> byDate = new ArrayList<>(cached);
        Collections.sort(byDate, Comparator.comparingLong(NewsItem::getPubDate).reversed());
        assertEquals(byDate, cached);

        NewsItem first = cached.get(0);
        // After the first item is marked read, it must stay first and read, and the second must
        // stay unread.
        api.markAsRead(new ReadInfo(first.getId()));
        cached = api.getCachedNewsList(1, 0, 50, true, false).blockingGet();
        assertEquals(first.getId(), cached.get(0).getId());
        assertTrue(cached.get(0).isRead());
        assertFalse(cached.get(1).isRead());

        // Adding a favourite and then deleting it by news id must turn isFavorite on and then off.
        api.addFavorites(new Favorite(first.getId())).blockingGet();
        assertTrue(api.isFavorite(first.getId()));
        assertEquals(1, api.getFavorites().blockingGet().size());
        api.deleteFavorites(Collections.singletonList(first.getId())).blockingGet();
        assertFalse(api.isFavorite(first.getId()));
    }

    @Test
    public void cachedCategoriesKeepVisibilityAfterUpdate() {
        Category hidden = null;
        // Finds category 99011 in the server's list, hides it and saves it to the cache.
        for (Category category : api.getCategories(true, false, () -> { }).blockingGet()) {
            if (category.getId() == 99011) {
                hidden = category;
            }
        }
        assertNotNull(hidden);
        hidden.setIsVisible(false);
        api.updateCategory(hidden);

        // Reloading from the server must not undo the hidden flag. Every other category stays
        // visible, and the hidden list is exactly 99011.
        api.getCategories(true, false, () -> { }).blockingGet();
        for (Category category : api.getCachedCategories()) {
            assertEquals(category.getId() != 99011, category.isVisible());
        }
        assertEquals(Collections.singletonList(99011), api.getHiddenCategories().blockingGet());
    }
}
