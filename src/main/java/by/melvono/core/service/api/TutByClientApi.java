/*
 * Implements ApiServerInterface over one Retrofit RxApi. Every request first passes
 * toProfilesHost, which moves profile sign-in requests onto the configured profiles host, then
 * MultiEndpointsInterceptor. Most methods post a StatisticsRequestWrapper, naming a JSON-RPC
 * method and its params, to a base URL read from LocalServerConfig on each call (root, profiles or
 * comments). The answer is then unwrapped with result or items, so an answer without a result
 * fails the Single with IOException. Profile calls add a bearer token, and comment calls pass a
 * cookie string.
 */
package by.melvono.core.service.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import app.text.Mapper;

import by.dalviria.shared.json.JsonRpcResponse;
import by.melvono.core.data.BaseParams;
import by.melvono.core.data.analytics.TutAnalyticsParams;
import by.melvono.core.data.article.Article;
import by.melvono.core.data.article.ArticleMeta;
import by.melvono.core.data.article.ArticleMetaRequest;
import by.melvono.core.data.article.GetArticleParams;
import by.melvono.core.data.auth.AuthorizationResult;
import by.melvono.core.data.categories.Category;
import by.melvono.core.data.channels.ChannelItem;
import by.melvono.core.data.city.Region;
import by.melvono.core.data.comments.Comment;
import by.melvono.core.data.comments.CommentItem;
import by.melvono.core.data.comments.CommentResult;
import by.melvono.core.data.comments.GetCommentsParams;
import by.melvono.core.data.comments.VoteResult;
import by.melvono.core.data.config.ConfigHelper;
import by.melvono.core.data.data.DataItem;
import by.melvono.core.data.data.GetDataParams;
import by.melvono.core.data.messaging.GcmIdentParams;
import by.melvono.core.data.metalist.MetaItem;
import by.melvono.core.data.news.CategoryNewsRequest;
import by.melvono.core.data.news.FavoritesRequest;
import by.melvono.core.data.news.GetLastNewsRequest;
import by.melvono.core.data.news.GetRecommendedNewsRequest;
import by.melvono.core.data.news.LastNews;
import by.melvono.core.data.news.NewsItem;
import by.melvono.core.data.news.VendorRecommendedNews;
import by.melvono.core.data.popular.PopularNewsRequest;
import by.melvono.core.data.preferences.SimplePreferences;
import by.melvono.core.data.rates.GetRatesParams;
import by.melvono.core.data.rates.RatesResult;
import by.melvono.core.data.recommended.GetLocalRecommendedParams;
import by.melvono.core.data.recommended.LocalRecommendedResult;
import by.melvono.core.data.search.SearchItem;
import by.melvono.core.data.search.SearchParams;
import by.melvono.core.data.statistics.StatisticsRequest;
import by.melvono.core.data.ta.TutAnalytics;
import by.melvono.core.data.top5.ExclusiveNewsReguest;
import by.melvono.core.data.top5.TopItem;
import by.melvono.core.data.tv.GetTVProgramParams;
import by.melvono.core.data.tvprogram.TVItem;
import by.melvono.core.data.weather.GetWeatherParams;
import by.melvono.core.data.weather.Weather;
import by.melvono.core.jsonrpc.JsonRPCListResult;
import by.melvono.core.server.http.rest.LocalServerConfig;
import by.melvono.core.server.http.rest.ServerConfig;
import by.melvono.core.service.MultiEndpointsInterceptor;
import by.melvono.core.utils.Utils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jsonrpc.StatisticsRequestWrapper;

import model.PurchaseInfo;
import model.PurchaseResult;
import model.VerificationResult;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rpc.AvailablePurchasesParams;

/**
 * Retrofit's RxJava2 adapter sends a new HTTP request on each subscription to a returned Single or
 * Completable.
 */
public class TutByClientApi implements ApiServerInterface {

    /**
     * JSON-RPC endpoints tried in turn by MultiEndpointsInterceptor; the first one is the default root URL.
     */
    public static final List<String> ROOT_URLS = new ArrayList<>(Arrays.asList(
            "https://api.newsportal.example/",
            "https://api2.newsportal.example/"));

    /**
     * Host of RxApi's fixed sign-in URLs; requests to it go to the host of the profiles URL setting.
     */
    private static final String PROFILE_HOST = "profile.newsportal.example";

    /**
     * Used only to send the package name in authorize.
     */
    private final Context mContext;
    /**
     * Queried on every call, so a URL changed in this config applies to the next request without
     * rebuilding the client.
     */
    private final LocalServerConfig mServerConfig;
    private final RxApi mApi;

    public TutByClientApi(Context context) {
        mContext = context;
        mServerConfig = new LocalServerConfig(context);
        // Application interceptors run in the order added, so the endpoint interceptor already
        // sees the rewritten profile host.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(toProfilesHost(chain.request())))
                .addInterceptor(new MultiEndpointsInterceptor(mServerConfig))
                .build();
        // Most calls below pass a full base URL from mServerConfig as their first argument.
        mApi = new Retrofit.Builder()
                .baseUrl(ROOT_URLS.get(0))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(Parsers.createDefaultParser()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RxApi.class);
    }

    private Request toProfilesHost(Request request) {
        // Requests to any other host pass through unchanged.
        if (!PROFILE_HOST.equals(request.url().host())) {
            return request;
        }
        // Path and query are kept; only scheme, host and port come from the profiles URL.
        // HttpUrl.get throws IllegalArgumentException if that setting is not an HTTP or HTTPS URL.
        HttpUrl profiles = HttpUrl.get(mServerConfig.getProfilesUrl());
        return request.newBuilder()
                .url(request.url().newBuilder().scheme(profiles.scheme()).host(profiles.host()).port(profiles.port()).build())
                .build();
    }

    /**
     * A JSON-RPC answer without a result (an error answer) fails the call.
     */
    private static <T> T result(JsonRpcResponse<T> response) throws IOException {
        // Throwing from inside an Rx map turns the IOException into the Single's error.
        if (response.getResult() == null) {
            throw new IOException("JSON-RPC answer without result");
        }
        return response.getResult();
    }

    private static <T> List<T> items(JsonRpcResponse<JsonRPCListResult<T>> response) throws IOException {
        return result(response).getItems();
    }

    private static String bearer(String token) {
        return "Bearer " + token;
    }

    /**
     * Keeps only name=value from each Set-Cookie header. Example: "a=1; Path=/; HttpOnly" and
     * "b=2; Expires=x" give "a=1; b=2". With no such headers the result is an empty string.
     */
    private static String cookies(Response<Void> response) {
        List<String> cookies = new ArrayList<>();
        for (String header : response.headers().values("Set-Cookie")) {
            cookies.add(header.split(";", 2)[0]);
        }
        return TextUtils.join("; ", cookies);
    }

    private static GetArticleParams articleParams(int id, String userAgent, long timestamp) {
        // The three boolean flags are always false here; getArticles passes timestamp 0.
        return new GetArticleParams(id, userAgent, false, false, false, timestamp);
    }

    @Override
    public Single<AuthorizationResult> authorize(String login, String password) {
        // Three calls in sequence. A password grant with "login:password" and the package name
        // returns a token; the token fetches the profile; the profile login and token go to
        // externalAuthByToken. The result joins profile, token and that last response's cookies,
        // and a failure at any step fails the whole Single.
        return mApi.getAuthorizationToken("password", login + ":" + password, mContext.getPackageName(), null, null)
                .flatMap(token -> mApi.getUserProfile(token.getToken())
                        .flatMap(profile -> mApi.externalAuthByToken(profile.getLogin(), token.getToken())
                                .map(response -> new AuthorizationResult(profile, token.getToken(), cookies(response)))));
    }

    @Override
    public Single<Boolean> addFavorites(String token, List<Integer> ids) {
        return mApi.addFavorites(mServerConfig.getProfilesUrl(), null, bearer(token),
                new StatisticsRequestWrapper<>("user.addFavorites", new FavoritesRequest(ids)))
                .map(response -> {
                    // result is called only so an error answer fails the call; the Single emits
                    // TRUE or an error, never FALSE.
                    result(response);
                    return Boolean.TRUE;
                });
    }

    @Override
    public Single<Boolean> deleteFavorites(String token, List<Integer> ids) {
        return mApi.deleteFavorites(mServerConfig.getProfilesUrl(), null, bearer(token),
                new StatisticsRequestWrapper<>("user.deleteFavorites", new FavoritesRequest(ids)))
                .map(response -> {
                    result(response);
                    return Boolean.TRUE;
                });
    }

    @Override
    public Single<List<Integer>> getFavorites(String token) {
        return mApi.getFavorites(mServerConfig.getProfilesUrl(), null, bearer(token),
                new StatisticsRequestWrapper<>("user.getFavorites", new BaseParams()))
                .map(TutByClientApi::items);
    }

    @Override
    public Single<VoteResult> submitVote(String login, String author, int commentId, String cookie, boolean isLike, String lang) {
        // A like is sent as 1 and a dislike as -1; the cookie carries the user's comment session.
        return mApi.submitVote(mServerConfig.getCommentsUrl(), cookie, "vote", author, commentId, null, isLike ? 1 : -1, login,
                BaseParams.CURRENT_VERSION, lang);
    }

    @Override
    public Single<CommentResult> submitComment(Comment comment, String cookie, String lang) {
        return mApi.submitComment(mServerConfig.getCommentsUrl(), cookie, lang, comment.getNewsId(), comment.getBody(),
                BaseParams.CURRENT_VERSION);
    }

    @Override
    public Single<List<CommentItem>> getComments(int newsId, int maxResults, int startFrom, int order) {
        return mApi.getComments(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("comments.getComments",
                new GetCommentsParams(newsId, maxResults, startFrom, order, 1)))
                .map(TutByClientApi::items);
    }

    @Override
    public Single<List<Category>> getCategories(boolean full) {
        return mApi.getCategories(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("news.getCategories", new BaseParams()))
                .map(TutByClientApi::items);
    }

    @Override
    public Single<List<Region>> getRegions() {
        return mApi.getRegions(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("weather.getRegions", new BaseParams()))
                .map(TutByClientApi::items);
    }

    @Override
    public Single<List<PurchaseInfo>> getAvailablePurchases() {
        // AvailablePurchasesParams is sent as it is, without a StatisticsRequestWrapper.
        return mApi.getAvailablePurchases(mServerConfig.getRootUrl(), new AvailablePurchasesParams())
                .map(TutByClientApi::items);
    }

    @Override
    public Single<List<ChannelItem>> getChannels() {
        return mApi.getChannelsList(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("tv.getChannels", new BaseParams()))
                .map(TutByClientApi::items);
    }

    @Override
    public Single<List<TopItem>> getExclusiveNews(int cityId, int count) {
        return mApi.getExclusiveNews(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("news.getExclusiveNews",
                new ExclusiveNewsReguest(cityId, count)))
                .map(TutByClientApi::items);
    }

    @Override
    public Single<List<NewsItem>> getPopularNews(int cityId, int count) {
        return mApi.getPopularNews(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("news.getPopularNews",
                new PopularNewsRequest(cityId, count)))
                .map(TutByClientApi::items);
    }

    @Override
    public Single<List<LastNews>> getLastNews(int cityId, int page, int limit, List<Integer> ignore, List<Integer> ignoreRubrics,
                                              boolean withAdvert) {
        // The last push value from ConfigHelper is read when the call is built and sent with the
        // request.
        return mApi.getLastNews(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("news.getLastNews",
                new GetLastNewsRequest(cityId, page, limit, ignore, ignoreRubrics, withAdvert, ConfigHelper.getLastPush())))
                .map(TutByClientApi::items);
    }

    @Override
    public Single<ArticleMeta> getArticleMeta(int id) {
        // Single-object answers go through result; list answers go through items.
        return mApi.getArticleMeta(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("news.getArticleMeta",
                new ArticleMetaRequest(id)))
                .map(TutByClientApi::result);
    }

    @Override
    public Single<Article> getArticle(int id, String userAgent, long timestamp) {
        return mApi.getArticle(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("news.getArticle",
                articleParams(id, userAgent, timestamp)))
                .map(TutByClientApi::result);
    }

    @Override
    public Single<List<DataItem>> getData(List<Integer> ids) {
        return mApi.getData(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("news.getData", new GetDataParams(ids)))
                .map(TutByClientApi::items);
    }

    @Override
    public Single<LocalRecommendedResult> getLocalRecommendedNews(int type, int cityId, int count) {
        return mApi.getLocalRecommendedNews(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("news.getLocalRecommendedNews",
                new GetLocalRecommendedParams(type, cityId, count)))
                .map(TutByClientApi::result);
    }

    @Override
    public Single<List<VendorRecommendedNews>> getVendorRecommendedNews(String vendor, String userId, String url, String userAgent) {
        // The device IP address is looked up for each call and sent with the request.
        return mApi.getVendorRecommendedNews(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("news.getVendorRecommendedNews",
                new GetRecommendedNewsRequest(vendor, userId, url, Utils.getIpAddress(), userAgent)))
                .map(TutByClientApi::items);
    }

    @Override
    public Single<List<NewsItem>> getCategoryNews(int cityId, int categoryId, int page, int limit, List<Integer> ignoreRubrics,
                                                  boolean withAdvert) {
        return mApi.getCategoryNews(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("news.getCategoryNews",
                new CategoryNewsRequest(cityId, categoryId, page, limit, ignoreRubrics, withAdvert, ConfigHelper.getLastPush())))
                .map(TutByClientApi::items);
    }

    @Override
    public Single<List<RatesResult>> getNbRates(long date) {
        return mApi.getNbRates(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("rates.getNbRates", new GetRatesParams(date)))
                .map(TutByClientApi::items);
    }

    @Override
    public Single<Weather> getWeather(long date, int cityId) {
        return mApi.getWeather(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("weather.getWeather",
                new GetWeatherParams(date, cityId)))
                .map(TutByClientApi::result);
    }

    @Override
    public Single<List<TVItem>> getTVProgram(int channelId, long date) {
        return mApi.getTVProgram(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("tv.getTVProgram",
                new GetTVProgramParams(channelId, date)))
                .map(TutByClientApi::items);
    }

    @Override
    public Single<ServerConfig> getServerConfig(String url) {
        // The given URL is fetched directly, not from config. cast fails the Single with
        // ClassCastException if the parsed value is not a ServerConfig.
        return mApi.getServerConfig(url).cast(ServerConfig.class);
    }

    @Override
    public Single<List<MetaItem>> search(List<Integer> categoryIds, String text) {
        return mApi.search(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("news.search", new SearchParams(categoryIds, text)))
                .map(response -> {
                    // Each search hit becomes a MetaItem with its id, category, publication date
                    // and region, in the server's order.
                    List<MetaItem> metaItems = new ArrayList<>();
                    for (SearchItem item : items(response)) {
                        metaItems.add(new MetaItem(item.getId(), item.getCategoryId(), item.getPubDate(), item.getRegion()));
                    }
                    return metaItems;
                });
    }

    @Override
    public Single<String> getHtml(String url) {
        return mApi.getHtml(url, null, mServerConfig.getMainUrl());
    }

    @Override
    public InputStream getResource(String url) throws IOException {
        // execute blocks the calling thread; on Android's main thread the network access throws
        // NetworkOnMainThreadException.
        Response<ResponseBody> response = mApi.getResource(url).execute();
        // Any non-2xx status becomes an IOException naming the code and URL.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        // The caller owns the returned stream and must close it to release the connection.
        return response.body().byteStream();
    }

    @Override
    public Single<String> sendStats(String url) {
        return mApi.sendRemoteStatistics(url);
    }

    /**
     * One batched JSON-RPC call; answers are paired with the items in order, and items whose answer has no
     * article are left out.
     */
    @Override
    public <Data> Single<List<Pair<Data, Article>>> getArticles(List<Data> items, Mapper<Data, Integer> idExtractor, String userAgent) {
        List<StatisticsRequestWrapper<GetArticleParams>> requests = new ArrayList<>();
        for (Data item : items) {
            // One request per item, in list order. idExtractor must not return null, because the
            // id is unboxed to an int.
            requests.add(new StatisticsRequestWrapper<>("news.getArticle", articleParams(idExtractor.map(item), userAgent, 0L)));
        }
        return mApi.getArticles(mServerConfig.getRootUrl(), requests).map(responses -> {
            List<Pair<Data, Article>> pairs = new ArrayList<>();
            // Answers are matched by position, not by id. Example: items A, B, C with answers
            // article, error, article give pairs (A, first article) and (C, third article). Items
            // past the end of a shorter answer list are dropped.
            for (int i = 0; i < responses.size() && i < items.size(); i++) {
                if (responses.get(i).getResult() != null) {
                    pairs.add(new Pair<>(items.get(i), responses.get(i).getResult()));
                }
            }
            return pairs;
        });
    }

    @Override
    public Single<VerificationResult> verifyPurchase(PurchaseResult purchase) {
        return mApi.verifyPurchase(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("purchases.verifyPurchase", purchase))
                .map(TutByClientApi::result);
    }

    @Override
    public Completable sendStatistics(StatisticsRequestWrapper<StatisticsRequest> stats) {
        // The answer is not checked; the Completable fails only when the request itself fails.
        return mApi.sendStatistics(mServerConfig.getRootUrl(), stats);
    }

    @Override
    public Single<SimplePreferences> getSettings(String token, List<String> keys) {
        // The key list itself is the JSON-RPC params.
        return mApi.getSettings(mServerConfig.getProfilesUrl(), null, bearer(token), new StatisticsRequestWrapper<>("user.getSettings", keys))
                .map(TutByClientApi::result);
    }

    @Override
    public Single<Object> updateSettings(String token, SimplePreferences settings) {
        return mApi.updateSettings(mServerConfig.getProfilesUrl(), null, bearer(token),
                new StatisticsRequestWrapper<>("user.updateSettings", settings))
                .map(TutByClientApi::result);
    }

    @Override
    public Single<Boolean> submitIdent(GcmIdentParams ident) {
        return mApi.submitIdent(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("push.submitIdent", ident))
                .map(TutByClientApi::result);
    }

    @Override
    public Single<Response<Void>> externalAuth(String service, String code) {
        return mApi.externalAuth(service, code);
    }

    @Override
    public Single<Response<Void>> externalAuthWithToken(String service, String token) {
        return mApi.externalAuthByToken(service, token);
    }

    @Override
    public Single<Boolean> sendArticleStatistics(List<TutAnalytics> analytics) {
        // Only the news ids are sent, in list order; an empty list sends an empty id list.
        List<Integer> ids = new ArrayList<>();
        for (TutAnalytics item : analytics) {
            ids.add(item.getIdNews());
        }
        // Emits the success flag of the result, which may be false; a missing result is an error
        // instead.
        return mApi.sendArticleStatistics(mServerConfig.getRootUrl(), new StatisticsRequestWrapper<>("news.sendArticleStatistics",
                new TutAnalyticsParams(ids)))
                .map(response -> result(response).isSuccess());
    }
}
