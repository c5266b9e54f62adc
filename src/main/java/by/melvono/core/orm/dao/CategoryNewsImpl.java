/*
 * Queries and deletes the rows that link news items to categories. Pages can be read by offset,
 * ordered by date or by position, or by a time cursor that moves older or newer from a given
 * pubDate. Rows can be removed for a whole category or for one news id.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.cache.dao.NewsBaseDaoImpl;
import by.melvono.core.data.categoriesnews.CategoryNews;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class CategoryNewsImpl extends NewsBaseDaoImpl<CategoryNews, String> {

    public CategoryNewsImpl(ConnectionSource connectionSource) {
        super(connectionSource, CategoryNews.class);
    }


    /**
     * A count of 0 means no limit, and the offset is then ignored as well. isDate true puts the
     * newest pubDate first; false sorts by ascending position.
     */
    public List<CategoryNews> getListIDsNewsItem(int category, long offset, final long count, boolean isDate) throws SQLException {
        QueryBuilder<CategoryNews, String> results = queryBuilder();
        if (count != 0) {
            results.limit(count);
            results.offset(offset);
        }
        if (isDate)
            results.orderBy("pubDate", false);
        else
            results.orderBy("position", true);
        results.where().eq("category", category);
        return query(results.prepare());
    }


    /**
     * Reads category 50 through the time-based query, with time used as the pubDate cursor.
     */
    public List<CategoryNews> getBatchListByPosition(long time, long count) throws SQLException {
        return getBatchListByTime(50, time, count);
    }

    /**
     * Example: count 20 returns up to 20 rows with pubDate before time, newest first. Count -20
     * queries up to 20 rows after time, oldest first, and then reverses them, so that result is
     * newest first too. Count 0 means no limit, older than time.
     */
    public List<CategoryNews> getBatchListByTime(final int category, final long time, final long count) throws SQLException {

        // a negative count loads newer items (ascending order, reversed afterwards)
        boolean isDesc = false;
        QueryBuilder<CategoryNews, String> results = queryBuilder();
        if (count < 0) {
            isDesc = true;
        }
        if (count != 0)
            results.limit(Math.abs(count));
        results.orderBy("pubDate", isDesc);
        Where<CategoryNews, String> r = results.where();
        r.eq("category", category);
        r.and();
        if (isDesc) {
            r.gt("pubDate", time);
        } else
            r.lt("pubDate", time);
        List<CategoryNews> listPrepare = query(results.prepare());
        if (isDesc) {
            Collections.reverse(listPrepare);
        }
        return listPrepare;
    }

    /**
     * Returns the number of link rows deleted for that category.
     */
    public int removeForCategory(final int categoryId) throws SQLException {
        DeleteBuilder<CategoryNews, String> db = deleteBuilder();
        db.where().eq("category", categoryId);
        return delete(db.prepare());
    }

    /**
     * Matches the idNew column and returns the number of rows deleted.
     */
    public int deleteByIdNews(final int idNews) throws SQLException {
        DeleteBuilder<CategoryNews, String> db = deleteBuilder();
        db.where().eq("idNew", idNews);
        return delete(db.prepare());

    }


}
