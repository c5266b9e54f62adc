/*
 * Immutable news-list entry that Android can pass between components as a Parcelable. The public
 * constructor fills every field once, writeToParcel flattens them into a Parcel, and CREATOR
 * rebuilds a copy through the private Parcel constructor. Both sides must handle the same fields
 * in the same order, since a Parcel carries no field names.
 */
package by.melvono.core.data.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class DataItem implements Parcelable {
	
	private int mId;
	
	private long mPubDate;
	
	private boolean mIsVideo;
	
	private boolean mIsPhoto;
	
	private boolean mIsInfographic;
	
	private int mIsAdvert;
	
	private int mIsGeo;
	
	private String mTitle;
	
	private String mTitleBel;
	
	private String mFrontImageUrlSize1;
	
	private String mFrontImageUrlSize2;
	
	private String mLabel;
	
	private int mViewsCount;

	public int getId() {
		return mId;
	}

	public long getPubDate() {
		return mPubDate;
	}

	public boolean isVideo() {
		return mIsVideo;
	}

	public boolean isPhoto() {
		return mIsPhoto;
	}

	public boolean isInfographic() {
		return mIsInfographic;
	}
	
	/**
	 * Unlike the three boolean flags, the advert and geo flags are kept and returned as raw ints,
	 * so callers decide which values count as set.
	 */
	public int isAdvert() {
		return mIsAdvert;
	}

	public int isGeo() {
		return mIsGeo;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public String getTitleBel() {
		return mTitleBel;
	}

	public String getFrontImageUrlSize1() {
		return mFrontImageUrlSize1;
	}

	public String getFrontImageUrlSize2() {
		return mFrontImageUrlSize2;
	}
	
	public String getLabel() {
		return mLabel;
	}

	public int getViewsCount() {
		return mViewsCount;
	}
	
	/**
	 * Returns 0 because no file descriptors are written into the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Booleans go out as single bytes, 1 for true and 0 for false, and strings may be null because
	 * Parcel.writeString accepts null. A new field must be added at the same position here and in
	 * the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeLong(mPubDate);
		dest.writeByte((byte) (mIsVideo ? 1 : 0));
		dest.writeByte((byte) (mIsPhoto ? 1 : 0));
		dest.writeByte((byte) (mIsInfographic ? 1 : 0));
		dest.writeInt(mIsAdvert);
		dest.writeInt(mIsGeo);
		dest.writeString(mTitle);
		dest.writeString(mTitleBel);
		dest.writeString(mFrontImageUrlSize1);
		dest.writeString(mFrontImageUrlSize2);
		dest.writeString(mLabel);
		dest.writeInt(mViewsCount);
	}

	/**
	 * Android finds this field by name to unmarshal DataItem instances, so it must stay public,
	 * static and named CREATOR.
	 */
	public static final Parcelable.Creator<DataItem> CREATOR = new Parcelable.Creator<DataItem>() {
		@Override
		public DataItem createFromParcel(Parcel in) {
			return new DataItem(in);
		}

		@Override
		public DataItem[] newArray(int size) {
			return new DataItem[size];
		}
	};
	
	public DataItem(
			int id, 
			long pubDate, 
			boolean isVideo, 
			boolean isPhoto, 
			boolean isInfographic, 
			int isAdvert, 
			int isGeo, 
			String title, 
			String titleBel, 
			String frontImageUrlSize1,
            String frontImageUrlSize2, 
			String label, 
			int viewsCount) {

		this.mId = id;
		this.mPubDate = pubDate;
		this.mIsVideo = isVideo;
		this.mIsPhoto = isPhoto;
		this.mIsInfographic = isInfographic;
		this.mIsAdvert = isAdvert;
		this.mIsGeo = isGeo;
		this.mTitle = title;
		this.mTitleBel = titleBel;
		this.mFrontImageUrlSize1 = frontImageUrlSize1;
		this.mFrontImageUrlSize2 = frontImageUrlSize2;
		this.mLabel = label;
		this.mViewsCount = viewsCount;
	}

	/**
	 * Mirrors writeToParcel field by field; a flag byte other than 1 reads back as false.
	 */
	private DataItem(Parcel in) {
		this.mId = in.readInt();
		this.mPubDate = in.readLong();
		this.mIsVideo = in.readByte() == 1;
		this.mIsPhoto = in.readByte() == 1;
		this.mIsInfographic = in.readByte() == 1;
		this.mIsAdvert = in.readInt();
		this.mIsGeo = in.readInt();
		this.mTitle =  in.readString();
		this.mTitleBel = in.readString();
		this.mFrontImageUrlSize1 = in.readString();
		this.mFrontImageUrlSize2 = in.readString();
		this.mLabel = in.readString();
		this.mViewsCount = in.readInt();
	}
}
