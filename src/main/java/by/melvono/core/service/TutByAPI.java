/*
 * Gives the app one entry point to the news server and to its local ORMLite cache, and returns
 * results as RxJava Singles, Observables and Completables. Most reads take one of two paths: read
 * the cache and go to the server when the read fails or comes back empty, or, when a refresh is
 * forced, ask the server first and fall back to the cache. Server results are written into the
 * cache as they pass through. Archive loading chains news lists, full articles and image
 * prefetching page by page and reports progress along the way. Only the archive page loader and
 * getServerConfig pick a scheduler, so other database work runs on whichever thread subscribes.
 */
package by.melvono.core.service;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Pair;

import app.debug.AppContext;

import by.melvono.core.cache.dao.NewsItemDao;
import by.melvono.core.data.article.Article;
import by.melvono.core.data.article.ArticleMeta;
import by.melvono.core.data.categories.Category;
import by.melvono.core.data.channels.ChannelItem;
import by.melvono.core.data.city.City;
import by.melvono.core.data.city.Region;
import by.melvono.core.data.comments.Comment;
import by.melvono.core.data.comments.CommentItem;
import by.melvono.core.data.comments.CommentResult;
import by.melvono.core.data.comments.VoteResult;
import by.melvono.core.data.data.DataItem;
import by.melvono.core.data.favorites.Favorite;
import by.melvono.core.data.metalist.MetaItem;
import by.melvono.core.data.news.Audio;
import by.melvono.core.data.news.LastNews;
import by.melvono.core.data.news.NewsItem;
import by.melvono.core.data.news.VendorRecommendedNews;
import by.melvono.core.data.preferences.SimplePreferences;
import by.melvono.core.data.readInfo.ReadInfo;
import by.melvono.core.data.recommended.LocalRecommendedResult;
import by.melvono.core.data.statistics.StatisticsRequest;
import by.melvono.core.data.ta.TutAnalytics;
import by.melvono.core.data.top5.TopItem;
import by.melvono.core.data.tvprogram.TVItem;
import by.melvono.core.data.vote.Vote;
import by.melvono.core.data.weather.Weather;
import by.melvono.core.helper.DatabaseHelper;
import by.melvono.core.orm.dao.ArticleDao;
import by.melvono.core.orm.dao.CategoryImpl;
import by.melvono.core.orm.dao.ChannelItemDao;
import by.melvono.core.orm.dao.LastNewsDao;
import by.melvono.core.orm.dao.TVItemDao;
import by.melvono.core.server.http.rest.ServerConfig;
import by.melvono.core.service.api.ApiServerInterface;
import by.melvono.core.service.api.TutByClientApi;
import by.melvono.core.utils.Observables;
import by.melvono.core.utils.Runnables;


import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.text.AppInfo;
import app.text.Strings;
import app.text.Mapper;
import app.text.CollectionUtils;
import app.text.Log2;

import executors.AppExecutors;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.channel.ChannelConfig;
import app.channel.ChannelHandler;

import app.logging.ErrorReporter;

import jsonrpc.StatisticsRequestWrapper;

/**
 * Keeps no data of its own except the view plan; every read goes either to the server client or to
 * the database helper created in the constructor.
 */
public class TutByAPI {

    /**
     * Remote side; methods that only forward a call return this client's Single unchanged, so its
     * errors and threading reach the caller as they are.
     */
    private final ApiServerInterface mTutByApiService;
    /**
     * Local side; each DAO is taken from this helper at each call instead of being kept in a
     * field.
     */
    private final DatabaseHelper mDatabaseHelper;
    /**
     * Replaced wholesale by updateViewPlan and handed out by reference from getViewPlan, so a
     * caller that edits the returned map changes it for every other holder of that reference.
     */
    private Map<String, List<Integer>> mViewPlan = new HashMap<>();

    /**
     * Builds both collaborators from the same context; nothing is read from the server or the
     * database until a returned stream is subscribed.
     */
    public TutByAPI(Context context) {
        mTutByApiService = new TutByClientApi(context);
        mDatabaseHelper = new DatabaseHelper(context);
    }

    /**
     * Merges a search hit with its fetched data: publication date, region and category id come
     * from the meta item and the rest from the data item, while the literal false, the zeros and
     * the empty list fill the remaining constructor slots.
     */
    private NewsItem buildNewsItem(MetaItem metaItem, DataItem dataItem) {

        return new NewsItem(dataItem.getTitle(),
                dataItem.getTitleBel(),
                dataItem.getFrontImageUrlSize1(),
                dataItem.getFrontImageUrlSize2(),
                dataItem.getId(),
                dataItem.isPhoto(),
                metaItem.getPubDate(),
                dataItem.isVideo(),
                metaItem.getRegion(),
                dataItem.isInfographic(),
                metaItem.getCategoryId(),
                false,
                0,
                dataItem.isAdvert(),
                dataItem.isGeo(),
                0,
                dataItem.getLabel(),
                dataItem.getViewsCount(),
                Collections.emptyList());
    }

    /**
     * Variant for when only the data item is known: the publication date comes from the data item
     * itself, and region and category id are both set to zero.
     */
    private NewsItem buildNewsItem(DataItem item) {
        return new NewsItem(item.getTitle(), item.getTitleBel(), item.getFrontImageUrlSize1(),
                item.getFrontImageUrlSize2(), item.getId(), item.isPhoto(), item.getPubDate(), item.isVideo(), 0,
                item.isInfographic(), 0, false, 0, item.isAdvert(), item.isGeo(), 0, item.getLabel(),
                item.getViewsCount(), Collections.emptyList());
    }

    /**
     * Local-only add; the write runs on subscribe, and any exception it throws becomes the
     * Single's error through Single.create, so TRUE means the write returned normally.
     */
    public Single<Boolean> addFavorites(Favorite... favorites) {
        return Single.create((emitter) -> {
            mDatabaseHelper.getFavoriteDao().createOrUpdateAll(favorites);
            emitter.onSuccess(Boolean.TRUE);
        });
    }

    /**
     * Sends the favorite ids to the server and writes the favorites locally through doOnEvent,
     * which runs after both a success and a failure; the caller still receives the server's own
     * result or error.
     */
    public Single<Boolean> addFavorites(String token, Favorite... favorites) {
        return mTutByApiService.addFavorites(token, CollectionUtils.mapArray(favorites, Favorite::getFavoritesId))
                .doOnEvent((result, error) -> mDatabaseHelper.getFavoriteDao().createOrUpdateAll(favorites));
    }

    /**
     * Reports one article view at once; if the send fails, the view is queued as a row in the
     * analytics table, and the Single then reports whether that insert created a row.
     * sendArticleStatistics later sends and clears that table.
     */
    public Single<Boolean> addTutLog(int newsId) {
        return mTutByApiService.sendArticleStatistics(Collections.singletonList(new TutAnalytics(newsId)))
                .onErrorResumeNext(error -> Single.create((emitter) -> {
                    try {
                        emitter.onSuccess(
                                mDatabaseHelper.getTutAnalyticsDao().create(new TutAnalytics(newsId)) > 0
                        );
                    } catch (Throwable e) {
                        emitter.onError(e);
                    }
                }));
    }

    /**
     * Reads one page of last news from the cache; listnew goes to the DAO unchanged, and the int
     * limit is widened to the long count the DAO query takes.
     */
    private Single<List<LastNews>> getCachedLastNews(
            final LastNewsDao dao,
            final int offset, final int limit,
            final List<Integer> listnew, final boolean isMain)
    {
        return Single.create((emitter) -> {
            long count = limit;
            try {
                emitter.onSuccess(dao.getLastNews(offset, count, listnew, isMain));
            } catch (SQLException e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Loads one page of 25 last news, fetches the full articles for it, prefetches each item's
     * image and stores item and article. It emits the publication time from whichever article save
     * completes last, which the paging loop checks against its one-day cutoff.
     */
    private Single<Long> loadLastNews(
            LastNewsDao dao,
            City city,
            List<Integer> hidden,
            int offset,
            boolean is_main)
    {
        return getRemoteLastNews(dao, city.getId(), offset, 25, new ArrayList<>(), hidden, is_main)
                .flatMap(list -> mTutByApiService.getArticles(list, NewsItem::getId, AppInfo.getAppVersionTag(AppContext.get())))
                .flatMapObservable(Observable::fromIterable)
                .flatMap(pair -> saveNewsItem(pair, NewsItem::getId,
                        news -> news.isBigImage() ? news.getFrontImageUrlSize2() : news.getFrontImageUrlSize1(),
                        saved -> {
                            try {
                                // Stores the news item with the rubric id taken from its article;
                                // a database failure is only reported, so the article store that
                                // saveNewsItem runs next still happens.
                                mDatabaseHelper.getNewsItemDao().createOrUpdate(saved.first, saved.second.getRubricid());
                            } catch (SQLException e) {
                                Log2.getHelper(ErrorReporter.class).logError(e);
                            }
                        }).toObservable())
                .lastOrError();
    }

    /**
     * Fetches a page of last news, numbers it, writes it into the cache and then answers with a
     * cache read. Callers therefore get what getCachedLastNews returns for the same arguments, not
     * the raw server list.
     */
    private Single<List<LastNews>> getRemoteLastNews(
            final LastNewsDao dao,
            final int regid,
            final int offset,
            final int limit,
            final List<Integer> listnew,
            final List<Integer> listtop,
            final boolean isMain
    ) {
        return mTutByApiService.getLastNews(regid, offset, limit, listnew, listtop, isMain)
                .map((array) -> {
                    if (array != null) {
                        // The first page replaces the cached table entirely; later pages are added
                        // to what the earlier pages left.
                        if (offset == 0) {
                            mDatabaseHelper.clearLastNews();
                        }
                        for (int i = 0; i < array.size(); i++) {
                            // Positions treat offset as a page number: with offset 2 and limit 25
                            // the items get positions 50 to 74, so the pages keep their order in
                            // the cache.
                            array.get(i).setPosition(offset * limit + i);
                        }
                        return array;
                    } else {
                        return null;
                    }
                })
                .doOnSuccess((array) -> {
                    try {
                        // Store failures are only reported, so the flow still goes on to the cache
                        // read below.
                        dao.updateList(array);
                        // Records the refresh time under key -3; updateCategories and
                        // updateCategory remove that entry again.
                        mDatabaseHelper.getMetaDataInfoDao()
                                .updateTime(-3, Calendar.getInstance().getTimeInMillis());
                    } catch (Exception e) {
                        Log2.getHelper(ErrorReporter.class).logError(e);
                    }
                })
                .flatMap((x) -> getCachedLastNews(dao, offset, limit, listnew, isMain));
    }

    /**
     * Looks the id up in three tables in turn: cached news items, then last news, then the top
     * list. An id found in none of them yields false, and only a database error fails the Single.
     */
    public Single<Boolean> getIsGeo(int id) {
        return Single.create((emitter) -> {
            try {
                NewsItem nw = mDatabaseHelper.getNewsItemDao().queryForId(id);
                if (nw == null) {
                    nw = mDatabaseHelper.getLastNewsDao().queryForId(id);
                }

                if (nw != null) {
                    emitter.onSuccess(nw.isGeo());
                } else {
                    TopItem ti = mDatabaseHelper.getTop5Dao().queryForId(id);
                    emitter.onSuccess(ti != null && ti.isGeo());
                }
            } catch (SQLException e) {
                emitter.onError(e);
            }
        });
    }

    public Single<List<ChannelItem>> getChannels() {
        return getChannels(false);
    }

    /**
     * Reads the cache first unless forceRemote is set. Without it, a failed or empty cache read
     * goes to the server; with it, a failed server call falls back to the cache.
     */
    public Single<List<ChannelItem>> getChannels(boolean forceRemote) {
        // The DAO comes from an asynchronous helper, so a failure to obtain it fails the whole
        // Single before either source is tried.
        return mDatabaseHelper.getChannelsItemDaoObservable().flatMap(dao -> {
            if (forceRemote) {
                return getRemoteChannels(dao).onErrorResumeNext(getCachedChannels(dao));
            }
            // An empty list triggers one more server call, whether it came from the cache or from
            // the server fallback after a failed read.
            return getCachedChannels(dao).onErrorResumeNext(getRemoteChannels(dao)).flatMap(list -> {
                if (CollectionUtils.isEmpty(list)) {
                    return getRemoteChannels(dao);
                }
                return Single.just(list);
            });
        });
    }

    private Single<List<ChannelItem>> getCachedChannels(ChannelItemDao dao) {
        return Single.create((emitter) -> {
            try {
                emitter.onSuccess(dao.queryForAll());
            } catch (SQLException e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Replaces the cached channels with the server list; a failed write is only printed, so the
     * caller still gets the server list.
     */
    private Single<List<ChannelItem>> getRemoteChannels(ChannelItemDao dao) {
        return mTutByApiService.getChannels().doOnSuccess(list -> {
            try {
                dao.update(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Tries the cached regions first. If that lookup fails, getRegions fills the region table from
     * the server when the table is empty, and the same lookup runs once more.
     */
    public Single<City> getCity(int cityId) {
        return Single.<City>create((emitter) -> {
            try {
                emitter.onSuccess(mDatabaseHelper.getRegionsDao().findCity(cityId));
            } catch (SQLException e) {
                emitter.onError(e);
            }
        }).onErrorResumeNext(getRegions().flatMap(regions -> Single.<City>create((emitter) -> {
            try {
                emitter.onSuccess(mDatabaseHelper.getRegionsDao().findCity(cityId));
            } catch (SQLException e) {
                emitter.onError(e);
            }
        })));
    }

    private Single<List<TVItem>> getCachedTVProgram(TVItemDao dao, final int id, final long time) {
        return Single.create((emitter) -> {
            try {
                emitter.onSuccess(dao.load(id, time));
            } catch (SQLException e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Stores the server program under the same channel id and time it was requested for; write
     * errors are printed, and the server list still reaches the caller.
     */
    private Single<List<TVItem>> getRemoteTVProgram(TVItemDao dao, int id, long time) {
        return mTutByApiService.getTVProgram(id, time).doOnSuccess(list -> {
            try {
                dao.update(list, id, time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Reads cached last news whose id column is in the given list; no order is imposed here, and
     * the result need not follow the order of ids.
     */
    public Single<List<LastNews>> getLastNewsItems(final List<Integer> ids) {
        return Single.create((emitter) -> {
            try {
                emitter.onSuccess(mDatabaseHelper.getLastNewsDao().queryBuilder().where()
                        .in("id", ids).query());
            } catch (SQLException e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Pages through last news until it reaches news more than one day old, reporting progress as
     * the share of that day covered so far. It emits the publication time that ended the loop.
     */
    private Single<Long> loadLastNews(
            City city,
            boolean isManualUpdate,
            Consumer<Integer> p)
    {
        // Each value is the next offset to load. A BehaviorSubject replays its latest value to a
        // new subscriber, which is how retry ends up requesting the same offset again.
        final io.reactivex.subjects.BehaviorSubject<Integer> s = io.reactivex.subjects.BehaviorSubject.create();
        long now = System.currentTimeMillis();
        // Counts the pages requested so far; it is incremented once per finished page to produce
        // the next offset.
        final AtomicInteger i = new AtomicInteger(0);
        // Seeds offset 0 before anything subscribes; the subject keeps that value for the first
        // subscriber.
        s.onNext(i.get());

        // Loads page after page until the loaded news reach one day back
        // A failed page is loaded again, three times at most in all; then its error ends the load.
        return s.flatMapSingle((offset) ->
                    getHiddenCategories()
                            .flatMap((hidden) -> mDatabaseHelper.getLastNewsDaoObservable()
                                    .flatMap((dao) -> loadLastNews(dao, city, hidden, offset, isManualUpdate)
                                            .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))))
        ).doOnNext((time) -> {
            // Requests the next page as soon as one finishes, before the cutoff filter runs;
            // firstOrError below ends the subscription once a time passes that filter.
            s.onNext(i.incrementAndGet());

            // Progress is the age of the last saved news as a percentage of a day: a time six
            // hours back gives 21,600,000 * 100 / 86,400,000 = 25.
            long delta = now - time;
            long total = TimeUnit.DAYS.toMillis(1);

            p.accept((int) ((delta * 100L) / total));
        }).retry(3)
                .filter((time) -> time < now - TimeUnit.DAYS.toMillis(1))
                .firstOrError();
    }

    /**
     * Reads cached main news between the two times, ordered by position; needPre goes to the DAO
     * unchanged.
     */
    public Single<List<NewsItem>> getCachedMainNewsBatch(long timeFrom, long timeTo, boolean needPre) {
        return Single.create((emitter) -> {
            try {
                emitter.onSuccess(mDatabaseHelper.getNewsItemDao().getBatchListByPosition(timeFrom, timeTo, needPre));
            } catch (SQLException e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Reads up to amount cached items stored under category key -6, starting at offset 0, with
     * ordering on and filtering off in the DAO's terms.
     */
    public Single<List<NewsItem>> getCachedRecommendedAds(final int amount) {
        return Single.create((emitter) -> {
            try {
                emitter.onSuccess(mDatabaseHelper.getNewsItemDao().getList(-6, 0L, amount, true, false));
            } catch (SQLException e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Queries related cached news, then moves each item with a nonzero position into that 1-based
     * slot, keeping the other items in their query order.
     */
    public Single<List<NewsItem>> getCachedRecommendedNews(final long idNews, final long topicId, final boolean notMain,
                                                           final boolean notGeo, final Integer... notCategoryIds) {
        return Single.<List<NewsItem>>create((emitter) -> {
            try {
                emitter.onSuccess(mDatabaseHelper.getNewsItemDao().getRecommendedNews(idNews, topicId, notMain, notGeo, notCategoryIds));
            } catch (SQLException e) {
                emitter.onError(e);
            }
        }).map(list -> {
            // Items with a fixed position are taken out and put back at that position
            List<NewsItem> result = new ArrayList<>(list);
            List<NewsItem> positioned = new ArrayList<>();
            // Walking backwards keeps the remaining indices valid while items are removed.
            // Example: A0 B2 C0 D0 E1 leaves [A,C,D] and positioned [E,B]; after sorting, E goes
            // to index 0 and B to index 1, which gives [E,B,A,C,D].
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getPosition() != 0) {
                    positioned.add(result.remove(i));
                }
            }
            Collections.sort(positioned, (a, b) -> Integer.compare(a.getPosition(), b.getPosition()));
            for (NewsItem item : positioned) {
                // A position not below the current size does not fit, so that item is appended at
                // the end instead.
                if (item.getPosition() < result.size()) {
                    result.add(item.getPosition() - 1, item);
                    continue;
                }
                result.add(item);
            }
            return result;
        });
    }

    /**
     * Returns the first favorite whose idFavorite matches, or null when there is no match or the
     * query throws.
     */
    private Favorite getFavorite(int idFavorite) {
        Favorite favorite = null;
        try {
            List<Favorite> list = mDatabaseHelper.getFavoriteDao().queryForEq("idFavorite", idFavorite);
            if (list.size() > 0) {
                favorite = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return favorite;
    }

    /**
     * Read records for the given ids; a failed query counts as nothing read, so this Single never
     * errors on SQL problems.
     */
    private Single<List<ReadInfo>> getReadInfo(List<Integer> ids) {
        return Single.create((emitter) -> {
            try {
                emitter.onSuccess(mDatabaseHelper.getReadInfo().queryForIds(ids));
            } catch (SQLException e) {
                emitter.onSuccess(new ArrayList<>());
            }
        });
    }

    /**
     * Fetches an article, stores it through loadArticle and returns the stored result; if storing
     * throws, the server copy is returned unsaved. If the server call fails, the cached copy is
     * used instead, and only when there is none does the server error reach the caller.
     */
    private Single<Article> getRemoteArticle(ArticleDao dao, int id, long time) {
        return mTutByApiService.getArticle(id, AppInfo.getAppVersionTag(AppContext.get()), time)
                .map(article -> {
                    try {
                        return dao.loadArticle(article, id);
                    } catch (Exception e) {
                        return article;
                    }
                })
                .onErrorResumeNext(error -> Single.<Article>create((emitter) -> {
                    try {
                        Article article = dao.queryForId(id);
                        if (article != null) {
                            emitter.onSuccess(article);
                        } else {
                            emitter.onError(error);
                        }
                    } catch (SQLException e) {
                        emitter.onError(error);
                    }
                }));
    }

    /**
     * Stores the server categories and only then runs runnable; if storing throws, runnable is
     * skipped, but the server list is still returned.
     */
    private Single<List<Category>> getRemoteCategories(boolean full, Runnable runnable) {
        return mTutByApiService.getCategories(full).doOnSuccess(list -> {
            try {
                mDatabaseHelper.getCategoriesDao().update(() -> list);
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Fetches the first 9 news of category 50 with no excluded ids and hands them to
     * updateMainNews; emits the last publication time that the save produces.
     */
    private Single<Long> loadMainNews(City city, boolean isManualUpdate) {
        return getCategoryNews(city, Collections.emptyList(), 50, 0, 9, isManualUpdate)
                .flatMapObservable(list -> updateMainNews(list)).lastOrError();
    }

    /**
     * Prefetches the item's image through Picasso, then runs saver and stores the article with
     * loadArticle, emitting the article's publication time. Both Picasso callbacks go on with the
     * same pair, so a failed image never blocks the save.
     */
    private <Data> Single<Long> saveNewsItem(Pair<Data, Article> pair, Mapper<Data, Integer> idExtractor,
            Mapper<Data, String> imageExtractor, Consumer<Pair<Data, Article>> saver) {
        return Single.<Pair<Data, Article>>create((emitter) -> Picasso.get().load(imageExtractor.map(pair.first))
                .fetch(new Callback() {
                    @Override
                    public void onError(Exception e) {
                        emitter.onSuccess(pair);
                    }

                    @Override
                    public void onSuccess() {
                        emitter.onSuccess(pair);
                    }
                }))
                .flatMap(loaded -> Observables.logTime("saveToDb",
                        mDatabaseHelper.getArticlesDaoObservable()
                                .flatMap(dao -> Single.<Article>create((emitter) -> {
                                    try {
                                        // saver runs before the article is stored; an exception
                                        // from either one fails this item's Single, and the error
                                        // is logged before it propagates.
                                        saver.accept(loaded);
                                        emitter.onSuccess(dao.loadArticle(loaded.second, idExtractor.map(loaded.first)));
                                    } catch (Exception e) {
                                        emitter.onError(e);
                                    }
                                }))
                                .map(Article::getPublished)
                                .doOnError(e -> Log.d("Archive load", "error ", e))));
    }

    /**
     * Saves the list as category 50 with the current time before any article is fetched, so the
     * list stays cached even if article loading fails later; it then emits one publication time
     * per saved article.
     */
    private Observable<Long> updateMainNews(List<NewsItem> list) {
        return Single.<List<NewsItem>>create((emitter) -> {
                    saveCategoryNews(list, 50, Calendar.getInstance().getTimeInMillis());
                    emitter.onSuccess(list);
                })
                .flatMap(saved -> mTutByApiService.getArticles(list, NewsItem::getId, AppInfo.getAppVersionTag(AppContext.get())))
                .flatMapObservable(Observable::fromIterable)
                .flatMapSingle(pair -> saveNewsItem(pair, NewsItem::getId,
                        item -> item.isBigImage() ? item.getFrontImageUrlSize2() : item.getFrontImageUrlSize1(),
                        savedPair -> {
                            try {
                                mDatabaseHelper.getNewsItemDao().createOrUpdate(savedPair.first, savedPair.second.getRubricid());
                            } catch (SQLException e) {
                                Log2.getHelper(ErrorReporter.class).logError(e);
                            }
                        }));
    }

    /**
     * Errors are reported and swallowed, so the caller gets no sign of a failure.
     */
    public void clearCachedCategoryNews(int categoryId) {
        try {
            mDatabaseHelper.getNewsItemDao().clearCategory(categoryId);
        } catch (Throwable e) {
            Log2.getHelper(ErrorReporter.class).logError(e);
        }
    }

    /**
     * Deletes on the server and, through doOnEvent, locally as well, whatever the server answers.
     */
    public Single<Boolean> deleteFavorites(String token, List<Integer> list) {
        return mTutByApiService.deleteFavorites(token, list)
                .doOnEvent((result, error) -> mDatabaseHelper.getFavoriteDao().deleteByNewsIds(list));
    }

    /**
     * Local-only delete; any exception from the DAO becomes the Single's error, otherwise the
     * result is TRUE.
     */
    public Single<Boolean> deleteFavorites(List<Integer> list) {
        return Single.create((emitter) -> {
            mDatabaseHelper.getFavoriteDao().deleteByNewsIds(list);
            emitter.onSuccess(Boolean.TRUE);
        });
    }

    public Single<Article> getArticle(int id) {
        return getArticle(id, false, 0L);
    }

    /**
     * Negative ids fail at once. Otherwise the cached article is used unless forceRemote is set.
     * When the article is missing or the lookup fails, the error path calls getRemoteArticle with
     * time 0 instead of the given time.
     */
    public Single<Article> getArticle(int id, boolean forceRemote, long time) {
        if (id >= 0) {
            return mDatabaseHelper.getArticlesDaoObservable().flatMap(dao -> Single.<Article>create((emitter) -> {
                        Article article = null;
                        try {
                            article = dao.queryForId(id);
                        } catch (SQLException e) {
                            // a failed lookup is treated as a missing article
                        }
                        if (!emitter.isDisposed()) {
                            if (article != null) {
                                emitter.onSuccess(article);
                            } else {
                                emitter.onError(new IllegalArgumentException());
                            }
                        }
                    })
                    .flatMap(article -> {
                        if (article != null && !forceRemote) {
                            return Single.just(article);
                        }
                        return getRemoteArticle(dao, id, time);
                    })
                    .onErrorResumeNext(getRemoteArticle(dao, id, 0L)));
        }
        return Single.error(new IllegalArgumentException("id = null"));
    }

    public Single<ArticleMeta> getArticleMeta(int id) {
        return mTutByApiService.getArticleMeta(id);
    }

    /**
     * Synchronous read; a failed query gives an empty list.
     */
    public List<Category> getCachedCategories() {
        try {
            return mDatabaseHelper.getCategoriesDao().queryForAll();
        } catch (SQLException e) {
            return Collections.emptyList();
        }
    }

    public Single<List<NewsItem>> getCachedCategoryNewsBatch(int categoryId, long timeFrom, long timeTo, boolean needPre) {
        return Single.create((emitter) -> {
            try {
                emitter.onSuccess(mDatabaseHelper.getNewsItemDao().getBatchListByTime(categoryId, timeFrom, timeTo, needPre));
            } catch (SQLException e) {
                emitter.onError(e);
            }
        });
    }

    public Single<List<TopItem>> getCachedExclusiveNews(int count) {
        return Single.create((emitter) -> {
            try {
                emitter.onSuccess(mDatabaseHelper.getTop5Dao().getTop5FromDB(count));
            } catch (SQLException e) {
                emitter.onError(e);
            }
        });
    }

    public Single<List<TopItem>> getCachedFeaturedNewsBatch(long timeFrom, long timeTo) {
        return Single.create((emitter) -> {
            try {
                emitter.onSuccess(mDatabaseHelper.getTop5Dao().getBatchListByTime(timeFrom, timeTo));
            } catch (SQLException e) {
                emitter.onError(e);
            }
        });
    }

    public Single<List<LastNews>> getCachedLastNewsObservable(int offset, int limit, boolean isMain) {
        return Single.create((emitter) -> {
            try {
                emitter.onSuccess(mDatabaseHelper.getLastNewsDao().getLastNews(offset, limit, isMain));
            } catch (SQLException e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * The offset is page * pageSize: page 3 with a pageSize of 20 starts at item 60.
     */
    public Single<List<NewsItem>> getCachedNewsList(int categoryId, int page, long pageSize, boolean ordered,
            boolean filtered) {
        return Single.create((emitter) -> {
            try {
                emitter.onSuccess(mDatabaseHelper.getNewsItemDao().getList(categoryId, page * pageSize, pageSize,
                        ordered, filtered));
            } catch (SQLException e) {
                emitter.onError(e);
            }
        });
    }

    public Single<List<Category>> getCategories(Runnable runnable) {
        return getCategories(false, false, runnable);
    }

    /**
     * With refresh set, the server is asked directly. Otherwise the cache is read, and an empty
     * result becomes an IllegalStateException so that onErrorResumeNext loads from the server.
     * Every path ends with a sorted copy in Category's natural order.
     */
    public Single<List<Category>> getCategories(boolean refresh, boolean full, Runnable runnable) {
        return Single.<CategoryImpl>create((emitter) -> {
                    try {
                        emitter.onSuccess(mDatabaseHelper.getCategoriesDao());
                    } catch (SQLException e) {
                        emitter.onError(e);
                    }
                })
                .flatMap(dao -> {
                    if (refresh) {
                        return getRemoteCategories(full, runnable);
                    }
                    return Single.<List<Category>>create((emitter) -> {
                                try {
                                    emitter.onSuccess(dao.queryForAll());
                                } catch (Exception e) {
                                    emitter.onError(e);
                                }
                            })
                            .filter(list -> !CollectionUtils.isEmpty(list))
                            .switchIfEmpty(Single.error(new IllegalStateException("There is no categories")))
                            .onErrorResumeNext(getRemoteCategories(full, runnable));
                })
                .map(list -> CollectionUtils.sortedCopy(list, Category::compareTo));
    }

    /**
     * Falls back to a category built from the id and two empty strings when no loaded category
     * matches.
     */
    public Single<Category> getCategoryById(int id, Runnable runnable) {
        return getCategories(false, false, runnable).flatMapObservable(Observable::fromIterable).filter(category -> category.getId() == id)
                .first(new Category(id, "", ""));
    }

    /**
     * Only the city's id is used; list goes to the server unchanged.
     */
    public Single<List<NewsItem>> getCategoryNews(City city, List<Integer> list, int categoryId, int offset, int limit,
            boolean isManualUpdate) {
        return mTutByApiService.getCategoryNews(city.getId(), categoryId, offset, limit, list, isManualUpdate);
    }

    public Single<List<CommentItem>> getComments(int id, int skip, int top, int siteId) {
        return mTutByApiService.getComments(id, skip, top, siteId);
    }

    public Single<List<Integer>> getFavorites(String token) {
        return mTutByApiService.getFavorites(token);
    }

    /**
     * Newest first by the id column; a failed query gives an empty list.
     */
    public Single<List<Favorite>> getFavorites() {
        return Single.create((emitter) -> {
            try {
                emitter.onSuccess(mDatabaseHelper.getFavoriteDao().queryBuilder().orderBy("id", false).query());
            } catch (SQLException e) {
                emitter.onSuccess(new ArrayList<>());
            }
        });
    }

    public Single<String> getFullPage(String url) {
        return mTutByApiService.getHtml(url);
    }

    /**
     * Ids of categories whose isShowDB column is false; getLastNews and the archive loader send
     * them to the server.
     */
    public Single<List<Integer>> getHiddenCategories() {
        return Single.create((emitter) -> {
            try {
                emitter.onSuccess(CollectionUtils.map(mDatabaseHelper.getCategoriesDao().queryForEq("isShowDB", Boolean.FALSE),
                        Category::getId));
            } catch (Throwable e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Uses the same cache and server choice as getChannels. The hidden ids go to the server as the
     * listtop argument, while list is used both for the server call and for the cache read.
     */
    public Single<List<LastNews>> getLastNews(City city, int offset, int limit, boolean forceRemote, List<Integer> list,
            boolean isMain) {
        return getHiddenCategories().flatMap(hidden -> mDatabaseHelper.getLastNewsDaoObservable().flatMap(dao -> {
            if (forceRemote) {
                return getRemoteLastNews(dao, city.getId(), offset, limit, list, hidden, isMain);
            }
            return getCachedLastNews(dao, offset, limit, list, isMain)
                    .onErrorResumeNext(getRemoteLastNews(dao, city.getId(), offset, limit, list, hidden, isMain))
                    .flatMap(cached -> {
                        if (CollectionUtils.isEmpty(cached)) {
                            return getRemoteLastNews(dao, city.getId(), offset, limit, list, hidden, isMain);
                        }
                        return Single.just(cached);
                    });
        }));
    }

    public LastNews getLastNewsItem(int id) throws SQLException {
        return mDatabaseHelper.getLastNewsDao().queryForId(id);
    }

    public Single<LocalRecommendedResult> getLocalRecommendedNews(int newsId, City city, int count) {
        return mTutByApiService.getLocalRecommendedNews(newsId, city.getId(), count);
    }

    /**
     * Rates for a date come from the cache when present; otherwise they come from the server and
     * are stored under that date. Each rate becomes a ChannelConfig labelled with amount and
     * source currency, so 100 and "USD" give "100 USD". getRatesResultDao runs when this method is
     * called, not at subscribe.
     */
    public Single<List<ChannelConfig>> getNbRates(long date) {
        return Single.just(mDatabaseHelper.getRatesResultDao())
                .flatMap(dao -> Single.just(dao.queryByDate(date)).flatMap(list -> {
                    if (!CollectionUtils.isEmpty(list)) {
                        return Single.just(list);
                    }
                    return mTutByApiService.getNbRates(date).doOnSuccess(remote -> dao.createOrUpdateAll(date, remote));
                }))
                .flatMapObservable(Observable::fromIterable)
                .map(result -> new ChannelConfig(String.format(Locale.getDefault(), "%d %s", result.getAmount(),
                        result.getFromCurrency()), result.getFromCurrency(), result.getToCurrency(),
                        new ChannelHandler(new Date(date), result.getRate(), result.getChange()), null))
                .toList();
    }

    /**
     * A failure to obtain the DAO fails the Single, but a failed query only yields an empty list.
     */
    public Single<List<NewsItem>> getNewsItems(List<Integer> list) {
        return Single.<NewsItemDao>create((emitter) -> {
                    try {
                        emitter.onSuccess(mDatabaseHelper.getNewsItemDao());
                    } catch (SQLException e) {
                        emitter.onError(e);
                    }
                })
                .flatMap(dao -> Single.just(dao).map(same -> {
                    try {
                        return dao.getItemsByIdNews(list);
                    } catch (SQLException e) {
                        return new ArrayList<>();
                    }
                }));
    }

    public Single<List<NewsItem>> getPopularNews(City city, int count) {
        return mTutByApiService.getPopularNews(city.getId(), count);
    }

    /**
     * Only an empty table sends the request to the server: its regions are sorted by name, stored
     * and returned. A failed store is rethrown as a RuntimeException and fails the Single.
     */
    public Single<List<Region>> getRegions() {
        return Single.<List<Region>>create((emitter) -> {
                    try {
                        emitter.onSuccess(mDatabaseHelper.getRegionsDao().queryForAll());
                    } catch (SQLException e) {
                        emitter.onError(e);
                    }
                })
                .flatMap(list -> {
                    if (list.size() == 0) {
                        return mTutByApiService.getRegions()
                                .map(regions -> CollectionUtils.sortedCopy(regions,
                                        (region, region1) -> region.getName().compareTo(region1.getName())))
                                .doOnSuccess(regions -> {
                                    try {
                                        mDatabaseHelper.getRegionsDao().updateList(regions);
                                    } catch (Exception e) {
                                        throw new RuntimeException(e);
                                    }
                                });
                    }
                    return Single.just(list);
                });
    }

    public Single<List<TopItem>> getRemoteExclusiveNews(City city, int count) {
        return mTutByApiService.getExclusiveNews(city.getId(), count);
    }

    /**
     * Converts each data item with the region-less builder and replaces the cached news items with
     * the result; a failed store is reported, and the list is still returned.
     */
    public Single<List<NewsItem>> getRemoteNewsItems(List<Integer> list) {
        return mTutByApiService.getData(list).flatMapObservable(Observable::fromIterable).map(item -> buildNewsItem(item)).toList()
                .doOnSuccess(items -> {
                    try {
                        mDatabaseHelper.getNewsItemDao().update(() -> items);
                    } catch (SQLException e) {
                        Log2.getHelper(ErrorReporter.class).logError(e);
                    }
                });
    }

    public InputStream getResource(String path) throws IOException {
        return mTutByApiService.getResource(path);
    }

    /**
     * Emits, one by one and in sorted order, every category except ids 50, -3, 99011 and -5, using
     * the cache or a server load as getCategories decides.
     */
    public Observable<Category> getRubricsObservable() {
        return getCategories(false, false, Runnables.empty())
                .map(list -> CollectionUtils.filter(list,
                        category -> !Arrays.asList(new Integer[]{50, -3, 99011, -5}).contains(category.getId())))
                .flatMapObservable(Observable::fromIterable);
    }

    /**
     * Fetches on the background executor, calls the callback on the Android main thread and only
     * prints errors; the subscription is not kept, so the request cannot be canceled.
     */
    public void getServerConfig(String url, Consumer<ServerConfig> callback) {
        mTutByApiService.getServerConfig(url).subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(callback::accept, Throwable::printStackTrace);
    }

    public Single<SimplePreferences> getSettings(String token, List<String> keys) {
        return mTutByApiService.getSettings(token, keys);
    }

    public Single<List<TVItem>> getTVProgram(int id, long time) {
        return getTVProgram(id, time, false);
    }

    /**
     * Uses the same cache and server choice as getChannels, keyed by channel id and time.
     */
    public Single<List<TVItem>> getTVProgram(int id, long time, boolean forceRemote) {
        return Single.<TVItemDao>create((emitter) -> {
                    try {
                        emitter.onSuccess(mDatabaseHelper.getTVItemDao());
                    } catch (SQLException e) {
                        emitter.onError(e);
                    }
                })
                .flatMap(dao -> {
                    if (forceRemote) {
                        return getRemoteTVProgram(dao, id, time).onErrorResumeNext(getCachedTVProgram(dao, id, time));
                    }
                    // An empty program, whether it came from the cache or from the server
                    // fallback, triggers one more server request.
                    return getCachedTVProgram(dao, id, time).onErrorResumeNext(getRemoteTVProgram(dao, id, time)).flatMap(list -> {
                        if (CollectionUtils.isEmpty(list)) {
                            return getRemoteTVProgram(dao, id, time);
                        }
                        return Single.just(list);
                    });
                });
    }

    /**
     * Exposes the underlying client for calls that this class does not wrap.
     */
    public ApiServerInterface getTutByClientApi() {
        return mTutByApiService;
    }

    public Single<List<VendorRecommendedNews>> getVendorRecommendedNews(String s, String s1, String s2, String s3) {
        return mTutByApiService.getVendorRecommendedNews(s, s1, s2, s3);
    }

    public Map<String, List<Integer>> getViewPlan() {
        return mViewPlan;
    }

    /**
     * Visible subset of getCategories with default flags; runnable runs only when the categories
     * had to be loaded and stored from the server.
     */
    public Single<List<Category>> getVisibleCategories(Runnable runnable) {
        return getCategories(runnable).flatMapObservable(Observable::fromIterable).filter(Category::isVisible).toList();
    }

    /**
     * Database errors go straight to the caller.
     */
    public Vote getVote(String s, int id, String s1) throws SQLException {
        return mDatabaseHelper.getVote().getVote(s, id, s1);
    }

    public Single<Weather> getWeather(long time, int cityId) {
        return mTutByApiService.getWeather(time, cityId);
    }

    public boolean isFavorite(int id) {
        return getFavorite(id) != null;
    }

    /**
     * A failed check is reported and answered with true.
     */
    public boolean isUpdate(int categoryId) {
        try {
            return mDatabaseHelper.getMetaDataInfoDao().isAutoUpdate(categoryId);
        } catch (Exception e) {
            Log2.getHelper(ErrorReporter.class).logError(e);
            return true;
        }
    }

    /**
     * Loads main news and last news at the same time. Main news reports 10 when done, and last
     * news reports its own percentage plus 10. The result is the time from whichever of the two
     * finishes last.
     */
    public Single<Long> loadNewsArchive(City city, boolean isManualUpdate, Consumer<Integer> progress) {
        return Single.merge(loadMainNews(city, isManualUpdate).doOnSuccess(time -> progress.accept(10)),
                loadLastNews(city, isManualUpdate, value -> progress.accept(value + 10))).lastOrError();
    }

    /**
     * There is no try here: an exception from the DAO becomes the Single's error through
     * Single.create.
     */
    public Single<List<Audio>> loadPlaylist(List<Integer> list) {
        return Single.create((emitter) -> emitter.onSuccess(mDatabaseHelper.getAudioDao().getAll(list)));
    }

    /**
     * createIfNotExists leaves an existing row with the same id untouched, so marking the same
     * news twice has no further effect.
     */
    public void markAsRead(ReadInfo info) throws SQLException {
        mDatabaseHelper.getReadInfo().createIfNotExists(info);
    }

    /**
     * Stores the list under categoryId and records time as that category's refresh time; errors
     * are reported, not thrown.
     */
    public void saveCategoryNews(List<? extends NewsItem> list, int categoryId, long time) {
        try {
            mDatabaseHelper.getNewsItemDao().updateList(() -> list, categoryId);
            mDatabaseHelper.getMetaDataInfoDao().updateTime(categoryId, time);
        } catch (Throwable e) {
            Log2.getHelper(ErrorReporter.class).logError(e);
        }
    }

    /**
     * Replaces the cached top list; errors are reported, not thrown.
     */
    public void saveExclusiveNews(List<TopItem> list) {
        try {
            mDatabaseHelper.getTop5Dao().update(() -> list);
        } catch (Throwable e) {
            Log2.getHelper(ErrorReporter.class).logError(e);
        }
    }

    /**
     * Asks the server for matching meta items, keeps the ones already cached, fetches data and
     * read state for the rest, and returns cached and fetched items together in one list.
     */
    public Single<List<NewsItem>> search(List<Integer> list, String query) {
        return mTutByApiService.search(list, query).flatMap(metaItems -> Single.<List<NewsItem>>create((emitter) -> {
                    try {
                        emitter.onSuccess(mDatabaseHelper.getNewsItemDao()
                                .getItemsByIdNews(CollectionUtils.map(metaItems, MetaItem::getId)));
                    } catch (SQLException e) {
                        emitter.onError(e);
                    }
                })
                .map(cached -> {
                    // Splits the results into cached news and meta items that still have to be loaded
                    List<NewsItem> found = new ArrayList<>();
                    // Keyed by id, so each fetched data item can be matched back to its meta item.
                    Map<Integer, MetaItem> missing = new HashMap<>();
                    for (MetaItem metaItem : metaItems) {
                        NewsItem cachedItem = null;
                        for (NewsItem item : cached) {
                            if (Strings.areEqual(item.getId(), metaItem.getId())) {
                                cachedItem = item;
                                break;
                            }
                        }
                        if (cachedItem == null) {
                            missing.put(metaItem.getId(), metaItem);
                        } else {
                            found.add(cachedItem);
                        }
                    }
                    return new Pair<>(found, missing);
                })
                .flatMap(pair -> Observable.merge(Observable.fromIterable(pair.first),
                        Observable.just(pair.second).map(Map::keySet).map(ArrayList::new).flatMap(ids -> {
                            // No request is made when every result was already cached.
                            if (ids.size() > 0) {
                                // Data and read state are fetched together; the read side cannot
                                // fail on SQL errors, since getReadInfo turns them into an empty
                                // list.
                                return Single.zip(mTutByApiService.getData(new ArrayList<>(ids)), getReadInfo(ids),
                                        Pair::new)
                                        .flatMapObservable(dataAndRead -> Single.just(dataAndRead.first).flatMapObservable(Observable::fromIterable)
                                                .map(item -> buildNewsItem(pair.second.get(item.getId()), item))
                                                .map(item -> {
                                                    for (ReadInfo info : dataAndRead.second) {
                                                        if (Strings.areEqual(info.getId(), item.getId())) {
                                                            // The item is marked read when any read record
                                                            // shares its id.
                                                            item.setIsRead(true);
                                                        }
                                                    }
                                                    return item;
                                                }));
                            }
                            return Observable.empty();
                        })).toList()));
    }

    /**
     * Sends every queued view and deletes exactly those rows once the server answers true; a false
     * answer keeps them for the next call. With nothing queued, it answers FALSE without making a
     * request. Query and delete errors are rethrown as RuntimeException and fail the Single.
     */
    public Single<Boolean> sendArticleStatistics() {
        return Single.<Dao>create((emitter) -> {
                    try {
                        emitter.onSuccess(mDatabaseHelper.getTutAnalyticsDao());
                    } catch (SQLException e) {
                        emitter.onError(e);
                    }
                })
                .flatMap(dao -> {
                    try {
                        List<TutAnalytics> list = dao.queryForAll();
                        if (!CollectionUtils.isEmpty(list)) {
                            return mTutByApiService.sendArticleStatistics(list).doOnSuccess(sent -> {
                                if (sent) {
                                    try {
                                        dao.delete(list);
                                    } catch (SQLException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            });
                        }
                        return Single.just(Boolean.FALSE);
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                });
    }

    public Completable sendStatistics(int id, String event, int value) {
        // Wraps the event in a request to a fixed portal path; the Completable is the one the
        // server client returns.
        return mTutByApiService.sendStatistics(new StatisticsRequestWrapper<>("/portal/news/writevideostat",
                new StatisticsRequest(id, event, value)));
    }

    public Single<String> sendStats(String stats) {
        return mTutByApiService.sendStats(stats);
    }

    public void setVote(String s, int id, String s1, boolean value) throws SQLException {
        mDatabaseHelper.getVote().setVote(s, id, s1, value);
    }

    public Single<CommentResult> submitComment(Comment comment, String s, String s1) {
        return mTutByApiService.submitComment(comment, s, s1);
    }

    public Single<VoteResult> submitVote(String s, String s1, int id, String s2, boolean value, String s3) {
        return mTutByApiService.submitVote(s, s1, id, s2, value, s3);
    }

    /**
     * Updates each category, then removes the stored refresh info for keys -3, 50 and -2. Key -3
     * is where getRemoteLastNews records its time, and 50 is the category saved by updateMainNews.
     * Any failure stops the sequence and is printed.
     */
    public void updateCategories(List<Category> list) {
        try {
            for (Category category : list) {
                mDatabaseHelper.getCategoriesDao().update(category);
            }
            mDatabaseHelper.getMetaDataInfoDao().removeForCategory(-3);
            mDatabaseHelper.getMetaDataInfoDao().removeForCategory(50);
            mDatabaseHelper.getMetaDataInfoDao().removeForCategory(-2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-category form of updateCategories; only SQL errors are caught here.
     */
    public void updateCategory(Category category) {
        try {
            mDatabaseHelper.getCategoriesDao().update(category);
            mDatabaseHelper.getMetaDataInfoDao().removeForCategory(-3);
            mDatabaseHelper.getMetaDataInfoDao().removeForCategory(50);
            mDatabaseHelper.getMetaDataInfoDao().removeForCategory(-2);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateNewsOrders(List<Integer> list) {
        try {
            // Passes the id order to the DAO; failures are printed, not thrown.
            mDatabaseHelper.getNewsItemDao().updateOrders(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Single<Object> updateSettings(String token, SimplePreferences preferences) {
        return mTutByApiService.updateSettings(token, preferences);
    }

    public void updateViewPlan(Map<String, List<Integer>> mViewPlan) {
        // Replaces the reference; the parameter shadows the field, which is why this is needed.
        this.mViewPlan = mViewPlan;
    }

}
