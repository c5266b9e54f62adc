/*
 * ORMLite entity for the topitem table, with one row per top news item keyed by its id. ORMLite
 * builds rows through the no-argument constructor, and callers read them through the getters. The
 * geo flag is stored as an int and read back as a boolean, and toString prints every declared
 * field through reflection.
 */
package by.melvono.core.data.top5;

import by.melvono.core.jsonrpc.ExternalObject;
import by.melvono.core.orm.dao.TopItemImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "topitem", daoClass = TopItemImpl.class)
public class TopItem {
    /**
     * Public, so code outside this class can name the front image column in queries.
     */
    public final static String FRONT_IMAGE_URL = "frontImageUrl";

    @DatabaseField(columnName = "id", id = true)
    private int mId;
    @DatabaseField(columnName = "categoryId")
    private int mCategoryId;
    @DatabaseField(columnName = "title")
    private String mTitle;
    @DatabaseField(columnName = "titleBel")
    private String mTitleBel;
    @DatabaseField(columnName = FRONT_IMAGE_URL)
    private String mFrontImageUrl;
    @DatabaseField(columnName = "pubDate")
    private long mPubDate;
    @DatabaseField(columnName = "label")
    private String mLabel;
    /**
     * Stored as an int; isGeo treats only the value 1 as true.
     */
    @DatabaseField(columnName = "isGeo")
    private int mIsGeo;

    /**
     * ORMLite creates the object through this constructor and then fills its fields from the row.
     */
    public TopItem() {
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public String getFrontImageUrl() {
        return mFrontImageUrl;
    }

    public int getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public long getPubDate() {
        return mPubDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleBel() {
        return mTitleBel;
    }

    /**
     * Only a stored 1 counts as geo; 0, 2 or -1 all give false.
     */
    public boolean isGeo() {
        return mIsGeo == 1;
    }

    @Override
    public String toString() {
        return ExternalObject.ToString(this);
    }

    /**
     * Takes the geo flag as a raw int, so a caller must pass 1 for an item that isGeo should
     * report as geo.
     */
    public TopItem(int id, int categoryId, String title, String titleBel, String frontImageUrl, long pubDate, String label, int isGeo) {
        mId = id;
        mCategoryId = categoryId;
        mTitle = title;
        mTitleBel = titleBel;
        mFrontImageUrl = frontImageUrl;
        mPubDate = pubDate;
        mLabel = label;
        mIsGeo = isGeo;

    }
}
