/*
 * Reads and writes LastNews rows through ORMLite, using hand-built SQL that left-joins the
 * readinfo table so each news row also says whether it has been read. Raw string rows are turned
 * into LastNews objects by one shared RawRowMapper. Reads come in two paging styles: a window
 * relative to a position, and page/offset with some ids excluded. Every write goes through
 * createOrUpdate, which first replaces the item's Audio rows through a separate AudioDao.
 * updateList runs that for a whole batch inside one transaction.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.cache.dao.AudioDao;
import by.melvono.core.cache.dao.AudioDaoImpl;
import by.melvono.core.cache.dao.NewsBaseDaoImpl;
import by.melvono.core.data.news.Audio;
import by.melvono.core.data.news.LastNews;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import app.text.CollectionUtils;
import app.text.Joiner;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LastNewsImpl extends NewsBaseDaoImpl<LastNews, Integer> implements LastNewsDao {
    /**
     * Built on this DAO's own connection source, so the audio rows written in createOrUpdate go to
     * the same database as the news rows.
     */
    private final AudioDao mAudioDao;
    private final RawRowMapper<LastNews> mMapper = (columnNames, resultColumns) ->
            toLastNews(columnNames, resultColumns);

    public LastNewsImpl(ConnectionSource connectionSource) {
        super(connectionSource, LastNews.class);
        mAudioDao = new AudioDaoImpl(getConnectionSource());
    }

    /**
     * Finds each value by column name rather than by position, so the column order of SELECT *
     * does not matter; a missing column gives indexOf -1 and get then throws. Flag columns are
     * true only for the string "1". The read flag is true whenever the first column named _id is
     * non-null, which means a matching readinfo row was joined. A null numeric column makes
     * parseInt or parseLong throw. The audio list is always empty here.
     */
    private static LastNews toLastNews(String[] columnNames, String[] projection) {
        List<String> n = Arrays.asList(columnNames);
        List<String> v = Arrays.asList(projection);

        return new LastNews(v.get(n.indexOf("title")),
                            v.get(n.indexOf("titleBel")),
                            v.get(n.indexOf("frontImageUrlSize1")),
                            v.get(n.indexOf("frontImageUrlSize2")),
                            Integer.parseInt(v.get(n.indexOf("id"))),
                            "1".equals(v.get(n.indexOf("isPhoto"))),
                            Long.parseLong(v.get(n.indexOf("pubDate"))),
                            "1".equals(v.get(n.indexOf("isVideo"))),
                            Integer.parseInt(v.get(n.indexOf("region"))),
                            "1".equals(v.get(n.indexOf("isInfographic"))),
                            Integer.parseInt(v.get(n.indexOf("categoryId"))),
                            null != v.get(n.indexOf("_id")),
                            Integer.parseInt(v.get(n.indexOf("position"))),
                            Integer.parseInt(v.get(n.indexOf("is_advert"))),
                            Integer.parseInt(v.get(n.indexOf("isGeo"))),
                            Integer.parseInt(v.get(n.indexOf("bigImage"))),
                            v.get(n.indexOf("label")),
                            Integer.parseInt(v.get(n.indexOf("views"))),
                            Collections.emptyList());
    }

    /**
     * For delta > 0 it takes rows with position above topPosition, in ascending order, limited to
     * delta rows. For delta < 0 it takes the nearest rows below topPosition in descending order,
     * then wraps them in an outer SELECT so they come back ascending. Example: topPosition 50 and
     * delta -10 give positions 40..49 in ascending order. For delta 0 it returns every row above
     * topPosition, in descending order, with no limit. When adverts is false, rows with is_advert
     * = 1 are left out.
     */
    private String query(int topPosition, int delta, boolean adverts) {
        return ((delta < 0) ? (" SELECT * FROM (") : "") +
               "SELECT *, " + "_id" + " AS " + "_id" +
               " FROM " + "lastnews" +
               " LEFT JOIN " + "readinfo" +
               " ON " + "id" + " = " + "_id" +
               " WHERE " + ((delta < 0) ? "position < " : "position > ") + topPosition +
               ((!adverts) ? (" AND " + "is_advert" + " = 0") : "") +
               " ORDER BY " + "position" + ((delta > 0) ? " ASC" : " DESC") +
               ((delta != 0) ? (" LIMIT " + Math.abs(delta)) : "") +
               ((delta < 0) ? ((") ORDER BY " + "position" + "  ASC")) : (""));
    }

    @Override
    public List<LastNews> getLastNews(int topPosition, int delta, boolean adverts)
            throws SQLException {
        GenericRawResults<LastNews> news = queryRaw(query(topPosition, delta, adverts), mMapper);

        // getResults reads every row into a list, and close then releases the underlying cursor;
        // the returned list stays usable after that.
        List<LastNews> lastNews = news.getResults();
        news.close();

        return lastNews;
    }

    @Override
    public void updateList(List<LastNews> list) {
        // A null or empty list returns at once, without opening a transaction.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        // All items, together with their audio rows, commit together; if any item fails, the whole
        // batch is rolled back.
        callInTransaction(() -> {
            for (LastNews item : list) {
                createOrUpdate(item);
            }

            return list;
        });
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(LastNews data) throws SQLException {
        // Deletes every Audio row whose article equals this item's id before saving the new files,
        // so files that no longer belong to the item do not remain.
        DeleteBuilder<Audio, Integer> b1 = mAudioDao.deleteBuilder();
        b1.where().eq("article", data.getId());
        b1.delete();
        for (Audio file : data.getAudioFiles()) {
            mAudioDao.createOrUpdate(file);
        }
        return super.createOrUpdate(data);
    }

    @Override
    public List<LastNews> getLastNews(int page, long extra, List<Integer> exclude, boolean adverts)
            throws SQLException {
        // Math.abs makes a negative page size behave the same as a positive one.
        GenericRawResults<LastNews> news = queryRaw(query(exclude, page, Math.abs(extra), adverts),
                                                    mMapper);

        List<LastNews> lastNews = news.getResults();
        news.close();

        return lastNews;
    }

    /**
     * Pages run in ascending position order, and pages start at 0. Example: page 2 with extra 20
     * gives LIMIT 20 OFFSET 40, which is rows 41 to 60 after the excluded ids are removed. When
     * extra is 0 there is no LIMIT and no OFFSET, so all remaining rows are returned whatever the
     * page.
     */
    private String query(List<Integer> exclude, int page, long extra, boolean adverts) {
        return "SELECT *, " + "_id" + " AS " + "_id" +
               " FROM " + "lastnews" +
               " LEFT JOIN " + "readinfo" +
               " ON " + "id" + " = " + "_id" +
               " WHERE " + "id" + " NOT IN (" + Joiner.join(exclude, String::valueOf) + ")" +
               ((!adverts) ? (" AND " + "is_advert" + " = 0") : "") +
               " ORDER BY " + "position" + " ASC" +
               ((extra != 0) ? (" LIMIT " + extra) : "") +
               ((extra != 0) ? (" OFFSET " + extra * page) : "");
    }
}
