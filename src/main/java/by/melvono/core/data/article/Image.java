/*
 * Maps one image or video entry of an article to the images table. An image belongs to an article
 * through one of two foreign columns, RUS or BEL. Article's two foreign collections select these
 * by field name, so the column that is set decides which list the image loads into.
 */
package by.melvono.core.data.article;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "images")
public class Image {

    public static final String RUS = "article_rus";
    public static final String BEL = "article_bel";
    public static final String ORIG_URL = "orig_url";
    public static final String VIDEO = "video";
    @DatabaseField(columnName = "id", generatedId = true)
    transient int mId;
    @DatabaseField(columnName = "url")
    private String mUrl;
    @DatabaseField(columnName = ORIG_URL)
    private String mOriginalUrl;
    @DatabaseField(columnName = "title")
    private String mTitle;
    @DatabaseField(columnName = VIDEO)
    private String mVideo;
    /**
     * transient keeps the back-references out of Java serialization, so serializing an Image does
     * not pull in its whole Article.
     */
    @DatabaseField(columnName = RUS, foreign = true, foreignAutoRefresh = true)
    public transient Article mArticle;
    @DatabaseField(columnName = BEL, foreign = true, foreignAutoRefresh = true)
    public transient Article mArticleBel;

    public Image(String url, String originalUrl, String title, String video) {
        mUrl = url;
        mOriginalUrl = originalUrl;
        mTitle = title;
        mVideo = video;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Image() {
        //do nothing
    }

    public int getId() {
        return mId;
    }

    public String getOriginalImageUrl() {
        return mOriginalUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getVideo() {
        return mVideo;
    }

    public boolean isVideo() {
        // True for any non-empty video value. A null or empty value means a plain image.
        return !TextUtils.isEmpty(mVideo);
    }
}
