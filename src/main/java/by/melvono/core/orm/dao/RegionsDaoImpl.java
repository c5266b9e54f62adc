/*
 * Stores regions together with their cities. Regions go through this DAO, and cities go through a
 * second City DAO built on the same connection source, so both can share one transaction. findCity
 * reads cities straight from that second DAO.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.cache.dao.NewsBaseDaoImpl;
import by.melvono.core.data.city.City;
import by.melvono.core.data.city.Region;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class RegionsDaoImpl extends NewsBaseDaoImpl<Region, Integer> implements RegionsDao {
    Dao<City, Integer> mCityDao;

    public RegionsDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Region.class);

        // DaoManager.createDao can throw SQLException, which is why this constructor declares it.
        mCityDao = DaoManager.createDao(connectionSource, City.class);
    }

    @Override
    public City findCity(int rid) throws SQLException {
        return mCityDao.queryForId(rid);
    }

    /**
     * Each region is saved before its cities, and every city is linked to its region through
     * withRegion before it is written. All of it runs in one transaction, so a failure discards
     * the whole list; true is returned only when the transaction completes.
     */
    public Boolean updateList(List<Region> regions) {
        return callInTransaction(() -> {
            for (Region entity : regions) {
                createOrUpdate(entity);

                for (City city : entity.getCities()) {
                    mCityDao.createOrUpdate(city.withRegion(entity));
                }
            }

            return true;
        });
    }
}
