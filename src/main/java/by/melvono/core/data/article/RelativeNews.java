/*
 * Maps one related-news entry of an article to the relativenews table. It is linked to its Article
 * through the article foreign column, which Article's eager mRelativeNews collection follows back.
 */
package by.melvono.core.data.article;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "relativenews")
public class RelativeNews {
    public static final String ARTICLE = "article";
    /**
     * This primary key is taken from the caller rather than generated, so a given id addresses a
     * single row.
     */
    @DatabaseField(columnName = "id", id = true)
    private int mId;
    @DatabaseField(columnName = "title")
    private String mTitle;
    @DatabaseField(columnName = "titleBel")
    private String mTitleBel;
    @DatabaseField(columnName = ARTICLE, foreign = true, foreignAutoRefresh = true)
    private Article mArticle;

    public RelativeNews(int id, String title, String titleBel) {
        mId = id;
        mTitle = title;
        mTitleBel = titleBel;
    }

    public RelativeNews(int id, String title, String titleBel, Article article) {
        this(id, title, titleBel);
        mArticle = article;
    }

    /**
     * Empty constructor
     */
    @SuppressWarnings("UnusedDeclaration")
    public RelativeNews() {
        //do nothing
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleBel() {
        return mTitleBel;
    }

    @Override
    public String toString() {
        return mTitle;
    }

    /**
     * Returns a copy with the same id, titles and the given article, for saving as a child row.
     * This instance stays unchanged.
     */
    public RelativeNews withArticle(Article article) {
        return new RelativeNews(mId, mTitle, mTitleBel, article);
    }

}
