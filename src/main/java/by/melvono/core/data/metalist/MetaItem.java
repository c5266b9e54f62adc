/*
 * Lightweight record of a news item's id, category, publication date and region. It is stored in
 * the ORMLite metaitem table and can be passed as a Parcelable. Its natural order puts newer items
 * first.
 */
package by.melvono.core.data.metalist;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "metaitem")
public class MetaItem implements Comparable<MetaItem>, Parcelable {

	@DatabaseField(id = true, columnName = "id")
	private int mId;

	@DatabaseField(columnName = "categoryId")
	private int mCategoryId;

	@DatabaseField(columnName = "pubDate")
	private long mPubDate;

	@DatabaseField(columnName = "region")
	private int mRegion;

	/**
	 * No-argument constructor that ORMLite uses to instantiate rows.
	 */
	@SuppressWarnings("unused")
	public MetaItem() {
		super();
	}

	public MetaItem(int id, int categoryId, long pubDate, int region) {
		super();
		this.mId = id;
		this.mCategoryId = categoryId;
		this.mPubDate = pubDate;
		this.mRegion = region;
	}

	public int getId() {
		return mId;
	}

	public int getCategoryId() {
		return mCategoryId;
	}

	public long getPubDate() {
		return mPubDate;
	}

	public int getRegion() {
		return mRegion;
	}

	/**
	 * The arguments are swapped to sort by pubDate descending: with this at 200 and other at 100,
	 * Long.compare(100, 200) is negative, so this item comes first.
	 */
	@Override
	public int compareTo(MetaItem other) {
		return Long.compare(other.mPubDate, this.mPubDate);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match the Parcel constructor below.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeInt(mCategoryId);
		dest.writeLong(mPubDate);
		dest.writeInt(mRegion);
	}
	
	private MetaItem(Parcel in) {
		mId = in.readInt();
		mCategoryId = in.readInt();
		mPubDate = in.readLong();
		mRegion = in.readInt();
	}
	
	/**
	 * Static CREATOR that Android requires to rebuild a MetaItem from a Parcel.
	 */
	public static final Parcelable.Creator<MetaItem> CREATOR = new Parcelable.Creator<MetaItem>() {
		@Override
		public MetaItem createFromParcel(Parcel in) {
			return new MetaItem(in);
		}

		@Override
		public MetaItem[] newArray(int size) {
			return new MetaItem[size];
		}
	};

}
