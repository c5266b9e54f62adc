/*
 * ORMLite DAO contract for TopItem rows with Integer keys, adding no methods.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.data.top5.TopItem;

import com.j256.ormlite.dao.Dao;

public interface TopItemDao extends Dao<TopItem, Integer> {
}
