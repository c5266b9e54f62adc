/*
 * Holds one article author as a row in the authors table, linked to its Article by the article
 * foreign column, and as a Parcelable nested inside an article's parcel. Only name, url and image
 * cross a parcel. The generated id and the article link do not, so an unparceled author has id 0
 * and no article until withArticle is used.
 */
package by.melvono.core.data.article;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "authors")
public class Author implements Parcelable {

    public static final String ARTICLE = "article";
    public static final String IMAGE = "authorImage";
    public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        public Author[] newArray(int size) {
            return new Author[size];
        }
    };
    private static final String NAME = "name";
    private static final String URL = "url";
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = "name")
    private String mName;
    @DatabaseField(columnName = "url")
    private String mUrl;
    @DatabaseField(columnName = IMAGE)
    private String mImage;
    /**
     * foreignAutoRefresh makes ORMLite load the full Article when an author row is read, not just
     * its id.
     */
    @DatabaseField(columnName = ARTICLE, foreign = true, foreignAutoRefresh = true)
    private Article mArticle;

    public Author(String name, String url, String image) {
        mName = name;
        mUrl = url;
        mImage = image;
    }

    private Author(String name, String url, String image, Article article) {
        mName = name;
        mUrl = url;
        mImage = image;
        mArticle = article;
    }

    /**
     * Constructs an Author from a parcel. Reads data
     * member values from the parcel.
     *
     * @param in The parcel that contains the field member values
     *           for this Author Object
     */
    private Author(Parcel in) {
        // Reads the three strings in the same order that writeToParcel writes them.
        mName = in.readString();
        mUrl = in.readString();
        mImage = in.readString();
    }

    /**
     * Empty constructor
     */
    public Author() {
        //do nothing
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mUrl);
        dest.writeString(mImage);
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getImage() {
        return mImage;
    }

    @Override
    public String toString() {
        return "mName=" + mName + ";mUrl=" + mUrl + ";mImage=" + mImage + ";";
    }

    /**
     * Returns a copy that carries the article, for saving as a child row. This instance stays
     * unchanged, and the id is not copied, so the copy gets a new generated id when created.
     */
    public Author withArticle(Article article) {
        return new Author(mName, mUrl, mImage, article);
    }
}
