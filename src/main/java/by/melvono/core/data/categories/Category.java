/*
 * Maps one row of the ORMLite "category" table, with Russian and Belarusian names and
 * descriptions, a visibility flag, a sort position and a notification flag. Language-aware getters
 * choose between the two texts, and instances sort by position.
 */
package by.melvono.core.data.categories;

import android.text.TextUtils;

import by.melvono.core.orm.dao.CategoryImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.text.Strings;

@DatabaseTable(tableName = "category", daoClass = CategoryImpl.class)
public class Category implements Comparable<Category> {

    @DatabaseField(columnName = "id", id = true)
    private int mId;

    @DatabaseField(columnName = "name")
    private String mName;

    @DatabaseField(columnName = "nameBel")
    private String mNameBel;
    
    @DatabaseField(columnName = "description")
    private String mDescription;

    @DatabaseField(columnName = "descriptionBel")
    private String mDescriptionBel;

    @DatabaseField(columnName = "imageUrl")
    private String mImageUrl;

    @DatabaseField(columnName = "isShowDB")
    private boolean mIsVisible;
    
    @DatabaseField(columnName = "positionDB")
    private int mPosition;
    
    /**
     * Kept as an int column: 1 means notifications are shown and any other value means hidden. The
     * no-arg ORM constructor leaves it 0, while the public constructors set it to 1.
     */
    @DatabaseField(columnName = "visible_notifications")
    private int mIsVisibleNotifications;

    public Category() {
    }

    public Category(int id, String name, String nameBel) {
        mId = id;
        mName = name;
        mNameBel = nameBel;
        mIsVisibleNotifications = 1;
    }

    public Category(int id, String name, String nameBel, String description, String descriptionBel, String imageUrl){
        mId = id;
        mName = name;
        mNameBel = nameBel;
        mDescription = description;
        mDescriptionBel = descriptionBel;
        mImageUrl = imageUrl;
        mIsVisibleNotifications = 1;
    }

    /**
     * Gives the Russian text for "ru" and otherwise the Belarusian one. If the Belarusian text is
     * null or empty it also falls back to the Russian one, so "be" with an empty mDescriptionBel
     * still returns mDescription.
     */
    public String getDescription(String lang) {
        if (Strings.areEqual(lang, "ru") || TextUtils.isEmpty(mDescriptionBel)) {
            return mDescription;
        }

        return mDescriptionBel;
    }

    public int getId() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Uses the same rule as getDescription: Russian for "ru" or when mNameBel is empty, otherwise
     * Belarusian.
     */
    public String getName(String lang) {
        if (Strings.areEqual(lang, "ru") || TextUtils.isEmpty(mNameBel)) {
            return mName;
        }
        return mNameBel;
    }

    public int getPositionDB() {
        return mPosition;
    }

    public boolean isNotificationsVisible(){
        return mIsVisibleNotifications == 1;
    }

    public boolean isVisible() {
        return mIsVisible;
    }
    
    public void setIsNotificationsVisible(boolean isVisible){
        mIsVisibleNotifications = isVisible ? 1 : 0;
    }

    public void setIsVisible(boolean isShow) {
        mIsVisible = isShow;
    }
    
    public void setPositionDB(int position){
        mPosition = position;
    }

    /**
     * Sorts by ascending position. For example, positions 2 and 5 give 2 - 5 = -3, so the first
     * category comes first.
     */
    @Override
    public int compareTo(Category another) {
        return mPosition - another.mPosition;
    }
}
