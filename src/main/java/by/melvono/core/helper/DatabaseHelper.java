/*
 * Manages the app's local SQLite database through ORMLite. On first open it creates every entity
 * table. On later opens it moves a stored schema version forward through a chain of version-gated
 * migration steps. It also hands out DAO objects bound to the helper's connection source. Android
 * calls onCreate or onUpgrade when the database is opened, and both first run prepareDataBase so
 * all current tables exist; onUpgrade then runs each block whose gate matches the old version, in
 * ascending order. Table creation and migration errors are logged through ErrorReporter's log
 * helper and swallowed, so one failed step does not stop the rest, while DAO getters build each
 * DAO on first use and cache it in a field.
 */
package by.melvono.core.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import by.melvono.core.cache.dao.AudioDao;
import by.melvono.core.cache.dao.AudioDaoImpl;
import by.melvono.core.cache.dao.NewsItemDao;
import by.melvono.core.cache.dao.NewsItemImpl;
import by.melvono.core.cache.dao.RatesResultDao;
import by.melvono.core.cache.dao.RatesResultDaoImpl;
import by.melvono.core.data.article.Article;
import by.melvono.core.data.article.Author;
import by.melvono.core.data.article.Image;
import by.melvono.core.data.article.RelativeNews;
import by.melvono.core.data.categories.Category;
import by.melvono.core.data.categoriesnews.CategoryNews;
import by.melvono.core.data.channels.ChannelItem;
import by.melvono.core.data.city.City;
import by.melvono.core.data.city.Region;
import by.melvono.core.data.favorites.Favorite;
import by.melvono.core.data.inner.MetaDataInfo;
import by.melvono.core.data.metalist.MetaItem;
import by.melvono.core.data.news.Audio;
import by.melvono.core.data.news.LastNews;
import by.melvono.core.data.news.NewsItem;
import by.melvono.core.data.readInfo.ReadInfo;
import by.melvono.core.data.ta.TutAnalytics;
import by.melvono.core.data.top5.TopItem;
import by.melvono.core.data.tvprogram.TVItem;
import by.melvono.core.data.vote.Vote;
import by.melvono.core.orm.dao.ArticleDao;
import by.melvono.core.orm.dao.ArticleDaoImpl;
import by.melvono.core.orm.dao.CategoryImpl;
import by.melvono.core.orm.dao.ChannelItemDao;
import by.melvono.core.orm.dao.ChannelItemImpl;
import by.melvono.core.orm.dao.FavoriteDao;
import by.melvono.core.orm.dao.FavoriteDaoImpl;
import by.melvono.core.orm.dao.LastNewsDao;
import by.melvono.core.orm.dao.LastNewsImpl;
import by.melvono.core.orm.dao.MetaDataInfoImpl;
import by.melvono.core.orm.dao.ReadInfoImpl;
import by.melvono.core.orm.dao.RegionsDaoImpl;
import by.melvono.core.orm.dao.TVItemDao;
import by.melvono.core.orm.dao.TVItemImpl;
import by.melvono.core.orm.dao.TopItemImpl;
import by.melvono.core.orm.dao.TutAnalyticsDaoImpl;
import by.melvono.core.orm.dao.VoteImpl;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import app.text.Log2;

import java.sql.SQLException;

import io.reactivex.Single;

import app.logging.ErrorReporter;

/**
 * Extends ORMLite's Android open helper, which supplies getConnectionSource() and the inherited
 * connectionSource field used by clearLastNews.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "newsapp.db";//database name
    /**
     * Each OLD constant is the last version before a schema change, and onUpgrade runs its block
     * when the stored version is at or below it. A device several releases behind therefore runs
     * every later block in order. Gaps between values are covered the same way: a stored version
     * of 2268 is above V19 (2267) but not above V20 (2270), so it skips the V19 block and runs V20
     * onward.
     */
    private static final int DATABASE_VERSION_OLD_V2 = 2247;
    private static final int DATABASE_VERSION_OLD_V5 = 2251;//add analytics
    private static final int DATABASE_VERSION_OLD_V8 = 2255;
    private static final int DATABASE_VERSION_OLD_V10 = 2257;//add article and image
    private static final int DATABASE_VERSION_OLD_V11 = 2259;//drop breakingnews table
    private static final int DATABASE_VERSION_OLD_V12 = 2260;//drop author table
    private static final int DATABASE_VERSION_OLD_V13 = 2261;//add column readOrder
    private static final int DATABASE_VERSION_OLD_V14 = 2262;//add bigImage column
    private static final int DATABASE_VERSION_OLD_V15 = 2263;//add label column to newsItem, lastnews and topItem
    private static final int DATABASE_VERSION_OLD_V16 = 2264;//drop cacheType and cacheTable
    private static final int DATABASE_VERSION_OLD_V17 = 2265;//add weight column to newsItem and lastnews
    private static final int DATABASE_VERSION_OLD_V18 = 2266;//add description and imageUrl to category
    private static final int DATABASE_VERSION_OLD_V19 = 2267;//add views to newsItem and lastnews
    private static final int DATABASE_VERSION_OLD_V20 = 2270;
    private static final int DATABASE_VERSION_OLD_V21 = 2271;
    private static final int DATABASE_VERSION_OLD_V22 = 2273;//add styles columns to Article
    private static final int DATABASE_VERSION_OLD_V23 = 2274;//add scripts column to Article
    private static final int DATABASE_VERSION_OLD_V24 = 2275;//drop submitNews tables
    private static final int DATABASE_VERSION_OLD_V25 = 2276;//add visible_notifications to category
    private static final int DATABASE_VERSION_OLD_V26 = 2277;//add bel language
    private static final int DATABASE_VERSION_OLD_V27 = 2278;//add bel language
    private static final int DATABASE_VERSION_OLD_V28 = 2279;//add summaryBel
    private static final int DATABASE_VERSION_OLD_V29 = 2280;//add audio table
    private static final int DATABASE_VERSION_OLD_V30 = 2281;//add number position to NewsItem
    private static final int DATABASE_VERSION_OLD_V31 = 2282;//add number position to CategoryNews
    private static final int DATABASE_VERSION_OLD_V32 = 2283;//drop NewsItem
    private static final int DATABASE_VERSION_OLD_V33 = 2284;//add isGeo column to NewsItem. Add canonicalUrl to Article.
    /**
     * Passed to the superclass, and when a device's stored version is lower, Android calls
     * onUpgrade with the stored number as oldVersion and this value as newVersion. A new schema
     * change reaches existing installs only if onUpgrade has a block gated on the value this
     * constant held before it was raised.
     */
    private static final int DATABASE_VERSION = 2285;

    /**
     * DAO instances are cached per entity; each getter fills its field on first call and returns
     * the same object afterwards.
     */
    private FavoriteDao mFavouriteDao;
    private TutAnalyticsDaoImpl mAnalyticsDao;
    private ArticleDaoImpl mArticleResultDao;
    private RatesResultDaoImpl mRatesResultDao;
    private AudioDao mAudioDao;
    private CategoryImpl mCategoriesDao = null;
    private RegionsDaoImpl mCityDao = null;
    private TopItemImpl mTop5Dao = null;
    private MetaDataInfoImpl mMetaDataInfoDao = null;
    private NewsItemImpl mNewsItemDao = null;
    private VoteImpl mVote;
    private ReadInfoImpl mReadInfo;
    private LastNewsImpl mLastNewsDao;
    private ChannelItemImpl mChannelsItemDao;
    private TVItemImpl mTvItemDao;

    /**
     * The null argument selects SQLite's default cursor factory. Opening the file, and the
     * onCreate or onUpgrade callback, happen on first database access rather than here.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A fresh install creates every table at the current schema directly, so none of the
        // onUpgrade blocks are needed.
        prepareDataBase(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(DatabaseHelper.class.getName(), "onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);

        // Runs before the version blocks so tables added in later releases exist on any upgraded
        // device. A later ALTER TABLE that adds a column the table already has then fails in
        // SQLite, and logErrors logs that failure and moves on.
        prepareDataBase(connectionSource);

        // The earliest blocks rebuild whole tables: dropTable with ignoreErrors set to true, then
        // a fresh create. Any cached rows are discarded rather than migrated.
        if (oldVersion <= DATABASE_VERSION_OLD_V2) {
            logErrors(() -> TableUtils.dropTable(connectionSource, Category.class, true));
            createTableIfNotExists(connectionSource, Category.class);
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V5) {
            logErrors(() -> TableUtils.dropTable(connectionSource, TutAnalytics.class, true));
            createTableIfNotExists(connectionSource, TutAnalytics.class);
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V8) {
            logErrors(() -> TableUtils.dropTable(connectionSource, LastNews.class, true));
            createTableIfNotExists(connectionSource, LastNews.class);
            logErrors(() -> TableUtils.dropTable(connectionSource, NewsItem.class, true));
            createTableIfNotExists(connectionSource, NewsItem.class);
            logErrors(() -> TableUtils.dropTable(connectionSource, MetaDataInfo.class, true));
            createTableIfNotExists(connectionSource, MetaDataInfo.class);

            // dataitem has no entity class in this helper, so it is dropped with raw SQL instead
            // of TableUtils.
            logErrors(() -> database.execSQL("DROP TABLE IF EXISTS " + "dataitem"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V10) {
            logErrors(() -> TableUtils.dropTable(connectionSource, Article.class, true));
            createTableIfNotExists(connectionSource, Article.class);
            logErrors(() -> TableUtils.dropTable(connectionSource, Image.class, true));
            createTableIfNotExists(connectionSource, Image.class);
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V11) {
            logErrors(() -> database.execSQL("DROP TABLE IF EXISTS " + "breakingnews"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V12) {
            // Copies each article's author into authors before the old author table is dropped.
            // The LEFT JOIN plus the IS NOT NULL filter keeps only articles whose author value
            // matches an existing author.name, so articles with no match add no row.
            logErrors(() -> database.execSQL("INSERT INTO authors(article, name, url, authorImage) SELECT " +
                    "article.id AS article,  " +
                    "author.name AS name,  " +
                    "author.url AS url,  " +
                    "author.authorImage AS authorImage FROM article LEFT JOIN author " +
                    " ON article.author = author.name " +
                    " WHERE author.name IS NOT NULL;"));
            // Must stay after the INSERT above, which reads from this table.
            logErrors(() -> database.execSQL("DROP TABLE IF EXISTS " + "author"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V13) {
            // SQLite fills an added column with its DEFAULT for existing rows, so every stored
            // categorynews row gets readOrder 0.
            logErrors(() -> database.execSQL("ALTER TABLE categorynews ADD COLUMN 'readOrder' INTEGER DEFAULT 0;"));
        }

        if (oldVersion <= DATABASE_VERSION_OLD_V14) {
            // Each ALTER is wrapped separately, so a failure on lastnews still lets the newsitem
            // statement run.
            logErrors(() -> database.execSQL("ALTER TABLE lastnews ADD COLUMN 'bigImage' INTEGER DEFAULT 0;"));
            logErrors(() -> database.execSQL("ALTER TABLE newsitem ADD COLUMN 'bigImage' INTEGER DEFAULT 0;"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V15) {
            // No DEFAULT here, so rows that already exist get NULL in label.
            logErrors(() -> database.execSQL("ALTER TABLE lastnews ADD COLUMN 'label' VARCHAR;"));
            logErrors(() -> database.execSQL("ALTER TABLE newsitem ADD COLUMN 'label' VARCHAR;"));
            logErrors(() -> database.execSQL("ALTER TABLE topitem ADD COLUMN 'label' VARCHAR;"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V16) {
            logErrors(() -> database.execSQL("DROP TABLE IF EXISTS " + "cachetype"));
            logErrors(() -> database.execSQL("DROP TABLE IF EXISTS " + "cachetable"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V17) {
            // weight is REAL, unlike the INTEGER flag columns, and existing rows start at 0.
            logErrors(() -> database.execSQL("ALTER TABLE newsitem ADD COLUMN 'weight' REAL DEFAULT 0;"));
            logErrors(() -> database.execSQL("ALTER TABLE lastnews ADD COLUMN 'weight' REAL DEFAULT 0;"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V18) {
            logErrors(() -> database.execSQL("ALTER TABLE category ADD COLUMN 'description' VARCHAR;"));
            logErrors(() -> database.execSQL("ALTER TABLE category ADD COLUMN 'imageUrl' VARCHAR;"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V19) {
            logErrors(() -> database.execSQL("ALTER TABLE newsitem ADD COLUMN 'views' INTEGER DEFAULT 0;"));
            logErrors(() -> database.execSQL("ALTER TABLE lastnews ADD COLUMN 'views' INTEGER DEFAULT 0;"));
        }

        // migrateToRevision21 is tried first. If it throws either SQLException type, the error is
        // logged and each listed table is dropped and recreated empty. This gives up cached data
        // to get a schema that matches the entity classes.
        if (oldVersion <= DATABASE_VERSION_OLD_V20) {
            try {
                SqliteMigrationKt.migrateToRevision21(database);
            } catch (SQLException | android.database.SQLException e) {
                Log2.getHelper(ErrorReporter.class).logError(e);

                // migration failed: recreate the affected tables
                logErrors(() -> TableUtils.dropTable(connectionSource, Article.class, true));
                createTableIfNotExists(connectionSource, Article.class);
                logErrors(() -> TableUtils.dropTable(connectionSource, RelativeNews.class, true));
                createTableIfNotExists(connectionSource, RelativeNews.class);
                logErrors(() -> TableUtils.dropTable(connectionSource, CategoryNews.class, true));
                createTableIfNotExists(connectionSource, CategoryNews.class);
                logErrors(() -> TableUtils.dropTable(connectionSource, Favorite.class, true));
                createTableIfNotExists(connectionSource, Favorite.class);
                logErrors(() -> TableUtils.dropTable(connectionSource, MetaItem.class, true));
                createTableIfNotExists(connectionSource, MetaItem.class);
                logErrors(() -> TableUtils.dropTable(connectionSource, LastNews.class, true));
                createTableIfNotExists(connectionSource, LastNews.class);
                logErrors(() -> TableUtils.dropTable(connectionSource, NewsItem.class, true));
                createTableIfNotExists(connectionSource, NewsItem.class);
                logErrors(() -> TableUtils.dropTable(connectionSource, ReadInfo.class, true));
                createTableIfNotExists(connectionSource, ReadInfo.class);
                logErrors(() -> TableUtils.dropTable(connectionSource, TutAnalytics.class, true));
                createTableIfNotExists(connectionSource, TutAnalytics.class);
                logErrors(() -> TableUtils.dropTable(connectionSource, TopItem.class, true));
                createTableIfNotExists(connectionSource, TopItem.class);
            }
        }
        // Uses == rather than <=, so only a database stored at exactly 2271 rebuilds relativenews
        // here; every older database skips this block.
        if (oldVersion == DATABASE_VERSION_OLD_V21) {
            logErrors(() -> TableUtils.dropTable(connectionSource, RelativeNews.class, true));
            createTableIfNotExists(connectionSource, RelativeNews.class);
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V22) {
            logErrors(() -> database.execSQL("ALTER TABLE article ADD COLUMN 'styles' VARCHAR;"));
            logErrors(() -> database.execSQL("ALTER TABLE article ADD COLUMN 'dark_styles' VARCHAR;"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V23) {
            // scripts is stored as a BLOB column, unlike the VARCHAR style columns added in the
            // block above.
            logErrors(() -> database.execSQL("ALTER TABLE article ADD COLUMN 'scripts' BLOB;"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V24) {
            logErrors(() -> database.execSQL("DROP TABLE IF EXISTS " + "attachment"));
            logErrors(() -> database.execSQL("DROP TABLE IF EXISTS " + "submitnews"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V25) {
            // DEFAULT 1 means every existing category starts with visible_notifications set, while
            // columns in other blocks default to 0.
            logErrors(() -> database.execSQL("ALTER TABLE category ADD COLUMN 'visible_notifications' INTEGER DEFAULT 1;"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V26) {
            logErrors(() -> database.execSQL("ALTER TABLE category ADD COLUMN 'nameBel' VARCHAR;"));
            logErrors(() -> database.execSQL("ALTER TABLE category ADD COLUMN 'descriptionBel' VARCHAR;"));
            logErrors(() -> database.execSQL("ALTER TABLE article ADD COLUMN 'htmlTextBel' VARCHAR;"));
            logErrors(() -> database.execSQL("ALTER TABLE article ADD COLUMN 'titleBel' VARCHAR;"));
            // City and Region are rebuilt empty rather than altered, so their stored rows are lost
            // on this upgrade.
            logErrors(() -> TableUtils.dropTable(connectionSource, City.class, true));
            createTableIfNotExists(connectionSource, City.class);
            logErrors(() -> TableUtils.dropTable(connectionSource, Region.class, true));
            createTableIfNotExists(connectionSource, Region.class);
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V27) {
            // Ensures the images table exists before the copy below; the call does nothing if
            // prepareDataBase already created it.
            createTableIfNotExists(connectionSource, Image.class);
            // Moves rows from the old image table into images, renaming articleResult_id to
            // article_rus. The drop that follows deletes the source, so the copy must run first.
            logErrors(() -> database.execSQL("INSERT INTO images(" +
                    "article_rus, " +
                    "orig_url, " +
                    "url, " +
                    "title, " +
                    "video, " +
                    "default_preview, " +
                    "size1_url, " +
                    "article_bel) SELECT " +
                    "image.articleResult_id AS article_rus,  " +
                    "image.orig_url AS orig_url,  " +
                    "image.url AS url,  " +
                    "image.title AS title,  " +
                    "image.video AS video,  " +
                    "image.default_preview AS default_preview,  " +
                    "image.size1_url AS size1_url,  " +
                    "'' AS article_bel FROM image;"));
            logErrors(() -> database.execSQL("DROP TABLE IF EXISTS " + "image"));

            // Adds titleBel to four list tables in separate statements, so one missing table does
            // not block the others.
            logErrors(() -> database.execSQL("ALTER TABLE newsitem ADD COLUMN 'titleBel' VARCHAR;"));
            logErrors(() -> database.execSQL("ALTER TABLE lastnews ADD COLUMN 'titleBel' VARCHAR;"));
            logErrors(() -> database.execSQL("ALTER TABLE relativenews ADD COLUMN 'titleBel' VARCHAR;"));
            logErrors(() -> database.execSQL("ALTER TABLE topitem ADD COLUMN 'titleBel' VARCHAR;"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V28) {
            logErrors(() -> database.execSQL("ALTER TABLE newsitem ADD COLUMN 'summaryBel' VARCHAR;"));
            logErrors(() -> database.execSQL("ALTER TABLE lastnews ADD COLUMN 'summaryBel' VARCHAR;"));
            logErrors(() -> database.execSQL("ALTER TABLE topitem ADD COLUMN 'summaryBel' VARCHAR;"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V29) {
            // Only creation is needed for audio, since prepareDataBase has already tried the same
            // call and a second attempt is a no-op when the table exists.
            createTableIfNotExists(connectionSource, Audio.class);
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V30) {
            // position is REAL with default 0; the next block adds the same column to categorynews
            // one version later.
            logErrors(() -> database.execSQL("ALTER TABLE newsitem ADD COLUMN 'position' REAL DEFAULT 0;"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V31) {
            logErrors(() -> database.execSQL("ALTER TABLE categorynews ADD COLUMN 'position' REAL DEFAULT 0;"));
        }
        if (oldVersion <= DATABASE_VERSION_OLD_V32) {
            try {
                // Same pattern as the revision 21 step: try migrateToRevision32, and if it fails,
                // log the error and rebuild the affected tables empty.
                SqliteMigrationKt.migrateToRevision32(database);
            } catch (SQLException | android.database.SQLException e) {
                Log2.getHelper(ErrorReporter.class).logError(e);

                // migration failed: recreate the affected tables
                logErrors(() -> TableUtils.dropTable(connectionSource, NewsItem.class, true));
                createTableIfNotExists(connectionSource, NewsItem.class);
                logErrors(() -> TableUtils.dropTable(connectionSource, LastNews.class, true));
                createTableIfNotExists(connectionSource, LastNews.class);
                // lastcomments, videodescr and videoitem have no entity class in this helper and
                // are dropped with raw SQL.
                logErrors(() -> database.execSQL("DROP TABLE IF EXISTS " + "lastcomments"));
                logErrors(() -> TableUtils.dropTable(connectionSource, Image.class, true));
                createTableIfNotExists(connectionSource, Image.class);
                logErrors(() -> TableUtils.dropTable(connectionSource, RelativeNews.class, true));
                createTableIfNotExists(connectionSource, RelativeNews.class);
                logErrors(() -> TableUtils.dropTable(connectionSource, Favorite.class, true));
                createTableIfNotExists(connectionSource, Favorite.class);
                logErrors(() -> TableUtils.dropTable(connectionSource, TopItem.class, true));
                createTableIfNotExists(connectionSource, TopItem.class);
                logErrors(() -> database.execSQL("DROP TABLE IF EXISTS " + "videodescr"));
                logErrors(() -> database.execSQL("DROP TABLE IF EXISTS " + "videoitem"));
            }
        }

        if (oldVersion <= DATABASE_VERSION_OLD_V33) {
            // isGeo is added as REAL with default 0 to the three list tables, so existing rows
            // start at 0. canonicalUrl on article has no default and is NULL for stored articles.
            logErrors(() -> database.execSQL("ALTER TABLE newsitem ADD COLUMN 'isGeo' REAL DEFAULT 0;"));
            logErrors(() -> database.execSQL("ALTER TABLE lastnews ADD COLUMN 'isGeo' REAL DEFAULT 0;"));
            logErrors(() -> database.execSQL("ALTER TABLE topitem ADD COLUMN 'isGeo' REAL DEFAULT 0;"));
            logErrors(() -> database.execSQL("ALTER TABLE article ADD COLUMN 'canonicalUrl' VARCHAR;"));
        }

    }

    /**
     * Built on first call and cached; close() clears this field, so the next call after close
     * builds a new CategoryImpl.
     */
    public CategoryImpl getCategoriesDao() throws SQLException {
        if (mCategoriesDao == null) {
            mCategoriesDao = new CategoryImpl(getConnectionSource());
        }
        return mCategoriesDao;
    }

    /**
     * The field holds the implementation type, while the method exposes only the RatesResultDao
     * interface.
     */
    public RatesResultDao getRatesResultDao() {
        if (mRatesResultDao == null) {
            mRatesResultDao = new RatesResultDaoImpl(getConnectionSource());
        }
        return mRatesResultDao;
    }

    public AudioDao getAudioDao() {
        if (mAudioDao == null) {
            mAudioDao = new AudioDaoImpl(getConnectionSource());
        }
        return mAudioDao;
    }

    /**
     * The field name says city, but it holds the regions DAO returned here.
     */
    public RegionsDaoImpl getRegionsDao() throws SQLException {
        if (mCityDao == null) {
            mCityDao = new RegionsDaoImpl(getConnectionSource());
        }
        return mCityDao;
    }

    public TopItemImpl getTop5Dao() {
        if (mTop5Dao == null) {
            mTop5Dao = new TopItemImpl(getConnectionSource());
        }
        return mTop5Dao;
    }

    public VoteImpl getVote() {
        if (mVote == null) {
            mVote = new VoteImpl(getConnectionSource());
        }
        return mVote;
    }

    public ReadInfoImpl getReadInfo() {
        if (mReadInfo == null) {
            mReadInfo = new ReadInfoImpl(getConnectionSource());
        }
        return mReadInfo;
    }

    public LastNewsDao getLastNewsDao() {
        if (mLastNewsDao == null) {
            mLastNewsDao = new LastNewsImpl(getConnectionSource());
        }
        return mLastNewsDao;
    }

    /**
     * Single.create defers getLastNewsDao until subscription, so the DAO is built on whatever
     * scheduler the subscriber uses. Any runtime exception from the lambda reaches the subscriber
     * as an error through RxJava.
     */
    public Single<LastNewsDao> getLastNewsDaoObservable() {
        return Single.create((emitter -> emitter.onSuccess(getLastNewsDao())));
    }

    public ChannelItemDao getChannelsItemDao() {
        if (mChannelsItemDao == null) {
            mChannelsItemDao = new ChannelItemImpl(getConnectionSource());
        }
        return mChannelsItemDao;
    }

    /**
     * Same deferred wrapper as getLastNewsDaoObservable, for the channel DAO.
     */
    public Single<ChannelItemDao> getChannelsItemDaoObservable() {
        return Single.create((emitter -> emitter.onSuccess(getChannelsItemDao())));
    }

    public TVItemDao getTVItemDao() throws SQLException {
        if (mTvItemDao == null) {
            mTvItemDao = new TVItemImpl(getConnectionSource());
        }
        return mTvItemDao;
    }

    /**
     * Returns the analytics DAO as ORMLite's generic Dao keyed by Integer, so callers use the
     * standard Dao API.
     */
    public Dao<TutAnalytics, Integer> getTutAnalyticsDao() throws SQLException {
        if (mAnalyticsDao == null) {
            mAnalyticsDao = new TutAnalyticsDaoImpl(getConnectionSource());
        }
        return mAnalyticsDao;
    }

    public FavoriteDao getFavoriteDao() {
        if (mFavouriteDao == null) {
            mFavouriteDao = new FavoriteDaoImpl(getConnectionSource());
        }
        return mFavouriteDao;
    }

    /**
     * Deletes every row of the LastNews table but keeps the table itself. It uses the inherited
     * connectionSource field directly. A SQLException is rethrown as an unchecked
     * RuntimeException, so callers are not forced to catch it.
     */
    public void clearLastNews() {
        try {
            TableUtils.clearTable(connectionSource, LastNews.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public ArticleDao getArticleResultDao() throws SQLException {
        if (mArticleResultDao == null) {
            mArticleResultDao = new ArticleDaoImpl(getConnectionSource());
        }
        return mArticleResultDao;
    }

    /**
     * getArticleResultDao declares a checked SQLException, so this wrapper catches it and passes
     * it to onError. The other Single wrappers have no checked exception to route.
     */
    public Single<ArticleDao> getArticlesDaoObservable() {
        return Single.create((emitter -> {
            try {
                emitter.onSuccess(getArticleResultDao());
            } catch (SQLException e) {
                emitter.onError(e);
            }
        }));
    }

    public MetaDataInfoImpl getMetaDataInfoDao() {
        if (mMetaDataInfoDao == null) {
            mMetaDataInfoDao = new MetaDataInfoImpl(getConnectionSource());
        }
        return mMetaDataInfoDao;
    }

    public NewsItemDao getNewsItemDao() throws SQLException {
        if (mNewsItemDao == null) {
            mNewsItemDao = new NewsItemImpl(getConnectionSource());
        }
        return mNewsItemDao;
    }

    @Override
    public void close() {
        // The superclass closes the connection first, and then the cached category DAO is cleared
        // so the next getCategoriesDao call rebuilds it.
        super.close();
        mCategoriesDao = null;
    }

    /**
     * Each table is created on its own. A failure for one is logged and the remaining tables are
     * still attempted. The rates table is described by a DatabaseTableConfig from
     * RatesResultDaoImpl's companion rather than by an annotated class, so it goes through the
     * second overload.
     */
    private void prepareDataBase(ConnectionSource connectionSource) {
        createTableIfNotExists(connectionSource, Category.class);
        createTableIfNotExists(connectionSource, Region.class);
        createTableIfNotExists(connectionSource, City.class);
        createTableIfNotExists(connectionSource, TopItem.class);
        createTableIfNotExists(connectionSource, MetaItem.class);
        createTableIfNotExists(connectionSource, Favorite.class);
        createTableIfNotExists(connectionSource, ReadInfo.class);
        createTableIfNotExists(connectionSource, ChannelItem.class);
        createTableIfNotExists(connectionSource, Image.class);
        createTableIfNotExists(connectionSource, Article.class);
        createTableIfNotExists(connectionSource, MetaDataInfo.class);
        createTableIfNotExists(connectionSource, TVItem.class);
        createTableIfNotExists(connectionSource, NewsItem.class);
        createTableIfNotExists(connectionSource, TutAnalytics.class);
        createTableIfNotExists(connectionSource, CategoryNews.class);
        createTableIfNotExists(connectionSource, LastNews.class);
        createTableIfNotExists(connectionSource, Vote.class);
        createTableIfNotExists(connectionSource, RelativeNews.class);
        createTableIfNotExists(connectionSource, Author.class);
        createTableIfNotExists(connectionSource, RatesResultDaoImpl.Companion.getTableConfig());
        createTableIfNotExists(connectionSource, Audio.class);
    }

    /**
     * Used by prepareDataBase and by the upgrade blocks. ORMLite's createTableIfNotExists skips an
     * existing table, and any SQLException is logged rather than thrown to the caller.
     */
    private void createTableIfNotExists(ConnectionSource connectionSource, Class<?> type) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, type);
        } catch (SQLException e) {
            Log2.getHelper(ErrorReporter.class).logError(e);
        }
    }

    /**
     * Overload for tables defined by an ORMLite DatabaseTableConfig instead of an entity class;
     * errors are handled the same way.
     */
    private void createTableIfNotExists(ConnectionSource connectionSource, DatabaseTableConfig<?> tableConfig) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, tableConfig);
        } catch (SQLException e) {
            Log2.getHelper(ErrorReporter.class).logError(e);
        }
    }

    /**
     * Catches both java.sql.SQLException, which ORMLite's TableUtils throws, and the unchecked
     * android.database.SQLException, which SQLiteDatabase.execSQL throws. One failing statement,
     * such as adding a column that already exists, therefore does not abort the remaining
     * migration steps.
     */
    private void logErrors(SqlAction action) {
        try {
            action.doIt();
        } catch (SQLException | android.database.SQLException e) {
            Log2.getHelper(ErrorReporter.class).logError(e);
        }
    }

}
