/*
 * Maps one row of the ORMLite "channelitem" table, with a title, an image and two flags that are
 * stored as strings and read back as booleans.
 */
package by.melvono.core.data.channels;

import by.melvono.core.orm.dao.ChannelItemImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "channelitem", daoClass = ChannelItemImpl.class)
public class ChannelItem {

    public static final String ADULT = "adult";
    public static final String VIDEO_FEED = "videoFeed";
    @DatabaseField(columnName = "id", id = true)
    private int mId;
    
    @DatabaseField(columnName = "title")
    private String mTitle;
    
    @DatabaseField(columnName = "imageUrl")
    private String mImageUrl;
    
    /**
     * Stored as text, not as a boolean column, so isAdult has to parse it.
     */
    @DatabaseField(columnName = ADULT)
    private String mAdult;
    
    @DatabaseField(columnName = VIDEO_FEED)
    private String mVideoFeed;

    public ChannelItem(){
    }
    
    public ChannelItem(int id, String title, String imageUrl, String adult, String videoFeed){    
        mId = id;
        mTitle = title;
        mImageUrl = imageUrl;
        mAdult = adult;
        mVideoFeed = videoFeed;
    }
    
    public int getId() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. Null or any other
     * text, such as "1", gives false.
     */
    public boolean isAdult(){
        return Boolean.parseBoolean(mAdult);
    }
    
    /**
     * Follows the same parsing rule as isAdult.
     */
    public boolean isVideoFeed(){
        return  Boolean.parseBoolean(mVideoFeed);
    }
}
