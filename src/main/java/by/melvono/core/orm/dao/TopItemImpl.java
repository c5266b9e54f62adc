/*
 * Stores top items and reads them by publication time. Reads return either the newest items or a
 * batch next to a given pubDate. update fetches a fresh list through a CallableManager and inserts
 * only items that are not already stored.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.cache.CallableManager;
import by.melvono.core.cache.dao.NewsBaseDaoImpl;
import by.melvono.core.data.top5.TopItem;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class TopItemImpl extends NewsBaseDaoImpl<TopItem, Integer> implements TopItemDao {
    public TopItemImpl(ConnectionSource connectionSource) {
        super(connectionSource, TopItem.class);
    }

    /**
     * For delta < 0 it takes up to |delta| items newer than pubDate, sorted ascending so the
     * nearest ones are kept, then reverses them. For delta > 0 it takes items older than pubDate,
     * sorted descending. Both cases return the list newest first. Example: delta -5 gives the five
     * items just after pubDate, newest first. With delta 0 there is no limit, and all older items
     * are returned.
     */
    public List<TopItem> getBatchListByTime(long pubDate, long delta) throws SQLException {
        QueryBuilder<TopItem, Integer> builder = queryBuilder();
        boolean topDelta = delta < 0;
        if (delta != 0) {
            builder.limit(Math.abs(delta));
        }
        builder.orderBy("pubDate", topDelta);

        Where<TopItem, Integer> where = builder.where();
        if (topDelta) {
            where.gt("pubDate", pubDate);
        } else {
            where.lt("pubDate", pubDate);
        }

        List<TopItem> list = query(builder.prepare());
        if (topDelta) {
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * Returns the newest count items, or null if the query fails.
     */
    public List<TopItem> getTop5FromDB(int count) throws SQLException {
        List<TopItem> list = null;
        try {
            QueryBuilder<TopItem, Integer> builder = queryBuilder();
            builder.limit((long) count);
            builder.orderBy("pubDate", false);
            list = query(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The list is fetched before the transaction opens, and any failure is rethrown as a
     * RuntimeException. createIfNotExists leaves items that are already stored unchanged.
     */
    public void update(CallableManager<List<TopItem>> manager) {
        final List<TopItem> list;
        try {
            list = manager.call();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        callInTransaction(() -> {
            for (TopItem t : list) {
                createIfNotExists(t);
            }
            return list;
        });
    }
}
