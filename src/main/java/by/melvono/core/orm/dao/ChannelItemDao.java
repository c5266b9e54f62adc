/*
 * Channel DAO with integer keys that adds update, which takes a list of channels and returns one.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.data.channels.ChannelItem;

import com.j256.ormlite.dao.Dao;

import java.util.List;

public interface ChannelItemDao extends Dao<ChannelItem, Integer> {
    public List<ChannelItem> update(List<ChannelItem> listChannelItem);
}
