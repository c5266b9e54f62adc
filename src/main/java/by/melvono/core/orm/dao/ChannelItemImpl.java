/*
 * Saves a list of channels in one transaction, creating or updating each one by its id and logging
 * it, and then returns the same list.
 */
package by.melvono.core.orm.dao;

import android.util.Log;

import by.melvono.core.cache.dao.NewsBaseDaoImpl;
import by.melvono.core.data.channels.ChannelItem;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ChannelItemImpl extends NewsBaseDaoImpl<ChannelItem, Integer> implements ChannelItemDao {
    static final String TAG = "ChannelItemImpl";
    public ChannelItemImpl(ConnectionSource connectionSource){
        super(connectionSource, ChannelItem.class);
    }

    @Override
    public List<ChannelItem> update(final List<ChannelItem> listChannelItem) {
        return callInTransaction(new Callable<List<ChannelItem>>() {
            @Override
            public List<ChannelItem> call() throws SQLException {
                Log.i(TAG,"listChannelItem size:"+listChannelItem.size());
                for (ChannelItem itemChannel : listChannelItem) {
                    ChannelItemImpl.this.createOrUpdate(itemChannel);
                    Log.i(TAG,"getChannels add to DB:"+itemChannel.getId()+" :"+itemChannel.getTitle());
                }
                return listChannelItem;
            }
        });
    }
}
