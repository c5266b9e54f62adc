/*
 * Favorite DAO with integer keys that adds a batch save and a delete taking a list of ids.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.data.favorites.Favorite;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface FavoriteDao extends Dao<Favorite, Integer> {
    public void createOrUpdateAll(Favorite[] data);
    int deleteByNewsIds(final List<Integer> mSelectedIds) throws SQLException;
}
