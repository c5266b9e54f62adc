/*
 * Favorite DAO that runs batch saves and single deletes inside transactions and deletes a list of
 * ids with one IN query.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.cache.dao.NewsBaseDaoImpl;
import by.melvono.core.data.favorites.Favorite;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class FavoriteDaoImpl extends NewsBaseDaoImpl<Favorite, Integer> implements FavoriteDao {
    public FavoriteDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, Favorite.class);
    }

    @Override
    public void createOrUpdateAll(final Favorite[] data) {
        // Saves all favorites in one transaction; the array returned from the callable is
        // discarded.
        callInTransaction(() -> {
            for (Favorite favorite : data) {
                super.createOrUpdate(favorite);
            }
            return data;
        });
    }

    @Override
    public int deleteByNewsIds(final List<Integer> mSelectedIds) throws SQLException {
        DeleteBuilder<Favorite, Integer> deleteBuilder = deleteBuilder();
        // Matches the idFavorite column against the given ids and returns the number of rows
        // deleted.
        deleteBuilder.where().in("idFavorite", mSelectedIds);
        return deleteBuilder.delete();
    }

    @Override
    public int deleteById(final Integer id) {
        return  callInTransaction(() -> super.deleteById(id));
    }
}
