/*
 * ORMLite DAO contract for ReadInfo rows with String keys, adding no methods.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.data.readInfo.ReadInfo;

import com.j256.ormlite.dao.Dao;

public interface ReadInfoDao extends Dao<ReadInfo, String> {
}
