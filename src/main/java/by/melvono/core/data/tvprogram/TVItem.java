/*
 * ORMLite entity for one TV programme entry on a channel. The constructor computes the primary key
 * from the date and the channel, and the setters can change the day and the channel later.
 */
package by.melvono.core.data.tvprogram;

import by.melvono.core.orm.dao.TVItemImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tvitem", daoClass = TVItemImpl.class)
public class TVItem {

    public final static String DAY = "day";
    public final static String DATE = "date";
    public final static String NAME = "name";
    public final static String ID_CHANNEL = "idChannel";
    @DatabaseField(columnName = "id", id = true)
    private long mId;
    @DatabaseField(columnName = NAME)
    private String mName;
    @DatabaseField(columnName = DATE)
    private long mDate;
    /**
     * The field is public, so code can also set the day directly, not only through setDay.
     */
    @DatabaseField(columnName = DAY)
    public long mDay;
    @DatabaseField(columnName = ID_CHANNEL)
    int mIdChannel;

    public TVItem() {
    }

    public long getDate() {
        return mDate;
    }

    public String getName() {
        return mName;
    }


    /**
     * Changes only the stored day; the id stays the value the constructor computed.
     */
    public void setDay(long day) {
        mDay = day;
    }


    public void setIdChannel(int idChannel) {
        mIdChannel = idChannel;
    }

    /**
     * Example: date 1700000000 and channel 5 give 1700000000 / 10 + 5 = 170000005. The id is not
     * recomputed when setIdChannel changes the channel afterwards.
     */
    public TVItem(String name, long date, long day, int idChannel) {
        // id is derived from the date and the channel
        mId = date / 10 + idChannel;
        mName = name;
        mDate = date;
        mDay = day;
        mIdChannel=idChannel;
    }
}
