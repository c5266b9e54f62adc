/*
 * ORMLite entity for the tutanalitics table that records one news id per row; the database
 * generates the row id, and the table is served by its own DAO class.
 */
package by.melvono.core.data.ta;

import by.melvono.core.orm.dao.TutAnalyticsDaoImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tutanalitics", daoClass = TutAnalyticsDaoImpl.class)
public class TutAnalytics {
    public final static String NEWS_ID = "idnews";
    @DatabaseField(columnName = "id", generatedId = true)
    int mId;
    @DatabaseField(columnName = NEWS_ID)
    int mNewsId;

    public TutAnalytics() {
    }

    public int getIdNews() {
        return mNewsId;
    }

    public TutAnalytics(int newsId) {
        this.mNewsId = newsId;
    }
}
