/*
 * Keeps one timestamp per id in MetaDataInfo rows and uses it to decide when content needs
 * refreshing. getLastTimeUpdated reads the stored time and isAutoUpdate compares it with the
 * current clock. updateTime writes a time inside a transaction, and removeForCategory deletes all
 * rows of one category.
 */
package by.melvono.core.orm.dao;

import android.util.Log;

import by.melvono.core.cache.dao.NewsBaseDaoImpl;
import by.melvono.core.data.inner.MetaDataInfo;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import app.text.Log2;

import java.sql.SQLException;
import java.util.Calendar;

import common.AppContextProvider;

import app.logging.ErrorReporter;

public class MetaDataInfoImpl extends NewsBaseDaoImpl<MetaDataInfo, Integer> implements
        MetaDataInfoDao {
    private static final String TAG = "MetaDataInfoImpl";

    public MetaDataInfoImpl(ConnectionSource connectionSource) {
        super(connectionSource, MetaDataInfo.class);
    }

    /**
     * Returns -1 when there is no row or the query fails; a failure is also passed to
     * ErrorReporter. With -1, isAutoUpdate always reports that an update is due.
     */
    private long getLastTimeUpdated(int id) {
        try {
            MetaDataInfo oldInfo = queryForId(id);
            if (oldInfo != null) {
                return oldInfo.getTime();
            }
        } catch (SQLException e) {
            ErrorReporter reporter = Log2.getHelper(ErrorReporter.class);

            reporter.logError(e);
        }
        return -1;
    }

    public boolean isAutoUpdate(int id) {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        long old = getLastTimeUpdated(id);
        // The threshold is 15 * 60000 ms, which is 15 minutes. A row updated 16 minutes ago gives
        // true, and one updated 10 minutes ago gives false.
        return ((currentTimeMillis - old) > (15 * 60000));
    }

    public int removeForCategory(int categoryId) throws SQLException {
        DeleteBuilder<MetaDataInfo, Integer> builder = deleteBuilder();
        builder.where().eq("categoryId", categoryId);
        PreparedDelete<MetaDataInfo> prepare = builder.prepare();
        int delete = delete(prepare);
        return delete;
    }

    public void updateTime(int id, long updateTime) throws SQLException {
        MetaDataInfo oldInfo = queryForId(id);
        // The fallback MetaDataInfo holding updateTime is built before the call, whether or not it
        // ends up being used.
        MetaDataInfo metaData = AppContextProvider.of(oldInfo).orElse(new MetaDataInfo(id, updateTime));
        metaData.setTime(updateTime);
        callInTransaction(() -> {
            Dao.CreateOrUpdateStatus createOrUpdateStatus = createOrUpdate(metaData);
            Log.w(TAG, "updateTime  status> c:" +
                       createOrUpdateStatus.isCreated() + " u:" + createOrUpdateStatus.isUpdated());
            return null;
        });
    }
}
