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

import util.Strings;
import util.Lists;
import util.Maps;
import util.Log2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import je.b0_2;
import je.r_2;
import je.u_2;
import je.x_2;
import je.y_2;

import executors.AppExecutors;

import qe.c_2;
import qe.g_2;

import news.fragment.NewsItem2;

import w0.d_2;

import settings.AppPreferences;

import reporting.ErrorReporter;

import handlers.ErrorHandler;

public class NewsRepository {

    public final TutByAPI api;

    public NewsRepository( TutByAPI api) {
        this.api = api;
    }

    public <News extends NewsItem> x_2<List<NewsItem2>> newsPage(List<News> list, int i) {
        return newsPageFlagged(list, i, false);
    }

    public <News extends NewsItem> x_2<List<NewsItem2>> mapCategoryNews(List<News> list, int i, final c_2<Category, News, NewsItem2> function) {
        return Lists.isEmpty(list)
            ? x_2.s(new ArrayList<>())
            : api.getCategoryById(i, TaskDispatch.createDispatchTask(System.currentTimeMillis())).r((category) ->
            r_2.F(list).L((news) -> function.apply(category, news)))
            .f0();
    }

    public <News extends NewsItem> x_2<List<NewsItem2>> newsPageFlagged(List<News> list, int i, final boolean z) {
        return mapCategoryNews(list, i, (category, news) -> toEntryForCategory(z, category, news));
    }

    public x_2<List<NewsItem2>> categoryNewsCached(
        int categoryId,
        int position,
        int positions,
        boolean isLarge,
        boolean update) {

        x_2 cached = api.getCachedNewsList(categoryId, position, positions, isLarge, false)
            .q((items) -> pageNews(categoryId, items));

        return update
            ? api.getCategoryNews(BaseApplication.getInstance().getLanguage(), Collections.emptyList(), categoryId, position, positions, isLarge)
            .t((items) -> assignListPositions(position, positions, items))
            .m((items) -> storeCategoryRange(categoryId, position, items))
            .q((items) -> identityMerged(cached, items))

            : cached;
    }

    private List assignListPositions(int variant, int pageState, List items) {
        return setPositions(items, variant * pageState);
    }

    public final <T extends NewsItem> List<T> setPositions(List<T> list, int i) {
        for (int i1 = 0; i1 < list.size(); i1++) {
            list.get(i1).setPosition(i + i1);
        }
        return list;
    }

    private void storeCategoryRange(int categoryId, int page, List items) {
        clearCategoryNews(categoryId, page);
        api.saveCategoryNews(items, categoryId, Calendar.getInstance().getTimeInMillis());
    }

    private b0_2 fetchCachedExclusive(int pos, List items) {
        return api.getCachedExclusiveNews(pos);
    }

    private b0_2 exclusiveFallback(int positions, List items) {
        return items.size() < positions
            ? exclusiveNews(positions, true)
            : x_2.f((emitter) ->
            emitTopItems(items, emitter));
    }

    private void emitTopItems(List items, y_2 emitter) {
        emitter.onSuccess(toTopItems(items));
    }

    public x_2<List<NewsItem2>> cachedCategoryBatch(
        int positions,
        long timestamp,
        int position,
        boolean isLarge) {

        return api.getCachedCategoryNewsBatch(positions, timestamp, position, isLarge).q((items) ->
            toCachedCategoryPage(positions, items));
    }

    public x_2<List<NewsItem2>> exclusiveNews(int pos, boolean useCache) {
        return useCache
            ? api.getRemoteExclusiveNews(BaseApplication.getInstance().getLanguage(), pos).m(api::saveExclusiveNews)
            .q((items) -> fetchCachedExclusive(pos, items))
            .t((items) -> toTopItems(items))
            : api.getCachedExclusiveNews(pos).q((items) -> exclusiveFallback(pos, items)).x(exclusiveNews(pos, true));
    }

    public x_2<List<NewsItem2>> favoriteNews(Activity activity) {
        return api.getFavorites().q((items) ->
            favoriteIds(items)).q((ids) -> combineNewsSources(ids));
    }

    public static b0_2 favoriteIds(List<Favorite> items) {
        return r_2.F(items).L(Favorite::getFavoritesId).f0();
    }

    private b0_2 fetchMissingNews(List<Integer> ids, List items) {
        if (ids.size() > items.size()) {
            List missingIds = Lists.filter(ids, (id) -> containsNewsId(items, id));
            return (api.getRemoteNewsItems(missingIds).t((newsItems) -> concatNewsLists(items, newsItems))).j((exception) -> logTransactionFailure(missingIds, ids, items, exception)).x(x_2.s(items));
        }
        return x_2.s(items);
    }

    private b0_2 fetchCategoryEntry(NewsItem news) {
        return api.getCategoryById(news.getCategoryId(), TaskDispatch.createDispatchTask(System.currentTimeMillis())).t((category) ->
            toEntryForCategory(news, category));
    }

    private u_2 fetchEntries(List<NewsItem> items) {
        return r_2.F(items).C((news) -> fetchCategoryEntry(news));
    }

    private b0_2 combineNewsSources(List ids) {
        return x_2.O(api.getLastNewsItems(ids), api.getNewsItems(ids), (lastNewsItems, defaultNewsItems) -> mergeNewsLists(lastNewsItems, defaultNewsItems)).q((items) -> fetchMissingNews(ids, items)).r((items) -> fetchEntries(items)).f0();
    }

    public x_2<List<NewsItem2>> mainNewsBatch(long timestamp, int variant, boolean layout) {
        return api.getCachedMainNewsBatch(timestamp, variant, layout).q((items) ->
            toMainNewsPage(items));
    }

    public x_2<List<NewsItem2>> featuredNewsBatch(long timestamp, int variant) {
        return api.getCachedFeaturedNewsBatch(timestamp, variant).r(r_2::F).L((item)
            -> toNewsItem(item)).f0().q((items) -> toPageZero(items));
    }

    private b0_2 toPageZero(List items) {
        return newsPage(items, 0);
    }

    public final List<NewsItem2> toTopItems(List<TopItem> topItems) {
        return Lists.map(topItems, (input) -> toTopItemNews(input));
    }

    public final NewsItem toNewsItem(TopItem item) {
        NewsItem newsItem = new NewsItem();
        newsItem.setCategoryId(item.getCategoryId());
        newsItem.setId(item.getId());
        newsItem.setPubDate(item.getPubDate());
        newsItem.setTitle(item.getTitle());
        newsItem.setTitleBel(item.getTitleBel());
        return newsItem;
    }

    public x_2<NewsItem2> articleEntry(
        final int variant,
        final int id,
        final String layoutMode) {

        return api.getArticle(id).t((article) ->
            toArticleItem(layoutMode, id, variant, article));
    }

    public static NewsItem2 toArticleItem(String layoutMode, int id, int variant, Article results) {
        List<Image> images = Strings.areEqual(layoutMode, "ru")
            ? results.getImages()
            : results.getImagesBel();

        String imageUrl = !Lists.isEmpty(images)
            ? images.get(0).getUrl()
            : "";

        return new NewsItem2(
            id,
            variant,
            results.getPublished(),
            results.getTitle(),
            results.getTitleBel(),
            imageUrl,
            "");
    }

    public x_2<List<NewsItem2>> lastNewsPage(
        int id, List<NewsItem2> pages, int variant, boolean layout, boolean updates) {

        return api.getLastNews(
            BaseApplication.getInstance().getLanguage(), id, variant, layout, Lists.map(pages, NewsItem2::getId), updates)
            .q((items) -> toPageMinusThree(items));
    }

    public x_2<List<NewsItem2>> cachedLastNewsList(int categoryId, int page, boolean showItems) {
        return api.getCachedLastNewsObservable(categoryId, page, showItems)
            .r(r_2::F)
            .L((item) -> toLastNewsItem(item)).f0();
    }

    public final NewsItem2 toLastNewsItem(LastNews news) {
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

    private b0_2 toPageMinusThree(List items) {
        return newsPage(items, -3);
    }

    public x_2<NewsItem2> recommendedAdsEntry(final int position, boolean isGeo, boolean photos) {

        return mainNewsBatchEntry(api.getLocalRecommendedNews(3, BaseApplication.getInstance().getLanguage(), 150)
                .m((recommended) -> storeViewPlan(recommended)).t(JsonRPCListResult::getItems),
            api.getCachedRecommendedAds(150), -6,
            api.getViewPlan() == null || api.getViewPlan().isEmpty(), photos)
            .q((items) -> pickRecommendedEntry(isGeo, position, items));
    }

    private b0_2 pickRecommendedEntry(boolean isGeo, int position, List items) {
        return x_2.f((emitter)
            -> emitViewPlanKey(isGeo, position, emitter)).q((variant) ->
            rotateViewPlanKey(variant)).t((targetEntryId) ->
            findEntryById(items, targetEntryId));
    }

    public x_2<List<NewsItem2>> recommendedNewsList(
        int variant,
        long timestamp,
        int pageSize,
        boolean usePagination,
        boolean flag,
        boolean updates,
        Integer... ids) {

        return mainNewsBatchEntry(
            api.getLocalRecommendedNews(variant, BaseApplication.getInstance().getLanguage(), 150).t(JsonRPCListResult::getItems),
            api.getCachedRecommendedNews(timestamp, pageSize, usePagination, flag, ids), -5, api.isUpdate(-5), updates);
    }

    public final <T extends NewsItem> x_2<List<NewsItem2>> mainNewsBatchEntry(
        x_2<List<T>> variantSource,
        x_2<List<NewsItem>> loadSource,
        int variant,
        boolean shouldRefresh,
        boolean showItems) {

        return shouldRefresh
            ? variantSource.q(this::weighByVisibleCategories)
            .m((items) -> clearCategoryCache(variant, items))
            .m((items) -> saveCategoryBatch(variant, items))
            .j(Throwable::printStackTrace)
            .z((error) -> emptyOnError(error))
            .q((items) -> identityFallback(loadSource, items))
            .q((items) ->
                toNewsPageFlagged(variant, showItems, items))

            : loadSource.q((items) -> toLocalPage(variant, showItems, items));
    }

    private b0_2 vendorCategoryItems(List items) {
        return mapCategoryNews(items, -5, (Category category, VendorRecommendedNews news) ->
            toVendorItem(category, news));
    }

    private NewsItem2 toVendorItem(Category category, VendorRecommendedNews news) {
        return toCategoryEntryWithUrls(category, news, news.getClickUrl(), news.getViewPixel());
    }

    private void clearCategoryCache(int categoryId, List ignoredItems) {
        clearCategoryNews(categoryId, 0);
    }

    private void saveCategoryBatch(int categoryId, List items) {
        api.saveCategoryNews(items, categoryId, Calendar.getInstance().getTimeInMillis());
    }

    public x_2<List<NewsItem2>> categoryNewsList(
        int categoryId,
        int pageSize,
        int pageIndex,
        boolean showItems,
        boolean updates) {

        x_2 loaded = api.getCachedNewsList(categoryId, pageSize, pageIndex, updates, false)
            .m((items) -> markBigImage(pageSize, items))
            .q((items) -> isGeo(categoryId, items));

        return showItems
            ? api.getCategoryNews(BaseApplication.getInstance().getLanguage(), Collections.emptyList(), categoryId, pageSize, pageIndex, updates)
            .q((payload) ->
                mergeCategoryResult(pageSize, pageIndex, categoryId, loaded, payload))
            : loaded;
    }

    public x_2<List<NewsItem2>> popularNewsList(
        int positions, int timestamp, boolean pageIndex, boolean updates) {

        return mainNewsBatchEntry(
            api.getPopularNews(BaseApplication.getInstance().getLanguage(), timestamp),
            api.getCachedNewsList(99011, positions, timestamp, pageIndex, true),
            99011,
            updates, false);
    }

    public x_2<Boolean> isGeo(int categoryId) {
        return api.getIsGeo(categoryId);
    }

    public x_2<String> fullPageText(String source, g_2<String, String> transform) {
        return api.getFullPage(source).t(transform);
    }

    public x_2<NewsItem2> loadLastNewsEntry(int positions, String layoutMode) {
        return x_2.f((emitter)
            -> emitLastNewsItem(positions, emitter))
            .t((news) -> toLastNewsEntry(news)).j(
                (error) -> logError(error))
            .x(articleEntry(-3, positions, layoutMode));
    }

    public String userIdentifier(Activity activity) {
        String userId;
        AppPreferences preferences = BaseApplication.getInstance().getPreferences();
        userId = preferences.getUserId();
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.setUserId(userId);
            checkPreferences(activity, new SimplePreferences(Maps.of(new d_2<>("user_id", userId)))).G(if_.a_2.c())
                .E(se.a_2.d(), new ErrorHandler());
        }
        return userId;
    }

    public x_2<List<NewsItem2>> vendorRecommendations(String type,
                                                      String positions,
                                                      String positions2,
                                                      String isGeo) {

        return api.getVendorRecommendedNews(type, positions, positions2, isGeo).q((news) ->
            vendorCategoryItems(news));
    }

    public void release() {
    }

    public x_2<String> sendStatistics(String url) {
        return api.sendStats(url);
    }

    public static b0_2 identitySingle(x_2 base, List ignoredItems) {
        return base;
    }

    private b0_2 mergeCategoryResult(int pageState,
                                     int variant,
                                     int categoryId,
                                     x_2<List<NewsItem2>> baseItems,
                                     List items) {

        return x_2.s(items).t(
            (payload) -> assignPositions(pageState, variant, payload)).m((payload) ->
            storeCategoryNews(categoryId, pageState, payload)).q((payload) ->
            identitySingle(baseItems, payload));
    }

    private b0_2 isGeo(int categoryId,
                       List items) {
        return newsPage(items, categoryId);
    }

    public static List pairWithAudio(List<NewsItem2> items, List<Audio> audio) {
        List<lf.l_2<NewsItem2, List<Audio>>> results = new ArrayList<>();
        for (NewsItem2 article : items) {
            List<Audio> filteredAudio = Lists.findAll(audio, (input) -> hasMatchingAudio(article, input));
            if (!Lists.isEmpty(filteredAudio)) {
                results.add(new lf.l_2<>(article, filteredAudio));
            }
        }
        return results;
    }
    public x_2<List<lf.l_2<NewsItem2, List<Audio>>>> loadPlaylistEntries(List<NewsItem2> result) {
        return api.loadPlaylist(Lists.map(result, NewsItem2::getId)).t((audio) ->
            pairWithAudio(result, audio));
    }

    public static boolean hasMatchingAudio(NewsItem2 article, Audio input) {
        return article.getId() == input.getArticle();
    }
    public void markInfoAsRead(ReadInfo readInfo) {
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
        if (pageState == 0)
            api.clearCachedCategoryNews(categoryId);
    }

    public static List emptyOnError(Throwable ignored) {
        return Collections.emptyList();
    }

    public static NewsItem applyCategoryWeight(List<Category> ids,
                                               NewsItem input) {
        input.updateWeight(Lists.find(ids, (input1) ->
            isSameCategory(input, input1)).isPresent() ? 0 : -0.5F);
        return input;
    }

    private b0_2 toMainNewsPage(List items) {
        return newsPage(items, 50).G(if_.a_2.b(AppExecutors.BACKGROUND));
    }

    private b0_2 weighByVisibleCategories(List items) {
        return this.api.getVisibleCategories(Runnables.empty()).q((categories) -> weightItems(items, categories));
    }

    public static b0_2 weightItems(List<NewsItem> items, List<Category> ids) {
        return r_2.F(items).L((input) -> applyCategoryWeight(ids, input)).f0();
    }

    public static boolean isSameCategory(NewsItem article, Category input) {
        return input.getId() == article.getCategoryId();
    }

    public static boolean containsNewsId(List<NewsItem> ids, Integer id) {
        return !Lists.find(ids, (input) -> sameIdAsInteger(id, input)).isPresent();
    }

    public static boolean sameIdAsInteger(Integer id, NewsItem input) {
        return id == input.getId();
    }

    public static List concatNewsLists(List first, List second) {
        List items = new ArrayList<>(first);
        items.addAll(second);
        return items;
    }

    public static List mergeNewsLists(List<LastNews> incoming, List existingItems) {
        List result = new ArrayList<>(existingItems);
        result.addAll(Lists.filter(incoming, (incomingItem) -> isNewLastNews(result, incomingItem)));
        return result;
    }

    public static boolean isNewLastNews(List<NewsItem> items, LastNews item) {
        return !Lists.find(items, (input) -> sameNewsId(item, input)).isPresent();
    }

    public static boolean sameNewsId(LastNews item, NewsItem input) {
        return item.getId() == input.getId();
    }

    public static void logTransactionFailure(List updatedIds, List preparedIds, List currentIds, Throwable error) {
        Log2.forClass(ErrorReporter.class).log(updatedIds.toString());
        Log2.forClass(ErrorReporter.class).log("getting transactions failed" + (preparedIds.size() - currentIds.size()));
        Log2.forClass(ErrorReporter.class).logException(error);
    }

    public void updateOrders(List<NewsItem2> result) {
        api.updateNewsOrders(Lists.map(result, NewsItem2::getId));
    }

    public x_2<Object> checkPreferences(Activity activity, SimplePreferences build) {
        return x_2.s(Boolean.FALSE);
    }

    public x_2<Boolean> deleteFavorite(Activity activity, Integer id) {
        return deleteFavorites(activity, Collections.singletonList(id));
    }

    public x_2<Boolean> addFavorites(Activity activity, Favorite... favorites) {
        return api.addFavorites(favorites);
    }

    public x_2<Boolean> deleteFavorites(Activity activity, List<Integer> ids) {
        return api.deleteFavorites(ids);
    }

    public static void logError(Throwable throwable) {
        Log2.forClass(ErrorReporter.class).logException(throwable);
    }

    public static b0_2 identityFallback(x_2 fallback, List ignoredItems) {
        return fallback;
    }

    public static b0_2 identityMerged(x_2 base, List ignoredItems) {
        return base;
    }

    private b0_2 toCachedCategoryPage(int categoryId, List items) {
        return newsPage(items, categoryId).G(if_.a_2.b(AppExecutors.BACKGROUND));
    }

    public static boolean matchesEntryId(Integer targetEntryId, NewsItem2 input) {
        return input.getId() == targetEntryId;
    }

    public static NewsItem2 findEntryById(List<NewsItem2> items, Integer targetEntryId) {
        return (NewsItem2) Lists.find(items, (input)
            -> matchesEntryId(targetEntryId, input)).orNull();
    }

    private b0_2 rotateViewPlanKey(String variant) {
        return x_2.s((List) this.api.getViewPlan().get(variant)).t((items) ->
            rotateViewPlan(variant, items));
    }

    // Moves the first id of the plan to its end and returns that id.
    private Integer rotateViewPlan(String variant,
                                   List items) {
        LinkedList linked = new LinkedList(items);
        Integer first = (Integer) linked.remove(0);
        linked.add(first);
        this.api.getViewPlan().put(variant, linked);
        return first;
    }

    private NewsItem2 toEntryForCategory(NewsItem news, Category category) {
        return this.toCategoryEntry(category, news);
    }

    private b0_2 pageNews(int pageSize, List items) {
        return newsPage(items, pageSize);
    }

    private NewsItem2 toLastNewsEntry(LastNews result) {
        return result != null
            ? this.toLastNewsItem(result)
            : null;
    }

    private void emitLastNewsItem(int categoryId, y_2 emitter) {
        try {
            emitter.onSuccess(api.getLastNewsItem(categoryId));
        } catch (SQLException throwable) {
            emitter.onError(throwable);
        }
    }

    public static void markBigImage(int ignoredItems, List items) {
        if (ignoredItems == 0)
            if (items.size() > 0) {
                ((NewsItem) items.get(0)).setIsBigImage(1);
            }
    }

    private void storeViewPlan(LocalRecommendedResult recommended) {
        api.updateViewPlan(recommended.getViewPlan());
    }

    public final NewsItem2 toCategoryEntryWithUrls(Category category,
                                                   NewsItem news,
                                                   String clickUrl,
                                                   String viewPixel) {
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
    private void emitViewPlanKey(boolean isGeo, int positions, y_2 emitter) {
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

    private b0_2 toLocalPage(int i, boolean updates, List items) {
        return newsPageFlagged(items, i, updates);
    }

    private b0_2 toNewsPageFlagged(int i, boolean updates, List items) {
        return newsPageFlagged(items, i, updates);
    }

    public final NewsItem2 toCategoryEntry(Category category, NewsItem artilce) {
        return this.toCategoryEntryFlagged(category, artilce, false);
    }

    public final NewsItem2 toCategoryEntryFlagged(Category category, NewsItem ignoredItems, boolean isLarge) {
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
        return new NewsItem2(input.getId(),
            -4,
            input.getPubDate(),
            input.getTitle(),
            input.getTitleBel(),
            input.getFrontImageUrl(),
            input.getLabel());
    }
}
