/*
 * DAO for ReadInfo rows. It adds a bulk lookup of many rows by their _id values in one query.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.cache.dao.NewsBaseDaoImpl;
import by.melvono.core.data.readInfo.ReadInfo;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ReadInfoImpl extends NewsBaseDaoImpl<ReadInfo, String> implements ReadInfoDao {
    public ReadInfoImpl(ConnectionSource connectionSource) {
        super(connectionSource, ReadInfo.class);
    }

    /**
     * Builds a single SQL IN condition on _id from Integer values, even though the DAO's key type
     * is String; ids with no row are simply absent from the result.
     */
    public List<ReadInfo> queryForIds(List<Integer> ids) throws SQLException {
        QueryBuilder<ReadInfo, String> builder = queryBuilder();
        builder.where().in("_id", ids);
        PreparedQuery<ReadInfo> query = builder.prepare();
        List<ReadInfo> readInfos = query(query);
        return readInfos;
    }
}
