/*
 * Latest-news DAO with integer keys that declares paged reads, either by offset or by category,
 * time and id list, plus an update for a whole list.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.data.news.LastNews;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface LastNewsDao extends Dao<LastNews, Integer> {
    List<LastNews> getLastNews(final int positionOffset, final int count, boolean isDate) throws SQLException;

    List<LastNews> getLastNews(final int idCategory, long time, final List<Integer> ids, boolean isDesc) throws SQLException;

    void updateList(final List<LastNews> listNew);
}
