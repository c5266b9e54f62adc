/*
 * Maps the ORMLite "categorynews" link table, which ties one news item to one category with a
 * publication time and a position.
 */
package by.melvono.core.data.categoriesnews;

import by.melvono.core.orm.dao.CategoryNewsImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "categorynews", daoClass = CategoryNewsImpl.class)
public class CategoryNews {

    public static final String CATEGORY = "category";
    public static final String NEWS_ID = "idNew";

    @DatabaseField(columnName = "id", id = true)
    private String mId;

    @DatabaseField(columnName = CATEGORY)
    private int mCategoryId;

    @DatabaseField(columnName = NEWS_ID)
    private int mNewsId;

    @DatabaseField(columnName = "pubDate")
    private long mPubDate;

    @DatabaseField(columnName = "position", defaultValue = "0")
    private int mPosition;
    
    @DatabaseField(columnName = "readOrder", defaultValue = "0")
    private int mOrder;

    public CategoryNews() {
        // used by orm
    }

    /**
     * The mediaId parameter is stored as the news id. The readOrder column stays at 0 because this
     * constructor does not set it.
     */
    public CategoryNews(int categoryId, int mediaId, long pubDate, int position) {
        mCategoryId = categoryId;
        mNewsId = mediaId;
        mPubDate = pubDate;
        // The key joins the news id and the category id, so news 42 in category 6 gets "42_6".
        // Saving the same pair again targets the same row.
        mId = mediaId + "_" + categoryId;
        mPosition = position;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public String getId() {
        return mId;
    }

    public int getNewsId() {
        return mNewsId;
    }

    public long getPubDate() {
        return mPubDate;
    }
}
