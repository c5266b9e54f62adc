/*
 * Persisted news entry for the newsitem table, handled by NewsItemImpl, that also carries
 * in-memory state: a read flag, a ranking weight and audio attachments. The full constructor sets
 * every field, the setters adjust selected ones later, and compareTo orders items newest first.
 * The public column-name constants match the annotated columns, so queries can refer to them.
 */
package by.melvono.core.data.news;

import by.melvono.core.cache.dao.NewsItemImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.text.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@DatabaseTable(daoClass = NewsItemImpl.class, tableName = "newsitem")
public class NewsItem implements Comparable<NewsItem> {

	public static final String CATEGORY_ID = "categoryId";

	public static final String IS_PHOTO = "isPhoto";

	public static final String IS_VIDEO = "isVideo";

	public static final String IS_INFOGRAPHIC = "isInfographic";

	public static final String IS_ADVERT = "is_advert";

	public static final String FRONT_IMAGEURL_SIZE1 = "frontImageUrlSize1";

	public static final String FRONT_IMAGEURL_SIZE2 = "frontImageUrlSize2";

	/**
	 * Ranking weight: setWeight replaces it and updateWeight adds to it.
	 */
	@DatabaseField(columnName = "weight")
	private float mWeight;

	@DatabaseField(id = true, columnName = "id")
	private int mId;

	@DatabaseField(columnName = "categoryId")
	private int mCategoryId;

	@DatabaseField(columnName = "pubDate")
	private long mPubDate;

	@DatabaseField(columnName = "region")
	private int mRegion;

	@DatabaseField(columnName = IS_VIDEO)
	private boolean mIsVideo;

	@DatabaseField(columnName = NewsItem.IS_PHOTO)
	private boolean mIsPhoto;

	@DatabaseField(columnName = IS_INFOGRAPHIC)
	private boolean mIsInfographic;

	@DatabaseField(columnName = "title")
	private String mTitle;

	@DatabaseField(columnName = "titleBel")
	private String mTitleBel;

	@DatabaseField(columnName = FRONT_IMAGEURL_SIZE1)
	private String mFrontImageUrlSize1;

	@DatabaseField(columnName = FRONT_IMAGEURL_SIZE2)
	private String mFrontImageUrlSize2;

	private boolean mIsRead;

	/**
	 * The advert, geo and big-image flags are stored as ints and exposed as booleans that are true
	 * only for the value 1.
	 */
	@DatabaseField(columnName = IS_ADVERT)
	private int mIsAdvert;

	@DatabaseField(columnName = "isGeo")
	private int mIsGeo;

	@DatabaseField(columnName = "position")
	private int mPosition;

	@DatabaseField(columnName = "bigImage")
	private int mIsBigImage;

	@DatabaseField(columnName = "label")
	private String mLabel;

	@DatabaseField(columnName = "views")
	private int mViews;

	/**
	 * Not a database column; it starts empty and is filled only by the full constructor when audio
	 * URLs are given.
	 */
	@Getter
	private List<Audio> audioFiles = new ArrayList<>();

	public void setWeight(float weight) {
		this.mWeight = weight;
	}

	/**
	 * Accumulates the weight: a weight of 0.5 followed by updateWeight(0.25) gives 0.75.
	 */
	public void updateWeight(float newWeight) {
		mWeight += newWeight;
	}

	/**
	 * No-argument constructor for ORMLite and subclasses; audioFiles stays the empty list.
	 */
	public NewsItem() {
	}

	public NewsItem(final String title, final String titleBel, String frontImageUrlSize1, String frontImageUrlSize2, final int id,
			final boolean isPhoto, final long pubDate, final boolean isVideo, final int region, final boolean isInfographic,
			final int categoryId, final boolean isRead, final int position, final int isAdvert, final int isGeo,
			final int isBigImage, final String label, final int views, List<String> audioUrls) {
		super();
		this.mCategoryId = categoryId;
		this.mId = id;
		this.mPubDate = pubDate;
		this.mRegion = region;
		this.mIsVideo = isVideo;
		this.mIsPhoto = isPhoto;
		this.mIsInfographic = isInfographic;
		this.mTitle = title;
		this.mTitleBel = titleBel;
		this.mFrontImageUrlSize1 = frontImageUrlSize1;
		this.mFrontImageUrlSize2 = frontImageUrlSize2;
		this.mIsRead = isRead;
		this.mIsAdvert = isAdvert;
		this.mIsGeo = isGeo;
		this.mPosition = position;
		this.mIsBigImage = isBigImage;
		this.mLabel = label;
		this.mViews = views;
		// mId is assigned above, so each Audio built here gets this item's id; a null audioUrls
		// list leaves audioFiles as the empty ArrayList.
		if (audioUrls != null) {
			this.audioFiles = CollectionUtils.map(audioUrls, url -> new Audio(mId, url));
		}
	}

	public int getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(int categoryId) {
		this.mCategoryId = categoryId;
	}

	public String getFrontImageUrlSize1() {
		return mFrontImageUrlSize1;
	}

	public String getFrontImageUrlSize2() {
		return mFrontImageUrlSize2;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getLabel() {
		return mLabel;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	public long getPubDate() {
		return mPubDate;
	}

	public void setPubDate(long pubDate) {
		this.mPubDate = pubDate;
	}

	public int getRegion() {
		return mRegion;
	}

	public void setRegion(int region) {
		this.mRegion = region;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getTitleBel() {
		return mTitleBel;
	}

	public void setTitleBel(String titleBel) {
		this.mTitleBel = titleBel;
	}

	/**
	 * A stored value of 2 returns false here, since only 1 counts as an advert.
	 */
	public boolean isAdvert() {
		return mIsAdvert == 1;
	}

	public boolean isBigImage() {
		return mIsBigImage == 1;
	}

	public void setIsBigImage(int isBigImage) {
		this.mIsBigImage = isBigImage;
	}

	public boolean isGeo() {
		return mIsGeo == 1;
	}

	public boolean isInfographic() {
		return mIsInfographic;
	}

	public boolean isPhoto() {
		return mIsPhoto;
	}

	public boolean isRead() {
		return mIsRead;
	}

	public void setIsRead(boolean isRead) {
		this.mIsRead = isRead;
	}

	public boolean isVideo() {
		return mIsVideo;
	}

	public void setIsVideo(boolean isVideo) {
		this.mIsVideo = isVideo;
	}

	public int getViews() {
		return mViews;
	}

	/**
	 * Reverses the arguments so newer items sort first: pubDate 500 against 300 gives
	 * Long.compare(300, 500) < 0, which places the newer item earlier.
	 */
	@Override
	public int compareTo(NewsItem other) {
		return Long.compare(other.mPubDate, this.mPubDate);
	}
}
