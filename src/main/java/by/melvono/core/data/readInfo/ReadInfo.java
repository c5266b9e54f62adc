/*
 * ORMLite entity for the readinfo table that holds only an integer id; the id is the primary key,
 * so saving the same id twice targets one row.
 */
package by.melvono.core.data.readInfo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "readinfo")
public class ReadInfo {
    public static final String ID = "_id";
    public static final String IS_READ="is_read";
    @DatabaseField(columnName = ReadInfo.ID, id = true)
    private int mId;

    public ReadInfo() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public ReadInfo(int Id) {
        this.mId = Id;
    }
}
