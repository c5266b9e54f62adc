/*
 * Maps the ORMLite "regions" table, with bilingual names and the cities that point to the region
 * through their foreign key.
 */
package by.melvono.core.data.city;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import app.text.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "regions")
public class Region {

    @DatabaseField(columnName = "id", id = true)
    private int mId;

    @DatabaseField(columnName = "name")
    private String mName;

    @DatabaseField(columnName = "nameBel")
    private String mNameBel;

    /**
     * Eager, so ORMLite loads the region's cities together with the region.
     */
    @ForeignCollectionField(eager = true)
    private Collection<City> mCities;

    public Region() {
    }

    public Region(int id, String name, String nameBel, Collection<City> cities) {
        mId = id;
        mName = name;
        mNameBel = nameBel;
        mCities = cities;
    }

    /**
     * Returns a new list each time, so changing the result does not touch mCities. A null
     * collection gives an empty list rather than null.
     */
    public List<City> getCities() {
        if (mCities != null) {
            return new ArrayList<City>(mCities);
        }
        return new ArrayList<City>();
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
    
    /**
     * As in City, any language other than "ru" returns the Belarusian name with no fallback.
     */
    public String getName(String lang) {
        if (Strings.areEqual(lang, "ru")) {
            return mName;
        }
        
        return mNameBel;
    }
}
