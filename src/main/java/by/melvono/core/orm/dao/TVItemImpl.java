/*
 * Caches TV programme items by channel and day. update stamps each item with its channel and the
 * local midnight of the given date. load reads one day's items from a given moment onward, putting
 * first the item that was already running at that moment.
 */
package by.melvono.core.orm.dao;

import android.util.Log;

import by.melvono.core.cache.dao.NewsBaseDaoImpl;
import by.melvono.core.data.tvprogram.TVItem;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class TVItemImpl extends NewsBaseDaoImpl<TVItem, Integer> implements TVItemDao {
    static final String TAG = "TVItemImpl";

    public TVItemImpl(ConnectionSource connectionSource) {
        super(connectionSource, TVItem.class);
    }

    /**
     * Cuts a timestamp back to local midnight in the default time zone. Example: 14:35:20.500 on
     * some date becomes 00:00:00.000 on the same date. This gives the same day value that update
     * stores, so the queries in load can match on it.
     */
    public static long getDay(long time) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Milliseconds are not checked, so 00:00:00.700 still counts as the start of the day.
     */
    public boolean isStartDate(long time) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeInMillis(time);
        return c.get(Calendar.HOUR_OF_DAY) == 0
               && c.get(Calendar.MINUTE) == 0
               && c.get(Calendar.SECOND) == 0;
    }

    @Override
    public List<TVItem> load(int idChannel, long date) throws SQLException {
        List<TVItem> list = null;

        QueryBuilder<TVItem, Integer> queryBuilder = queryBuilder();
        long day = getDay(date);
        TVItem start = null;
        // When the time is not midnight, this finds the latest item of that day that started
        // strictly before the time, meaning the programme still running, by sorting on date
        // descending and taking the first row.
        if (!isStartDate(date)) {
            queryBuilder.where()
                        .eq("idChannel", idChannel)
                        .and()
                        .eq("day", day)
                        .and()
                        .lt("date", date);
            // order by date desc
            queryBuilder.orderBy("date", false);

            start = queryForFirst(queryBuilder.prepare());
        }

        // A fresh builder is needed because the earlier one still holds the less-than condition
        // and the descending order.
        queryBuilder = queryBuilder();
        queryBuilder.where()
                    .eq("idChannel", idChannel)
                    .and()
                    .eq("day", day)
                    .and()
                    .ge("date", date);
        // No ORDER BY is set, so the list comes back in whatever order the database returns.
        list = query(queryBuilder.prepare());
        if (start != null) {
            list.add(0, start);
        }
        return list;
    }

    @Override
    public List<TVItem> update(List<TVItem> list, int idChannel, long date) {
        // A null list returns null without opening a transaction.
        if (list == null) {
            return null;
        }

        return callInTransaction(new Callable<List<TVItem>>() {
            @Override
            public List<TVItem> call() throws SQLException {
                // Every item is filed under the day of the date parameter, not under its own time,
                // so the whole list belongs to one day.
                long currentDay = getDay(date);
                for (TVItem item : list) {
                    item.setIdChannel(idChannel);
                    item.setDay(currentDay);
                    createOrUpdate(item);
                }
                Log.i(TAG, "update id:" + idChannel + " list.sz:" + list.size());
                return list;
            }
        });
    }
}
