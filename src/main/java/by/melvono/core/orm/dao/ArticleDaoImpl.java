/*
 * Saves and deletes articles together with their images, authors and related news, and the
 * constructor builds one child DAO for each of those tables. loadArticle runs inside a
 * transaction. It stores the article under the given id, rereads it, replaces every child set the
 * incoming article carries, and then updates the stored copy. delete first removes the article's
 * two image collections and then the article row.
 */
package by.melvono.core.orm.dao;

import android.util.Log;

import by.melvono.core.cache.dao.NewsBaseDaoImpl;
import by.melvono.core.data.article.Article;
import by.melvono.core.data.article.Author;
import by.melvono.core.data.article.Image;
import by.melvono.core.data.article.RelativeNews;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

public class ArticleDaoImpl extends NewsBaseDaoImpl<Article, Integer> implements ArticleDao {
    private Dao<Image, Integer> mImageDao;
    private Dao<Author, Integer> mAuthorDao;
    private Dao<RelativeNews, Integer> mRelativeNewsDao;
    static final String TAG = "ArticleDaoImpl";

    /**
     * A failure while creating any child DAO propagates from here as SQLException.
     */
    public ArticleDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Article.class);
        mImageDao = DaoManager.createDao(connectionSource, Image.class);
        mAuthorDao = DaoManager.createDao(connectionSource, Author.class);
        mRelativeNewsDao = DaoManager.createDao(connectionSource, RelativeNews.class);
    }

    /**
     * Does the same setup, but wraps a failure in RuntimeException because this constructor
     * declares no checked exception.
     */
    public ArticleDaoImpl(ConnectionSource connectionSource, Class<Article> dataClass) {
        super(connectionSource, dataClass);
        try {
            mImageDao = DaoManager.createDao(connectionSource, Image.class);
            mAuthorDao = DaoManager.createDao(connectionSource, Author.class);
            mRelativeNewsDao = DaoManager.createDao(connectionSource, RelativeNews.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes the images one by one and clears the in-memory collections before the article row
     * goes. A null article skips the image step and goes straight to super.delete.
     */
    @Override
    public int delete(final Article article) throws SQLException {
        if (article != null) {
            if (article.getImagesDb() != null) {
                delImage(article.getImagesDb());
                article.getImagesDb().clear();
            }
            if (article.getImagesBelDb() != null) {
                delImage(article.getImagesBelDb());
                article.getImagesBelDb().clear();
            }
        }

        return super.delete(article);
    }

    /**
     * Passes the call straight to the parent, so a prepared delete does not remove any images.
     */
    @Override
    public int delete(PreparedDelete<Article> preparedDelete) {
        return super.delete(preparedDelete);
    }

    /**
     * Returns the result of the last image delete, not a total: three images that are each deleted
     * give 1, not 3. Null or empty input logs a message and returns 0.
     */
    private int delImage(final Collection<Image> images) throws SQLException {
        if (images == null || images.size() == 0) {
            Log.i(TAG, "delete img len empty");
            return 0;
        }
        Log.i(TAG, "delete img len:" + images.size());
        int i = 0;
        for (Image delImgModel : images) {
            i = mImageDao.delete(delImgModel);
            Log.i(TAG, "delete img id:" + delImgModel.getId() + " r:" + i);
        }
        return i;
    }

    /**
     * Returns null for a null article; otherwise it returns the same article object, after setting
     * its id to the given id.
     */
    @Override
    public Article loadArticle(final Article article, final int id) {
        if (article == null)
            return null;
        return callInTransaction(new Callable<Article>() {
            @Override
            public Article call() throws SQLException {
                article.setID(id);
                Dao.CreateOrUpdateStatus status = createOrUpdate(article);
                Log.i(TAG, "loadArticle status :" + (status.isCreated() ? "c" : "") + (status.isUpdated() ? "u" : "") + " articleResult:" + article.getID());
                // Rereads the stored row by id. The image changes below go through this copy's
                // collections, while authors and related news are written through their own DAOs.
                final Article artManeger = queryForSameId(article); // load from db

                // Replaces a child set only when the incoming article carries it: the old rows for
                // this article id are deleted first, then the new ones are saved. A null list
                // therefore leaves the stored children unchanged.
                if (article.getAuthors() != null) {
                    DeleteBuilder<Author, Integer> deleteBuilder = mAuthorDao.deleteBuilder();
                    deleteBuilder.where().eq("article", artManeger.getID());
                    deleteBuilder.delete();
                    for (Author auth : article.getAuthors()) {
                        mAuthorDao.createOrUpdate(auth.withArticle(article));
                    }
                }
                if (article.getImagesJSON() != null) {
                    DeleteBuilder<Image, Integer> deleteBuilder = mImageDao.deleteBuilder();
                    // An image links to the article through either the article_rus or the
                    // article_bel column, so rows matching either column are removed before both
                    // lists are rebuilt.
                    deleteBuilder.where().eq("article_rus", artManeger.getID()).or().eq("article_bel", artManeger.getID());
                    deleteBuilder.delete();
                    artManeger.getImagesDb().clear();
                    artManeger.getImagesBelDb().clear();
                    for (Image img : article.getImagesJSON()) {
                        artManeger.getImagesDb().add(img);
                    }
                    // This loop has no null check, so getImagesBelJSON must be non-null whenever
                    // getImagesJSON is.
                    for (Image img : article.getImagesBelJSON()) {
                        artManeger.getImagesBelDb().add(img);
                    }

                }

                if (article.getRelativeNews() != null) {
                    DeleteBuilder<RelativeNews, Integer> deleteBuilder = mRelativeNewsDao.deleteBuilder();
                    deleteBuilder.where().eq("article", artManeger.getID());
                    deleteBuilder.delete();
                    for (RelativeNews itemNews : article.getRelativeNews()) {
                        mRelativeNewsDao.createOrUpdate(itemNews.withArticle(article));
                    }
                }

                // Saves the stored copy after its image collections were rebuilt; the update
                // status is only logged.
                int statusUpdate = update(artManeger);
                Log.i(TAG, "created ... out statusUpdate:" + statusUpdate);
                return article;


            }
        });

    }
}
