/*
 * Holds one article both as an ORMLite row in the article table and as a Parcelable that can be
 * passed between Android components. Plain fields map to columns. Images, Bel images, related news
 * and authors live in child tables and are loaded eagerly through their foreign keys back to the
 * article. Images have two sources: collections filled by ORMLite or by unparceling, and plain
 * lists given to the full constructor. getImages and getImagesBel prefer the former.
 */
package by.melvono.core.data.article;

import android.os.Parcel;
import android.os.Parcelable;

import by.melvono.core.orm.dao.ArticleDaoImpl;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import common.AppContextProvider;

@DatabaseTable(tableName = "article", daoClass = ArticleDaoImpl.class)
public class Article implements Parcelable {

    public static final String UPDATED = "iUpdateTime";
    public static final String URL = "shortUrl";
    public static final String COMMENTS_COUNT = "commentCount";
    public static final String HTML_TEXT = "htmlText";
    public static final String RUBRIC = "rubricid";
    public static final String EXTERNAL_LINK = "external";
    public static final String IS_VALID = "valid";
    public static final String TALKS_ID = "threadId";

    /**
     * Rebuilds articles through the private parcel constructor when Android reads an Article back
     * from a Parcel, for example from an Intent extra.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
    public static final int WITHOUT_COMMENTS = -1;
    /**
     * This primary key is set by the caller or by setID and is not generated, so two articles
     * saved with the same id address one row.
     */
    @DatabaseField(columnName = "id", id = true)
    private int mId;
    @DatabaseField(columnName = "title")
    private String mTitle;
    @DatabaseField(columnName = "titleBel")
    private String mTitleBel;
    @DatabaseField(columnName = "htmlText")
    private String mHtmlText;
    @DatabaseField(columnName = "htmlTextBel")
    private String mHtmlTextBel;
    @DatabaseField(columnName = "rubricid")
    private int mRubricId;
    @DatabaseField(columnName = "shortUrl")
    private String mShortUrl;
    @DatabaseField(columnName = "canonicalUrl")
    private String mCanonicalUrl;
    @DatabaseField(columnName = "commentCount")
    private int mCommentCount;
    @DatabaseField(columnName = "pubDate")
    private long mPublished;
    @DatabaseField(columnName = "iUpdateTime")
    private long mUpdated;
    /**
     * Image has two Article references, so foreignFieldName picks which one points back here.
     * Without it ORMLite could not tell the two image collections apart.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "mArticle")
    private Collection<Image> mImagesDB;
    @ForeignCollectionField(eager = true, foreignFieldName = "mArticleBel")
    private Collection<Image> mImagesBelDB;
    @ForeignCollectionField(eager = true)
    private Collection<RelativeNews> mRelativeNews;
    @ForeignCollectionField(eager = true)
    private Collection<Author> mAuthors;
    @DatabaseField(columnName = "styles")
    private String mOriginalStyles;
    @DatabaseField(columnName = "dark_styles")
    private String mDarkStyles;
    /**
     * These lists have no column mapping, so only the full constructor sets them and a database
     * round trip loses them. getImages falls back to them when the DB collections are null.
     */
    private List<Image> mImages, mImagesBel;
    @DatabaseField(columnName = "external")
    private String mExternalLink;
    @DatabaseField(columnName = "threadId")
    private String mThreadId;
    @DatabaseField(columnName = "valid")
    private int mValid;
    /**
     * Stored as one serialized value rather than a child table. The field is typed ArrayList
     * because the SERIALIZABLE type needs a Serializable class.
     */
    @DatabaseField(columnName = "scripts", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> mScripts;

    /**
     * Never returns null: a null collection becomes an empty list, so the reader gets an empty
     * list instead of null. Non-null input is copied, which turns ORMLite collections into the
     * List that writeList accepts.
     */
    private <T> List<T> collectionToList(Collection<T> collection) {
        return collection != null ? new ArrayList<>(collection) : new ArrayList<T>();
    }

    /**
     * Constructs an Article from a parcel. Reads data
     * member values from the parcel.
     *
     * @param in The parcel that contains the field member values
     *           for this Article Object
     */
    private Article(Parcel in) {
        // Reads must follow writeToParcel field by field. Swapping two reads of the same type
        // silently mixes values, and a type mismatch misreads everything after it.
        mId = in.readInt();
        mTitle = in.readString();
        mTitleBel = in.readString();
        mHtmlText = in.readString();
        mHtmlTextBel = in.readString();
        mRubricId = in.readInt();
        mShortUrl = in.readString();
        mCanonicalUrl = in.readString();
        mCommentCount = in.readInt();
        mPublished = in.readLong();
        mUpdated = in.readLong();
        // The image lists written from getImages land in the DB-backed fields, so getImages
        // returns them after unparceling. readArrayList yields an ArrayList, so no copy is made.
        mImagesDB = in.readArrayList(Image.class.getClassLoader());
        mImagesBelDB = in.readArrayList(Image.class.getClassLoader());
        mRelativeNews = in.readArrayList(RelativeNews.class.getClassLoader());
        mAuthors = in.readArrayList(Author.class.getClassLoader());
        mOriginalStyles = in.readString();
        mDarkStyles = in.readString();
        mScripts = in.createStringArrayList();
        mExternalLink = in.readString();
        mThreadId = in.readString();
        mValid = in.readInt();
    }

    /**
     * Builds an unsaved article: mId stays 0 until setID is called, and images go to the lists
     * without column mapping rather than to the foreign collections.
     */
    public Article(String htmlText, String htmlTextBel, String title, String titleBel, Collection<Author> authors, long published, long updated, int rubricid,
                   List<Image> images, List<Image> imagesBel, int commentCount, List<RelativeNews> relatedNews, String externalLink, String shortUrl, String canonicalUrl, String threadId, int valid, String originalStyles, String darkStyles, List<String> scripts) {
        mHtmlText = htmlText;
        mHtmlTextBel = htmlTextBel;
        mTitle = title;
        mTitleBel = titleBel;
        mAuthors = authors;
        mPublished = published;
        mUpdated = updated;
        mRubricId = rubricid;
        mImages = images;
        mImagesBel = imagesBel;
        mCommentCount = commentCount;
        mRelativeNews = relatedNews;
        mExternalLink = externalLink;
        mShortUrl = shortUrl;
        mCanonicalUrl = canonicalUrl;
        mThreadId = threadId;
        mValid = valid;
        mOriginalStyles = originalStyles;
        mDarkStyles = darkStyles;
        // Copies scripts into a new ArrayList, so later changes to the caller's list do not reach
        // this article.
        mScripts = new ArrayList<>(AppContextProvider.ofNullable(scripts).orElse(new ArrayList<String>()));
    }

    /**
     * Empty constructor
     */
    public Article() {
        //do nothing
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mTitle);
        dest.writeString(mTitleBel);
        dest.writeString(mHtmlText);
        dest.writeString(mHtmlTextBel);
        dest.writeInt(mRubricId);
        dest.writeString(mShortUrl);
        dest.writeString(mCanonicalUrl);
        dest.writeInt(mCommentCount);
        dest.writeLong(mPublished);
        dest.writeLong(mUpdated);
        // Writes whichever list getImages chooses, so constructor-supplied images are carried too
        // and arrive in mImagesDB on the other side.
        dest.writeList(collectionToList(getImages()));
        dest.writeList(collectionToList(getImagesBel()));
        dest.writeList(collectionToList(mRelativeNews));
        dest.writeList(collectionToList(mAuthors));
        dest.writeString(mOriginalStyles);
        dest.writeString(mDarkStyles);
        // A null mScripts is written as a null list and read back as null by
        // createStringArrayList.
        dest.writeStringList(mScripts);
        dest.writeString(mExternalLink);
        dest.writeString(mThreadId);
        dest.writeInt(mValid);
    }

    public Collection<Author> getAuthors() {
        return mAuthors;
    }

    public String getDarkStyles() {
        return mDarkStyles;
    }

    public String getOriginalStyles() {
        return mOriginalStyles;
    }

    public String getExternalLink() {
        return mExternalLink;
    }

    public int getID() {
        return mId;
    }

    public void setID(int ID) {
        mId = ID;
    }

    public String getShortUrl() {
        return mShortUrl;
    }

    public String getCanonicalUrl() {
        return mCanonicalUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleBel() {
        return mTitleBel;
    }

    public String getHtmlText() {
        return mHtmlText;
    }

    public String getHtmlTextBel() {
        return mHtmlTextBel;
    }

    public int getRubricid() {
        return mRubricId;
    }

    public long getPublished() {
        return mPublished;
    }

    public long getUpdated() {
        return mUpdated;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public List<Image> getImages() {
        // Prefers the DB collection. If it is already a List it is returned itself, so changes to
        // the result affect the article; otherwise it is copied. When it is null the constructor
        // list is returned, which is also null for an article made with the empty constructor and
        // never loaded.
        return mImagesDB != null ? mImagesDB instanceof List ? (List<Image>) mImagesDB : new ArrayList<>(mImagesDB) : mImages;
    }

    public List<Image> getImagesBel() {
        return mImagesBelDB != null ? mImagesBelDB instanceof List ? (List<Image>) mImagesBelDB : new ArrayList<>(mImagesBelDB) : mImagesBel;
    }

    public Collection<Image> getImagesDb() {
        return mImagesDB;
    }

    public Collection<Image> getImagesBelDb() {
        return mImagesBelDB;
    }

    public Collection<Image> getImagesJSON() {
        return mImages;
    }

    public Collection<Image> getImagesBelJSON() {
        return mImagesBel;
    }

    public List<RelativeNews> getRelativeNews() {
        // Always returns a fresh list and never null, so callers may change it without touching
        // the article.
        return mRelativeNews != null ? new ArrayList<>(mRelativeNews) : new ArrayList<RelativeNews>();
    }

    public String getThreadId() {
        return mThreadId;
    }

    public int getValid() {
        return mValid;
    }

    public List<String> getScripts() {
        // Returns the stored list itself, not a copy. It is null for an article built by the empty
        // constructor, or unparceled after a null list was written.
        return mScripts;
    }
}
