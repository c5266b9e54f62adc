/*
 * DAO contract for TVItem rows: load a channel's schedule from a given time, and store a day's
 * list.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.data.tvprogram.TVItem;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface TVItemDao extends Dao<TVItem, Integer> {
    List<TVItem> load(int idChannel, long start) throws SQLException;

    List<TVItem> update(List<TVItem> list, int idChannel, long date);
}
