/*
 * ORMLite entity, handled through MetaDataInfoImpl, that stores one long timestamp per category.
 * Because the category id is the primary key, the table holds at most one row per category.
 */
package by.melvono.core.data.inner;

import by.melvono.core.orm.dao.MetaDataInfoImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = MetaDataInfoImpl.class)
public class MetaDataInfo {

	public static final String CATEGORY = "categoryId";

	public static final String TIME = "time";

	@DatabaseField(id = true, columnName = CATEGORY)
	private int mCategoryId;

	@DatabaseField(columnName = TIME)
	private long mTime;

	/**
	 * No-argument constructor that ORMLite uses to instantiate rows.
	 */
	@SuppressWarnings("unused")
	public MetaDataInfo() {
		super();
	}

	public MetaDataInfo(int categoryId, long time) {
		this.mCategoryId = categoryId;
		this.mTime = time;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		this.mTime = time;
	}
	
	public String getTimeToString() {
		return Long.toString(mTime);
	}

}
