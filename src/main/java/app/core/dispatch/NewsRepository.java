/*
 * Builds lists of display entries (NewsItem2) for the news screens from the api field, which
 * serves both network requests and a local cache. Most list loaders follow the same path. They
 * read raw items from the cache or the network and, on a refresh, store the fresh items back. Then
 * they look up a category and map each item into an entry through newsPage or newsPageFlagged. On
 * a refresh the fresh list is saved first and only then is the cached Single subscribed, so the
 * returned entries are read back from the cache. Recommended ads share a mutable view plan held by
 * the api: one call stores it, and later calls read and rotate it.
 */
package app.core.dispatch;

import android.app.Activity;

import by.melvono.core.data.article.Article;
import by.melvono.core.data.article.Image;
import by.melvono.core.data.categories.Category;
import by.melvono.core.data.favorites.Favorite;
import by.melvono.core.data.news.Audio;
import by.melvono.core.data.news.LastNews;
import by.melvono.core.data.news.NewsItem;
import by.melvono.core.data.news.VendorRecommendedNews;
import by.melvono.core.data.preferences.SimplePreferences;
import by.melvono.core.data.readInfo.ReadInfo;
import by.melvono.core.data.recommended.LocalRecommendedResult;
import by.melvono.core.data.top5.TopItem;
import by.melvono.core.jsonrpc.JsonRPCListResult;
import by.melvono.core.service.TutByAPI;
import by.melvono.core.utils.Runnables;
import by.dalviria.android.app.BaseApplication;

import app.text.Strings;
import app.text.CollectionUtils;
import app.text.MapUtils;
import app.text.Log2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import io.reactivex.SingleSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import executors.AppExecutors;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import news.fragment.NewsItem2;

import androidx.core.util.Pair;

import settings.AppPreferences;

import app.logging.ErrorReporter;

import errors.ErrorConsumer;

public class NewsRepository {

    /**
     * Every query, cache write and settings call goes through this object; the repository keeps no
     * other state of its own.
     */
    public final TutByAPI api;

    public NewsRepository( TutByAPI api) {
        this.api = api;
    }

    /**
     * Entries use the small front image unless an item is already flagged big. The int is the
     * category id that is looked up once for the whole list.
     */
    public <News extends NewsItem> Single<List<NewsItem2>> newsPage(List<News> list, int i) {
        return newsPageFlagged(list, i, false);
    }

    /**
     * Fetches only the one category named by i and pairs it with every item, so each entry gets
     * that category's id even when the item's own category differs. An empty list returns an empty
     * list at once, with no category lookup. The output keeps the input order, since map over
     * fromIterable runs in sequence.
     */
    public <News extends NewsItem> Single<List<NewsItem2>> mapCategoryNews(List<News> list, int i, final BiFunction<Category, News, NewsItem2> function) {
        return CollectionUtils.isEmpty(list)
            ? Single.just(new ArrayList<>())
            : api.getCategoryById(i, TaskDispatch.createDispatchTask(System.currentTimeMillis())).flatMapObservable((category) ->
            Observable.fromIterable(list).map((news) -> function.apply(category, news)))
            .toList();
    }

    /**
     * When z is true, every entry uses the larger front image, not only the items already flagged
     * big.
     */
    public <News extends NewsItem> Single<List<NewsItem2>> newsPageFlagged(List<News> list, int i, final boolean z) {
        return mapCategoryNews(list, i, (category, news) -> toEntryForCategory(z, category, news));
    }

    public Single<List<NewsItem2>> categoryNewsCached(
        int categoryId,
        int position,
        int positions,
        boolean isLarge,
        boolean update) {

        // Built before the branch but not yet subscribed. In the update path it runs only after
        // the fresh page has been stored, so it reads the new rows.
        Single cached = api.getCachedNewsList(categoryId, position, positions, isLarge, false)
            .flatMap((items) -> pageNews(categoryId, items));

        // Update path: fetch the page remotely, number it, and replace the cached range. The
        // fetched list is then discarded and the cache read is returned instead.
        return update
            ? api.getCategoryNews(BaseApplication.getInstance().getLanguage(), Collections.emptyList(), categoryId, position, positions, isLarge)
            .map((items) -> assignListPositions(position, positions, items))
            .doOnSuccess((items) -> storeCategoryRange(categoryId, position, items))
            .flatMap((items) -> identityMerged(cached, items))

            : cached;
    }

    private List assignListPositions(int variant, int pageState, List items) {
        // A page's first position is the product of the two ints; for example, 2 and 10 give 20.
        return setPositions(items, variant * pageState);
    }

    /**
     * Overwrites positions in place and returns the same list. With i = 20 and three items, they
     * become 20, 21 and 22. An empty list comes back unchanged.
     */
    public final <T extends NewsItem> List<T> setPositions(List<T> list, int i) {
        for (int i1 = 0; i1 < list.size(); i1++) {
            list.get(i1).setPosition(i + i1);
        }
        return list;
    }

    private void storeCategoryRange(int categoryId, int page, List items) {
        // Clearing happens only for page 0 (see clearCategoryNews). A first page therefore
        // replaces the whole cached category, while later pages add to it.
        clearCategoryNews(categoryId, page);
        api.saveCategoryNews(items, categoryId, Calendar.getInstance().getTimeInMillis());
    }

    private SingleSource<List<TopItem>> fetchCachedExclusive(int pos, List items) {
        // The list fetched just before is ignored; the result is a fresh read of the cache after
        // the save.
        return api.getCachedExclusiveNews(pos);
    }

    private SingleSource exclusiveFallback(int positions, List items) {
        // Falls back to the remote path when the cache holds fewer items than requested, for
        // example 3 cached of 5 asked. Otherwise the cached items are converted directly.
        return items.size() < positions
            ? exclusiveNews(positions, true)
            : Single.create((emitter) ->
            emitTopItems(items, emitter));
    }

    private void emitTopItems(List items, SingleEmitter emitter) {
        emitter.onSuccess(toTopItems(items));
    }

    /**
     * Reads a cached batch and maps it on the background executor, passing the first int to
     * newsPage as the category id.
     */
    public Single<List<NewsItem2>> loadCategoryRange(
        int positions,
        long timestamp,
        int position,
        boolean isLarge) {

        return api.getCachedCategoryNewsBatch(positions, timestamp, position, isLarge).flatMap((items) ->
            toCachedCategoryPage(positions, items));
    }

    public Single<List<NewsItem2>> exclusiveNews(int pos, boolean useCache) {
        // With true, the items are fetched remotely and saved, then read back from the cache
        // before conversion. With false, the cache is read and topped up from the network when it
        // holds too few items. Any error in that path resumes with the remote path; that remote
        // Single is built at once but subscribed only on error.
        return useCache
            ? api.getRemoteExclusiveNews(BaseApplication.getInstance().getLanguage(), pos).doOnSuccess(api::saveExclusiveNews)
            .flatMap((items) -> fetchCachedExclusive(pos, items))
            .map((items) -> toTopItems(items))
            : api.getCachedExclusiveNews(pos).flatMap((items) -> exclusiveFallback(pos, items)).onErrorResumeNext(exclusiveNews(pos, true));
    }

    public Single<List<NewsItem2>> favoriteNews(Activity activity) {
        // Turns the stored favorites into ids, then into entries in the same order as the
        // favorites.
        return api.getFavorites().flatMap((items) ->
            favoriteIds(items)).flatMap((ids) -> combineNewsSources(ids));
    }

    public static SingleSource<List<Integer>> favoriteIds(List<Favorite> items) {
        // Keeps duplicates and the favorites' order.
        return Observable.fromIterable(items).map(Favorite::getFavoritesId).toList();
    }

    private SingleSource<List> fetchMissingNews(List<Integer> ids, List items) {
        // Only when the local sources found fewer items than there are ids are the absent ids
        // requested. With ids 1, 2, 3 and local items 1 and 3, the request asks only for 2, and
        // its result is appended. A failed request is logged and the local items are returned as
        // they are.
        if (ids.size() > items.size()) {
            // containsNewsId returns true when no item has the id, so this keeps only the absent
            // ids.
            List<Integer> missingIds = CollectionUtils.filter(ids, (id) -> containsNewsId(items, id));
            return (api.getRemoteNewsItems(missingIds).map((newsItems) -> concatNewsLists(items, newsItems))).doOnError((exception) -> logTransactionFailure(missingIds, ids, items, exception)).onErrorResumeNext(Single.just(items));
        }
        return Single.just(items);
    }

    private SingleSource<NewsItem2> fetchCategoryEntry(NewsItem news) {
        // Looks up the item's own category, unlike mapCategoryNews, which uses one category for
        // all items.
        return api.getCategoryById(news.getCategoryId(), TaskDispatch.createDispatchTask(System.currentTimeMillis())).map((category) ->
            toEntryForCategory(news, category));
    }

    private ObservableSource<NewsItem2> fetchEntries(List<NewsItem> items) {
        // concatMapSingle waits for each category lookup before starting the next, which keeps the
        // entries in the order given.
        return Observable.fromIterable(items).concatMapSingle((news) -> fetchCategoryEntry(news));
    }

    private SingleSource<List<NewsItem2>> combineNewsSources(List<Integer> ids) {
        // Local last-news rows and stored news are fetched together and merged, and missing ids
        // are filled in remotely. The list is then sorted into the order of the ids, and each item
        // is mapped with its own category.
        return Single.zip(api.getLastNewsItems(ids), api.getNewsItems(ids), (lastNewsItems, defaultNewsItems) -> mergeNewsLists(lastNewsItems, defaultNewsItems)).flatMap((items) -> fetchMissingNews(ids, items)).flatMapObservable((items) -> fetchEntries(inOrderOf(ids, items))).toList();
    }

    public Single<List<NewsItem2>> loadRangeByDate(long timestamp, int variant, boolean layout) {
        // Maps on the background executor with 50 as the category id.
        return api.getCachedMainNewsBatch(timestamp, variant, layout).flatMap((items) ->
            toMainNewsPage(items));
    }

    public Single<List<NewsItem2>> loadReadRange(long timestamp, int variant) {
        // Featured items arrive as TopItem, are copied into NewsItem, and are mapped with 0 as the
        // category id.
        return api.getCachedFeaturedNewsBatch(timestamp, variant).flatMapObservable(Observable::fromIterable).map((item)
            -> toNewsItem(item)).toList().flatMap((items) -> toPageZero(items));
    }

    private SingleSource toPageZero(List items) {
        return newsPage(items, 0);
    }

    public final List<NewsItem2> toTopItems(List<TopItem> topItems) {
        // Each entry gets -4 as its category id; see toTopItemNews.
        return CollectionUtils.map(topItems, (input) -> toTopItemNews(input));
    }

    public final NewsItem toNewsItem(TopItem item) {
        // Copies only the category, id, date and both titles. Image, flags and position stay at
        // NewsItem's defaults.
        NewsItem newsItem = new NewsItem();
        newsItem.setCategoryId(item.getCategoryId());
        newsItem.setId(item.getId());
        newsItem.setPubDate(item.getPubDate());
        newsItem.setTitle(item.getTitle());
        newsItem.setTitleBel(item.getTitleBel());
        return newsItem;
    }

    public Single<NewsItem2> articleEntry(
        final int variant,
        final int id,
        final String layoutMode) {

        // The variant becomes the entry's category id; see toArticleItem.
        return api.getArticle(id).map((article) ->
            toArticleItem(layoutMode, id, variant, article));
    }

    public static NewsItem2 toArticleItem(String layoutMode, int id, int variant, Article results) {
        // Only the exact value "ru" selects the first image list; any other mode uses the Bel
        // list.
        List<Image> images = Strings.areEqual(layoutMode, "ru")
            ? results.getImages()
            : results.getImagesBel();

        // With no images, the entry gets an empty image URL rather than null.
        String imageUrl = !CollectionUtils.isEmpty(images)
            ? images.get(0).getUrl()
            : "";

        // The last argument is an empty label.
        return new NewsItem2(
            id,
            variant,
            results.getPublished(),
            results.getTitle(),
            results.getTitleBel(),
            imageUrl,
            "");
    }

    public Single<List<NewsItem2>> lastNewsPage(
        int id, List<NewsItem2> pages, int variant, boolean layout, boolean updates) {

        // The ids of the given entries are passed along with the request, and the result is mapped
        // with -3 as the category id.
        return api.getLastNews(
            BaseApplication.getInstance().getLanguage(), id, variant, layout, CollectionUtils.map(pages, NewsItem2::getId), updates)
            .flatMap((items) -> toPageMinusThree(items));
    }

    public Single<List<NewsItem2>> loadFavouriteRange(int categoryId, int page, boolean showItems) {
        // Maps cached LastNews rows directly through toLastNewsItem, with no category lookup.
        return api.getCachedLastNewsObservable(categoryId, page, showItems)
            .flatMapObservable(Observable::fromIterable)
            .map((item) -> toLastNewsItem(item)).toList();
    }

    public final NewsItem2 toLastNewsItem(LastNews news) {
        // The fixed -3 matches the category id that lastNewsPage passes, so both paths yield
        // entries with the same category id. Big items use the larger front image.
        return new NewsItem2(
            news.getId(),
            -3,
            news.getPubDate(),
            news.getTitle(),
            news.getTitleBel(),
            news.isBigImage()
                ? news.getFrontImageUrlSize2()
                : news.getFrontImageUrlSize1(),
            news.isVideo(),
            news.isPhoto(),
            news.isInfographic(),
            news.isRead(),
            news.isAdvert(),
            news.isBigImage(),
            news.getPosition(),
            news.getLabel(),
            news.getViews()
        );
    }

    private SingleSource toPageMinusThree(List items) {
        return newsPage(items, -3);
    }

    public Single<NewsItem2> recommendedAdsEntry(final int position, boolean isGeo, boolean photos) {

        // Refreshes only when the stored view plan is missing or empty, and that check runs when
        // this method is called, not on subscription. A refresh stores the new view plan before
        // the items are mapped with -6, so pickRecommendedEntry reads the updated plan.
        return mainNewsBatchEntry(api.getLocalRecommendedNews(3, BaseApplication.getInstance().getLanguage(), 150)
                .doOnSuccess((recommended) -> storeViewPlan(recommended)).map(JsonRPCListResult::getItems),
            api.getCachedRecommendedAds(150), -6,
            api.getViewPlan() == null || api.getViewPlan().isEmpty(), photos)
            .flatMap((items) -> pickRecommendedEntry(isGeo, position, items));
    }

    private SingleSource pickRecommendedEntry(boolean isGeo, int position, List items) {
        // Chooses a plan key, rotates that key's id list, and looks up the entry whose id was at
        // the head of the list.
        return Single.<String>create((emitter)
            -> emitViewPlanKey(isGeo, position, emitter)).flatMap((variant) ->
            rotateViewPlanKey(variant)).map((targetEntryId) ->
            findEntryById(items, targetEntryId));
    }

    public Single<List<NewsItem2>> recommendedNewsList(
        int variant,
        long timestamp,
        int pageSize,
        boolean usePagination,
        boolean flag,
        boolean updates,
        Integer... ids) {

        // Refreshes when api.isUpdate(-5) says so; the last flag selects large images for every
        // entry.
        return mainNewsBatchEntry(
            api.getLocalRecommendedNews(variant, BaseApplication.getInstance().getLanguage(), 150).map(JsonRPCListResult::getItems),
            api.getCachedRecommendedNews(timestamp, pageSize, usePagination, flag, ids), -5, api.isUpdate(-5), updates);
    }

    public final <T extends NewsItem> Single<List<NewsItem2>> mainNewsBatchEntry(
        Single<List<T>> variantSource,
        Single<List<NewsItem>> loadSource,
        int variant,
        boolean shouldRefresh,
        boolean showItems) {

        // Refresh path: the items are weighted by visible categories, page 0 of this variant's
        // cache is cleared, and the batch is saved. The list is then ignored and loadSource is
        // read. An error in fetching or storing is printed and replaced by an empty list, so
        // loadSource still runs and cached data is shown. The variant serves as the category id
        // for both saving and mapping.
        return shouldRefresh
            ? variantSource.flatMap(this::weighByVisibleCategories)
            .doOnSuccess((items) -> clearCategoryCache(variant, items))
            .doOnSuccess((items) -> saveCategoryBatch(variant, items))
            .doOnError(Throwable::printStackTrace)
            .onErrorReturn((error) -> (List<NewsItem>) emptyOnError(error))
            .flatMap((items) -> identityFallback(loadSource, items))
            .flatMap((items) ->
                toNewsPageFlagged(variant, showItems, items))

            : loadSource.flatMap((items) -> toLocalPage(variant, showItems, items));
    }

    private SingleSource vendorCategoryItems(List items) {
        // All vendor items take category -5 and keep their own click URL and view pixel.
        return mapCategoryNews(items, -5, (Category category, VendorRecommendedNews news) ->
            toVendorItem(category, news));
    }

    private NewsItem2 toVendorItem(Category category, VendorRecommendedNews news) {
        return toCategoryEntryWithUrls(category, news, news.getClickUrl(), news.getViewPixel());
    }

    private void clearCategoryCache(int categoryId, List ignoredItems) {
        // Always passes 0, so every refresh drops the whole cached category before saving.
        clearCategoryNews(categoryId, 0);
    }

    private void saveCategoryBatch(int categoryId, List items) {
        api.saveCategoryNews(items, categoryId, Calendar.getInstance().getTimeInMillis());
    }

    public Single<List<NewsItem2>> categoryNewsList(
        int categoryId,
        int pageSize,
        int pageIndex,
        boolean showItems,
        boolean updates) {

        // When the second int is 0, the first cached item is flagged big before mapping. Entries
        // are mapped with categoryId.
        Single loaded = api.getCachedNewsList(categoryId, pageSize, pageIndex, updates, false)
            .doOnSuccess((items) -> markBigImage(pageSize, items))
            .flatMap((items) -> isGeo(categoryId, items));

        // With showItems, the fresh page is numbered and stored first, and then the cached read
        // above supplies the result.
        return showItems
            ? api.getCategoryNews(BaseApplication.getInstance().getLanguage(), Collections.emptyList(), categoryId, pageSize, pageIndex, updates)
            .flatMap((payload) ->
                mergeCategoryResult(pageSize, pageIndex, categoryId, loaded, payload))
            : loaded;
    }

    public Single<List<NewsItem2>> popularNewsList(
        int positions, int timestamp, boolean pageIndex, boolean updates) {

        // Uses 99011 both as the cache key and as the entries' category id. It refreshes only when
        // updates is true and never forces large images.
        return mainNewsBatchEntry(
            api.getPopularNews(BaseApplication.getInstance().getLanguage(), timestamp),
            api.getCachedNewsList(99011, positions, timestamp, pageIndex, true),
            99011,
            updates, false);
    }

    public Single<Boolean> isGeo(int categoryId) {
        return api.getIsGeo(categoryId);
    }

    public Single<String> fullPageText(String source, Function<String, String> transform) {
        return api.getFullPage(source).map(transform);
    }

    public Single<NewsItem2> loadLastNewsEntry(int positions, String layoutMode) {
        // Reads the last cached item for the given int on subscription. An SQLException, or a
        // missing row (RxJava 2 rejects null values), ends in an error. That error is logged and
        // answered by loading the article whose id is that same int.
        return Single.<LastNews>create((emitter)
            -> emitLastNewsItem(positions, emitter))
            .map((news) -> toLastNewsEntry(news)).doOnError(
                (error) -> logError(error))
            .onErrorResumeNext(articleEntry(-3, positions, layoutMode));
    }

    public String userIdentifier(Activity activity) {
        String userId;
        AppPreferences preferences = BaseApplication.getInstance().getSettings();
        userId = preferences.getUserId();
        // On the first call, a random UUID is stored and sent with a settings update in the
        // background. The nested userIdentifier call inside checkPreferences finds the stored id,
        // so it does not create another. Upload errors go to ErrorConsumer, and the id is returned
        // without waiting for the upload.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.setUserId(userId);
            checkPreferences(activity, new SimplePreferences(MapUtils.mapOf(new Pair<>("user_id", userId)))).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), new ErrorConsumer());
        }
        return userId;
    }

    public Single<List<NewsItem2>> vendorRecommendations(String type,
                                                      String positions,
                                                      String positions2,
                                                      String isGeo) {

        // The four strings are passed through unchanged, and every item is mapped as in
        // vendorCategoryItems.
        return api.getVendorRecommendedNews(type, positions, positions2, isGeo).flatMap((news) ->
            vendorCategoryItems(news));
    }

    public void release() {
    }

    public Single<String> sendStatistics(String url) {
        return api.sendStats(url);
    }

    public static SingleSource identitySingle(Single base, List ignoredItems) {
        // Returns the given Single unchanged. A flatMap that calls this drops the list it received
        // and continues with that Single.
        return base;
    }

    private SingleSource mergeCategoryResult(int pageState,
                                     int variant,
                                     int categoryId,
                                     Single<List<NewsItem2>> baseItems,
                                     List items) {

        // Numbers the fetched page from the product of the first two ints and stores it; the
        // category is cleared only when the first int is 0. The chain then continues with
        // baseItems, the cached read.
        return Single.just(items).map(
            (payload) -> assignPositions(pageState, variant, payload)).doOnSuccess((payload) ->
            storeCategoryNews(categoryId, pageState, payload)).flatMap((payload) ->
            identitySingle(baseItems, payload));
    }

    private SingleSource isGeo(int categoryId,
                       List items) {
        // Maps the items with newsPage using the given category id; no geo check is made here.
        return newsPage(items, categoryId);
    }

    public static List pairWithAudio(List<NewsItem2> items, List<Audio> audio) {
        // Items with no matching audio are left out, and the result keeps the order of items. For
        // example, items 1, 2, 3 with audio only for 1 and 3 give two pairs.
        List<kotlin.Pair<NewsItem2, List<Audio>>> results = new ArrayList<>();
        for (NewsItem2 article : items) {
            List<Audio> filteredAudio = CollectionUtils.filter(audio, (input) -> hasMatchingAudio(article, input));
            if (!CollectionUtils.isEmpty(filteredAudio)) {
                results.add(new kotlin.Pair<>(article, filteredAudio));
            }
        }
        return results;
    }
    public Single<List<kotlin.Pair<NewsItem2, List<Audio>>>> loadPlaylistEntries(List<NewsItem2> result) {
        // One request covers all ids; the audio is matched to entries locally by article id.
        return api.loadPlaylist(CollectionUtils.map(result, NewsItem2::getId)).map((audio) ->
            pairWithAudio(result, audio));
    }

    public static boolean hasMatchingAudio(NewsItem2 article, Audio input) {
        return article.getId() == input.getArticle();
    }
    public void markInfoAsRead(ReadInfo readInfo) {
        // An SQLException is printed and not rethrown, so the caller returns normally.
        try {
            api.markAsRead(readInfo);
        } catch (SQLException throwable) {
            throwable.printStackTrace();
        }
    }

    private List assignPositions(int pageState,
                                 int variant,
                                 List payload) {
        return setPositions(payload, pageState * variant);
    }

    private void storeCategoryNews(int categoryId,
                                   int pageState,
                                   List payload) {
        clearCategoryNews(categoryId, pageState);
        api.saveCategoryNews(payload, categoryId, Calendar.getInstance().getTimeInMillis());
    }

    public final void clearCategoryNews(int categoryId,
                                        int pageState) {
        // Only the first page clears the category's cache; any other page leaves the older rows in
        // place.
        if (pageState == 0)
            api.clearCachedCategoryNews(categoryId);
    }

    public static List emptyOnError(Throwable ignored) {
        return Collections.emptyList();
    }

    public static NewsItem applyCategoryWeight(List<Category> ids,
                                               NewsItem input) {
        // Items whose category is among the visible ones get weight 0, and all others get -0.5.
        // For example, an item in category 7 with visible categories 3 and 7 gets 0. An empty
        // category list gives every item -0.5.
        input.updateWeight(CollectionUtils.findFirst(ids, (input1) ->
            isSameCategory(input, input1)).isPresent() ? 0 : -0.5F);
        return input;
    }

    private SingleSource toMainNewsPage(List items) {
        // Runs newsPage on the background executor with 50 as the category id.
        return newsPage(items, 50).subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background));
    }

    private SingleSource<List<NewsItem>> weighByVisibleCategories(List items) {
        return this.api.getVisibleCategories(Runnables.empty()).flatMap((categories) -> weightItems(items, categories));
    }

    public static SingleSource<List<NewsItem>> weightItems(List<NewsItem> items, List<Category> ids) {
        return Observable.fromIterable(items).map((input) -> applyCategoryWeight(ids, input)).toList();
    }

    public static boolean isSameCategory(NewsItem article, Category input) {
        return input.getId() == article.getCategoryId();
    }

    public static boolean containsNewsId(List<NewsItem> ids, Integer id) {
        // Returns true only when no item carries the id; fetchMissingNews relies on this to keep
        // the absent ids.
        return !CollectionUtils.findFirst(ids, (input) -> sameIdAsInteger(id, input)).isPresent();
    }

    public static boolean sameIdAsInteger(Integer id, NewsItem input) {
        return id == input.getId();
    }

    /**
     * The news in the order of the ids; stored and fetched news come each in the order of their own source.
     */
    public static List<NewsItem> inOrderOf(List<Integer> ids, List<NewsItem> items) {
        // Sorts a copy, so the caller's list is untouched. With ids 5, 2, 8 and items 8, 5, 2, the
        // result is 5, 2, 8. An item whose id is not among the ids gets index -1 and moves to the
        // front. Collections.sort is stable, so items with equal indexes keep their incoming
        // order.
        List<NewsItem> sorted = new ArrayList<>(items);
        Collections.sort(sorted, (first, second) -> ids.indexOf(first.getId()) - ids.indexOf(second.getId()));
        return sorted;
    }

    public static List concatNewsLists(List first, List second) {
        // Copies first so neither input list changes. The order is first then second, with no
        // duplicate check.
        List items = new ArrayList<>(first);
        items.addAll(second);
        return items;
    }

    public static List mergeNewsLists(List<LastNews> incoming, List existingItems) {
        // Existing items come first. Incoming rows are added only when their id is not already
        // among the existing items; for example, existing 1, 2 and incoming 2, 3 give 1, 2, 3.
        List result = new ArrayList<>(existingItems);
        result.addAll(CollectionUtils.filter(incoming, (incomingItem) -> isNewLastNews(result, incomingItem)));
        return result;
    }

    public static boolean isNewLastNews(List<NewsItem> items, LastNews item) {
        return !CollectionUtils.findFirst(items, (input) -> sameNewsId(item, input)).isPresent();
    }

    public static boolean sameNewsId(LastNews item, NewsItem input) {
        return item.getId() == input.getId();
    }

    public static void logTransactionFailure(List updatedIds, List preparedIds, List currentIds, Throwable error) {
        // Logs the ids that were requested remotely, then the count of ids the local sources did
        // not supply, then the error itself.
        Log2.getHelper(ErrorReporter.class).log(updatedIds.toString());
        Log2.getHelper(ErrorReporter.class).log("getting transactions failed" + (preparedIds.size() - currentIds.size()));
        Log2.getHelper(ErrorReporter.class).logError(error);
    }

    public void updateOrders(List<NewsItem2> result) {
        api.updateNewsOrders(CollectionUtils.map(result, NewsItem2::getId));
    }

    public Single<Object> checkPreferences(Activity activity, SimplePreferences build) {
        // Sends the settings under the stored user id, creating one first if none exists.
        return api.updateSettings(userIdentifier(activity), build);
    }

    public Single<Boolean> deleteFavorite(Activity activity, Integer id) {
        return deleteFavorites(activity, Collections.singletonList(id));
    }

    public Single<Boolean> addFavorites(Activity activity, Favorite... favorites) {
        return api.addFavorites(favorites);
    }

    public Single<Boolean> deleteFavorites(Activity activity, List<Integer> ids) {
        return api.deleteFavorites(ids);
    }

    public static void logError(Throwable throwable) {
        Log2.getHelper(ErrorReporter.class).logError(throwable);
    }

    public static SingleSource<List<NewsItem>> identityFallback(Single fallback, List ignoredItems) {
        // Like identitySingle, this drops the received list and lets fallback continue the chain.
        return fallback;
    }

    public static SingleSource identityMerged(Single base, List ignoredItems) {
        return base;
    }

    private SingleSource toCachedCategoryPage(int categoryId, List items) {
        // Maps on the background executor, with the first int as the category id.
        return newsPage(items, categoryId).subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background));
    }

    public static boolean matchesEntryId(Integer targetEntryId, NewsItem2 input) {
        return input.getId() == targetEntryId;
    }

    public static NewsItem2 findEntryById(List<NewsItem2> items, Integer targetEntryId) {
        // Yields null when no entry has the id.
        return (NewsItem2) CollectionUtils.findFirst(items, (input)
            -> matchesEntryId(targetEntryId, input)).orElse(null);
    }

    private SingleSource<Integer> rotateViewPlanKey(String variant) {
        // Reads this key's id list from the view plan shared through the api.
        return Single.just((List) this.api.getViewPlan().get(variant)).map((items) ->
            rotateViewPlan(variant, items));
    }

    // Moves the first id of the plan to its end and returns that id.
    private Integer rotateViewPlan(String variant,
                                   List items) {
        // Copies the list before changing it, so the plan's entry is replaced by a new list. With
        // 7, 3, 9 it returns 7 and stores 3, 9, 7, so the next call with the same key returns 3.
        // An empty list makes remove(0) throw, and the subscriber receives that as an error.
        LinkedList linked = new LinkedList(items);
        Integer first = (Integer) linked.remove(0);
        linked.add(first);
        this.api.getViewPlan().put(variant, linked);
        return first;
    }

    private NewsItem2 toEntryForCategory(NewsItem news, Category category) {
        return this.toCategoryEntry(category, news);
    }

    private SingleSource pageNews(int pageSize, List items) {
        return newsPage(items, pageSize);
    }

    private NewsItem2 toLastNewsEntry(LastNews result) {
        // A null row gives a null entry.
        return result != null
            ? this.toLastNewsItem(result)
            : null;
    }

    private void emitLastNewsItem(int categoryId, SingleEmitter emitter) {
        try {
            // The cache read runs when the Single is subscribed, on the subscribing thread.
            emitter.onSuccess(api.getLastNewsItem(categoryId));
        } catch (SQLException throwable) {
            emitter.onError(throwable);
        }
    }

    public static void markBigImage(int ignoredItems, List items) {
        // The first item is flagged big only when the int is 0 and the list is not empty.
        if (ignoredItems == 0)
            if (items.size() > 0) {
                ((NewsItem) items.get(0)).setIsBigImage(1);
            }
    }

    private void storeViewPlan(LocalRecommendedResult recommended) {
        // Replaces the plan that emitViewPlanKey and rotateViewPlan read later.
        api.updateViewPlan(recommended.getViewPlan());
    }

    public final NewsItem2 toCategoryEntryWithUrls(Category category,
                                                   NewsItem news,
                                                   String clickUrl,
                                                   String viewPixel) {
        // Unlike toCategoryEntryFlagged, this passes no position but adds clickUrl and viewPixel.
        // The image size depends only on the item's own big flag.
        return new NewsItem2(
            news.getId(),
            category.getId(),
            news.getPubDate(),
            news.getTitle(),
            news.getTitleBel(),
            news.isBigImage()
                ? news.getFrontImageUrlSize2()
                : news.getFrontImageUrlSize1(),
            news.isVideo(),
            news.isPhoto(),
            news.isInfographic(),
            news.isRead(),
            news.isAdvert(),
            news.isBigImage(),
            news.getLabel(),
            clickUrl,
            viewPixel,
            news.getViews()
        );
    }

    // Picks the view plan key: geo first when requested, then the position key, else "other".
    private void emitViewPlanKey(boolean isGeo, int positions, SingleEmitter emitter) {
        // With isGeo false, position 4 and a plan holding "r4", the key is "r4"; with position 5
        // and no "r5", the key is "other". When isGeo is true but "is_geo" is absent, the position
        // check still applies.
        if (isGeo && this.api.getViewPlan().containsKey("is_geo")) {
            emitter.onSuccess("is_geo");
        } else if (this.api.getViewPlan().containsKey("r" + positions)) {
            emitter.onSuccess("r" + positions);
        } else {
            emitter.onSuccess("other");
        }
    }

    private NewsItem2 toEntryForCategory(boolean isLarge, Category artilce, NewsItem ignoredItems) {
        return this.toCategoryEntryFlagged(artilce, ignoredItems, isLarge);
    }

    private SingleSource toLocalPage(int i, boolean updates, List items) {
        return newsPageFlagged(items, i, updates);
    }

    private SingleSource toNewsPageFlagged(int i, boolean updates, List items) {
        return newsPageFlagged(items, i, updates);
    }

    public final NewsItem2 toCategoryEntry(Category category, NewsItem artilce) {
        return this.toCategoryEntryFlagged(category, artilce, false);
    }

    public final NewsItem2 toCategoryEntryFlagged(Category category, NewsItem ignoredItems, boolean isLarge) {
        // When isLarge is true or the item is big, the larger front image is used. The big flag
        // itself is still copied only from the item.
        return new NewsItem2(
            ignoredItems.getId(),
            category.getId(),
            ignoredItems.getPubDate(),
            ignoredItems.getTitle(),
            ignoredItems.getTitleBel(),
            isLarge || ignoredItems.isBigImage()
                ? ignoredItems.getFrontImageUrlSize2()
                : ignoredItems.getFrontImageUrlSize1(),
            ignoredItems.isVideo(),
            ignoredItems.isPhoto(),
            ignoredItems.isInfographic(),
            ignoredItems.isRead(),
            ignoredItems.isAdvert(),
            ignoredItems.isBigImage(),
            ignoredItems.getPosition(),
            ignoredItems.getLabel(),
            ignoredItems.getViews()
        );
    }

    public static NewsItem2 toTopItemNews(TopItem input) {
        // Top items get -4 as their category id, their single front image URL and their own label.
        return new NewsItem2(input.getId(),
            -4,
            input.getPubDate(),
            input.getTitle(),
            input.getTitleBel(),
            input.getFrontImageUrl(),
            input.getLabel());
    }
}
