/*
 * Maps the ORMLite "cities" table: a city id, a weather id, Russian and Belarusian names and a
 * foreign Region. Equality and hashing use only the city id.
 */
package by.melvono.core.data.city;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.text.Strings;

import java.io.Serializable;

@DatabaseTable(tableName = "cities")
public class City implements Serializable {

    @DatabaseField(columnName = "id", id = true)
    private int mId;

    @DatabaseField(columnName = "w_id")
    private int mWeatherId;

    @DatabaseField(columnName = "name")
    private String mName;

    @DatabaseField(columnName = "nameBel")
    private String mNameBel;

    /**
     * Stored in the database as a foreign key. Marked transient, so Java serialization leaves it
     * out and a deserialized City has a null region.
     */
    @DatabaseField(columnName = "region", foreign = true)
    private transient Region mRegion;

    public City() {
    }

    public City(int id, int weatherId, String name, String nameBel) {
        mId = id;
        mWeatherId = weatherId;
        mName = name;
        mNameBel = nameBel;
    }

    private City(int id, int weatherId, String name, String nameBel, Region region) {
        mId = id;
        mWeatherId = weatherId;
        mName = name;
        mNameBel = nameBel;
        mRegion = region;
    }

    /**
     * Two cities are equal when their ids match, whatever their names or regions. A non-City
     * argument, including null, goes to Object.equals and so is never equal to this.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof City) {
            City otherCity = (City) other;
            return mId == otherCity.mId;
        } else {
            return super.equals(other);
        }
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
    
    /**
     * Any language other than "ru" gets mNameBel, even when it is empty. Category, by contrast,
     * falls back to the Russian name in that case.
     */
    public String getName(String lang) {
        if (Strings.areEqual(lang, "ru")) {
            return mName;
        }

        return mNameBel;
    }

    public int getWeatherId() {
        return mWeatherId;
    }

    /**
     * Hashes the id only, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(mId).hashCode();
    }

    /**
     * Returns a new City carrying the region and leaves this instance unchanged.
     */
    public City withRegion(Region region) {
        return new City(mId, mWeatherId, mName, mNameBel, region);
    }

    /**
     * Joins the id and name with no separator, so id 15 and name "X" give "15X".
     */
    public String toString(){
        return mId+mName;
    }
}
