/*
 * Robolectric tests of DatabaseHelper's DAOs against the app's SQLite file. Each test opens a new
 * helper and closes it afterwards. The news and ids helpers build NewsItem fixtures and read ids
 * back in list order. The tests cover ordering and paging of category news, read marks from
 * ReadInfo, favourite deletion, merging categories while keeping their visibility, metadata update
 * times, and reopening a file reshaped to schema version 2283.
 */
package by.melvono.core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import by.melvono.core.cache.dao.NewsItemDao;
import by.melvono.core.data.categories.Category;
import by.melvono.core.data.favorites.Favorite;
import by.melvono.core.data.news.NewsItem;
import by.melvono.core.data.readInfo.ReadInfo;
import by.melvono.core.orm.dao.CategoryImpl;
import by.melvono.core.orm.dao.FavoriteDao;
import by.melvono.core.orm.dao.MetaDataInfoImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * The upgrade test closes this helper and puts a new one here, and tearDown closes whichever
     * helper is current.
     */
    private DatabaseHelper helper;

    @Before
    public void setUp() {
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        helper.close();
    }

    /**
     * Only the id, publication date, position and audio list vary. The title becomes "title <id>",
     * and every other constructor argument is fixed.
     */
    private static NewsItem news(int id, long pubDate, int position, List<String> audioUrls) {
        return new NewsItem("title " + id, null, null, null, id, false, pubDate, false, 0, false, 7, false,
                position, 0, 0, 0, null, 0, audioUrls);
    }

    /**
     * Keeps list order, so asserts can compare orderings of ids.
     */
    private static List<Integer> ids(List<NewsItem> list) {
        List<Integer> ids = new ArrayList<>();
        for (NewsItem item : list) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void storedCategoryNewsComeBackInOrderAndShowReadMark() throws Exception {
        NewsItemDao dao = helper.getNewsItemDao();
        List<NewsItem> list = Arrays.asList(
                news(1, 1000L, 1, Collections.singletonList("https://example.org/1.mp3")),
                news(2, 3000L, 3, null),
                news(3, 2000L, 2, Collections.emptyList()));
        // Stores all three items under category 7 through a supplier of the list.
        dao.updateList(() -> list, 7);

        // With these arguments all three items come back newest first: 2, 3, 1 (pubDate 3000,
        // 2000, 1000). Position runs the same way (3, 2, 1), so this assert does not tell the two
        // orderings apart.
        assertEquals(Arrays.asList(2, 3, 1), ids(dao.getList(7, 0L, 10L, true, true)));
        // With 2L and the last flag false, only two items come back, lowest first: 1 then 3
        // (pubDate 1000, 2000).
        assertEquals(Arrays.asList(1, 3), ids(dao.getList(7, 0L, 2L, true, false)));
        // Only item 1 had an audio URL, and one audio row is expected for article 1.
        assertEquals(1, helper.getAudioDao().queryForEq("article", 1).size());
        assertTrue(dao.getList(8, 0L, 10L, true, true).isEmpty());

        // Marking item 3 as read should show up in the next read as isRead on the middle item,
        // with the order unchanged.
        helper.getReadInfo().createIfNotExists(new ReadInfo(3));

        List<NewsItem> read = dao.getList(7, 0L, 10L, true, true);
        assertEquals(Arrays.asList(2, 3, 1), ids(read));
        assertFalse(read.get(0).isRead());
        assertTrue(read.get(1).isRead());
        assertFalse(read.get(2).isRead());
    }

    @Test
    public void newsWithoutAudioListIsStored() throws Exception {
        NewsItemDao dao = helper.getNewsItemDao();
        // A NewsItem built with the no-argument constructor has no audio list set, and storing it
        // must still work.
        NewsItem loaded = new NewsItem();
        loaded.setId(5);
        loaded.setPubDate(500L);

        dao.createOrUpdate(news(4, 400L, 0, null), 7);
        dao.createOrUpdate(loaded, 7);

        // Item 5 (pubDate 500) comes before item 4 (pubDate 400).
        assertEquals(Arrays.asList(5, 4), ids(dao.getList(7, 0L, 10L, true, true)));
    }

    @Test
    public void favouriteIsAddedAndDeleted() throws Exception {
        FavoriteDao dao = helper.getFavoriteDao();
        dao.createOrUpdateAll(new Favorite[]{new Favorite(11), new Favorite(12)});

        // deleteByNewsIds returns the number of rows removed: one, for news id 11.
        assertEquals(1, dao.deleteByNewsIds(Collections.singletonList(11)));

        // Ordered by id descending. Only one row is left after the delete.
        List<Favorite> left = dao.queryBuilder().orderBy("id", false).query();
        assertEquals(1, left.size());
        assertEquals(12, left.get(0).getFavoritesId());
    }

    @Test
    public void cachedCategoriesKeepVisibilityAfterUpdate() throws Exception {
        CategoryImpl dao = helper.getCategoriesDao();
        // The first load holds categories 1, 2, 50 and 4.
        dao.update(() -> Arrays.asList(new Category(1, "a", "a"), new Category(2, "b", "b"),
                new Category(50, "main", "main"), new Category(4, "d", "d")));
        // Every stored category is hidden before the second update.
        for (Category category : dao.queryForAll()) {
            category.setIsVisible(false);
            dao.update(category);
        }

        // The second list drops 4, adds 3 and puts 2 before 1.
        List<Category> updated = dao.update(() -> Arrays.asList(new Category(2, "b", "b"),
                new Category(1, "a", "a"), new Category(50, "main", "main"), new Category(3, "c", "c")));

        // Expected results: 4 categories returned and 4 stored, because 4 is deleted and 3 added.
        // Categories 1 and 2 stay hidden. Category 50 ("main") is visible again. New category 3 is
        // visible. Category 2 takes position 0 from its place in the new list.
        assertEquals(4, updated.size());
        assertEquals(4, dao.queryForAll().size());
        assertFalse(dao.queryForId(1).isVisible());
        assertFalse(dao.queryForId(2).isVisible());
        assertTrue(dao.queryForId(50).isVisible());
        assertTrue(dao.queryForId(3).isVisible());
        assertEquals(0, dao.queryForId(2).getPositionDB());
        assertEquals(null, dao.queryForId(4));
    }

    @Test
    public void updateTimeStoresTheNewTime() throws Exception {
        MetaDataInfoImpl dao = helper.getMetaDataInfoDao();
        long now = System.currentTimeMillis();

        // A time one hour old makes category 7 due for an automatic update, while the current time
        // does not. Category 8 has no stored time and is due.
        dao.updateTime(7, now - 60 * 60000L);
        assertTrue(dao.isAutoUpdate(7));

        dao.updateTime(7, now);
        assertFalse(dao.isAutoUpdate(7));
        assertTrue(dao.isAutoUpdate(8));
    }

    @Test
    public void upgradeFromRevision32KeepsStoredNews() throws Exception {
        // Stores news 21 and favourite 31, then closes the helper so the raw file can be opened
        // and reshaped.
        helper.getNewsItemDao().createOrUpdate(news(21, 2100L, 0, null), 7);
        helper.getFavoriteDao().createOrUpdateAll(new Favorite[]{new Favorite(31)});
        helper.close();
        String path = RuntimeEnvironment.getApplication().getDatabasePath("newsapp.db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // Reshapes the schema: adds the summary columns, drops isGeo from the news, latest-news
        // and top tables, drops canonicalUrl from article, and sets version 2283.
        for (String table : Arrays.asList("newsitem", "lastnews")) {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN summary VARCHAR;");
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN summaryBel VARCHAR;");
            db.execSQL("ALTER TABLE " + table + " DROP COLUMN isGeo;");
        }
        db.execSQL("ALTER TABLE topitem DROP COLUMN isGeo;");
        db.execSQL("ALTER TABLE article DROP COLUMN canonicalUrl;");
        db.setVersion(2283);
        db.close();

        // Reopening the helper must bring the file to version 2285 while keeping news 21 and
        // favourite 31, and it must still accept new rows.
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        NewsItemDao dao = helper.getNewsItemDao();
        dao.createOrUpdate(news(22, 2200L, 0, null), 7);

        assertEquals(Arrays.asList(22, 21), ids(dao.getList(7, 0L, 10L, true, true)));
        assertEquals(2285, helper.getWritableDatabase().getVersion());
        helper.getFavoriteDao().createOrUpdateAll(new Favorite[]{new Favorite(32)});
        // Two favourites are expected: 31, written before the reshape, and 32, written after it.
        assertEquals(2, helper.getFavoriteDao().queryBuilder().orderBy("id", false).query().size());
    }
}
