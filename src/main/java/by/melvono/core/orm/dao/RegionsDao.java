/*
 * DAO contract for Region rows with Integer keys, plus lookup of a single City by its id.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.data.city.City;
import by.melvono.core.data.city.Region;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public interface RegionsDao extends Dao<Region, Integer> {
    City findCity(int rid) throws SQLException;
}
