/*
 * ORMLite DAO contract for MetaDataInfo rows with Integer keys, adding no methods.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.data.inner.MetaDataInfo;

import com.j256.ormlite.dao.Dao;

public interface MetaDataInfoDao extends Dao<MetaDataInfo, Integer> {
}
