/*
 * Declares the Retrofit HTTP endpoints the app calls; every method returns an RxJava Single or
 * Completable except getResource, which returns a Call. Most methods take the full address through
 * @Url at call time, so the caller must build that address. The JSON-RPC calls post a
 * StatisticsRequestWrapper around typed params and decode a JsonRpcResponse, often holding a
 * JsonRPCListResult. Four profile calls use fixed absolute addresses with form or query
 * parameters, and session-bound calls take Cookie and Authorization header values from the caller.
 */
package by.melvono.core.service.api;

import by.melvono.core.data.BaseParams;
import by.melvono.core.data.analytics.TutAnalyticsParams;
import by.melvono.core.data.analytics.TutAnalyticsResult;
import by.melvono.core.data.article.Article;
import by.melvono.core.data.article.ArticleMeta;
import by.melvono.core.data.article.ArticleMetaRequest;
import by.melvono.core.data.article.GetArticleParams;
import by.melvono.core.data.auth.AuthorizationToken;
import by.melvono.core.data.authweb.UserProfile;
import by.melvono.core.data.categories.Category;
import by.melvono.core.data.channels.ChannelItem;
import by.melvono.core.data.city.Region;
import by.melvono.core.data.comments.CommentItem;
import by.melvono.core.data.comments.CommentResult;
import by.melvono.core.data.comments.GetCommentsParams;
import by.melvono.core.data.comments.VoteResult;
import by.melvono.core.data.data.DataItem;
import by.melvono.core.data.data.GetDataParams;
import by.melvono.core.data.messaging.GcmIdentParams;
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
import by.melvono.core.data.top5.ExclusiveNewsReguest;
import by.melvono.core.data.top5.TopItem;
import by.melvono.core.data.tv.GetTVProgramParams;
import by.melvono.core.data.tvprogram.TVItem;
import by.melvono.core.data.weather.GetWeatherParams;
import by.melvono.core.data.weather.Weather;
import by.melvono.core.jsonrpc.JsonRPCListResult;
import by.melvono.core.server.http.rest.SimpleServerConfig;

import by.dalviria.shared.json.JsonRpcResponse;

import model.PurchaseInfo;
import model.PurchaseResult;
import model.VerificationResult;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.Response;

import okhttp3.ResponseBody;

import rpc.AvailablePurchasesParams;
import jsonrpc.StatisticsRequestWrapper;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.List;

/**
 * Retrofit generates the implementation, so the RxJava call adapter and converters for String and
 * these JSON types must be registered on the Retrofit instance, or calling these methods fails.
 */
public interface RxApi {

    /**
     * Returns a Call rather than an Rx type, so the caller runs it with execute or enqueue and
     * must close the ResponseBody to release the connection.
     */
    @GET
    Call<ResponseBody> getResource(@Url String url);

    @GET
    Single<SimpleServerConfig> getServerConfig(@Url String url);

    /**
     * The Completable discards the response body and completes on a 2xx status; any other status
     * arrives as an HttpException error.
     */
    @POST
    Completable sendStatistics(@Url String url, @Body StatisticsRequestWrapper<StatisticsRequest> params);

    /**
     * The wrapper is generic, so here it carries a PurchaseResult as params.
     */
    @POST
    Single<JsonRpcResponse<VerificationResult>> verifyPurchase(@Url String url, @Body StatisticsRequestWrapper<PurchaseResult> params);

    /**
     * Unlike the calls around it, AvailablePurchasesParams is posted directly with no
     * StatisticsRequestWrapper around it.
     */
    @POST
    Single<JsonRpcResponse<JsonRPCListResult<PurchaseInfo>>> getAvailablePurchases(@Url String url, @Body AvailablePurchasesParams params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<RatesResult>>> getNbRates(@Url String url, @Body StatisticsRequestWrapper<GetRatesParams> params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<TVItem>>> getTVProgram(@Url String url, @Body StatisticsRequestWrapper<GetTVProgramParams> params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<DataItem>>> getData(@Url String url, @Body StatisticsRequestWrapper<GetDataParams> params);

    @POST
    Single<JsonRpcResponse<TutAnalyticsResult>> sendArticleStatistics(@Url String url, @Body StatisticsRequestWrapper<TutAnalyticsParams> params);

    /**
     * A plain GET whose body is read as a String; a non-2xx status fails the Single with an
     * HttpException.
     */
    @GET
    Single<String> sendRemoteStatistics(@Url String url);

    /**
     * A null cookies or authValue makes Retrofit leave that header out, so the request goes
     * without that session data.
     */
    @POST
    Single<JsonRpcResponse<Object>> updateSettings(@Url String url, @Header("Cookie") String cookies, @Header("Authorization") String authValue, @Body StatisticsRequestWrapper<SimplePreferences> params);

    /**
     * Here params is a list of strings and the result decodes as SimplePreferences.
     */
    @POST
    Single<JsonRpcResponse<SimplePreferences>> getSettings(@Url String url, @Header("Cookie") String cookies, @Header("Authorization") String authValue, @Body StatisticsRequestWrapper<List<String>> params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<Region>>> getRegions(@Url String url, @Body StatisticsRequestWrapper<BaseParams> params);

    @POST
    Single<JsonRpcResponse<Weather>> getWeather(@Url String url, @Body StatisticsRequestWrapper<GetWeatherParams> params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<TopItem>>> getExclusiveNews(@Url String url, @Body StatisticsRequestWrapper<ExclusiveNewsReguest> params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<NewsItem>>> getCategoryNews(@Url String url, @Body StatisticsRequestWrapper<CategoryNewsRequest> params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<ChannelItem>>> getChannelsList(@Url String url, @Body StatisticsRequestWrapper<BaseParams> params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<Category>>> getCategories(@Url String url, @Body StatisticsRequestWrapper<BaseParams> params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<CommentItem>>> getComments(@Url String url, @Body StatisticsRequestWrapper<GetCommentsParams> params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<SearchItem>>> search(@Url String url, @Body StatisticsRequestWrapper<SearchParams> params);

    /**
     * addFavorites, deleteFavorites and getFavorites share this header pair, and each answers with
     * a list of Integer values.
     */
    @POST
    Single<JsonRpcResponse<JsonRPCListResult<Integer>>> addFavorites(@Url String url, @Header("Cookie") String cookies, @Header("Authorization") String authValue, @Body StatisticsRequestWrapper<FavoritesRequest> params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<Integer>>> deleteFavorites(@Url String url, @Header("Cookie") String cookies, @Header("Authorization") String authValue, @Body StatisticsRequestWrapper<FavoritesRequest> params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<Integer>>> getFavorites(@Url String url, @Header("Cookie") String cookies, @Header("Authorization") String authValue, @Body StatisticsRequestWrapper<BaseParams> params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<NewsItem>>> getPopularNews(@Url String url, @Body StatisticsRequestWrapper<PopularNewsRequest> params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<LastNews>>> getLastNews(@Url String url, @Body StatisticsRequestWrapper<GetLastNewsRequest> params);

    @POST
    Single<JsonRpcResponse<JsonRPCListResult<VendorRecommendedNews>>> getVendorRecommendedNews(@Url String url, @Body StatisticsRequestWrapper<GetRecommendedNewsRequest> params);

    @POST
    Single<JsonRpcResponse<LocalRecommendedResult>> getLocalRecommendedNews(@Url String url, @Body StatisticsRequestWrapper<GetLocalRecommendedParams> params);

    @POST
    Single<JsonRpcResponse<Boolean>> submitIdent(@Url String url, @Body StatisticsRequestWrapper<GcmIdentParams> params);

    /**
     * The absolute address overrides the Retrofit base URL; the five fields go in an
     * application/x-www-form-urlencoded body, and a null field is left out.
     */
    @FormUrlEncoded
    @POST("https://profile.newsportal.example/getToken")
    Single<AuthorizationToken> getAuthorizationToken(@Field("grant_type") String grantType, @Field("code") String code, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("redirect_uri") String redirectUri);

    /**
     * The token travels in the query string as oauth_token.
     */
    @GET("https://profile.newsportal.example/getInfo")
    Single<UserProfile> getUserProfile(@Query("oauth_token") String oauthToken);

    /**
     * Response<Void> gives the caller the status and headers with no body, and a non-2xx status
     * arrives as a value rather than an error, so callers must check isSuccessful themselves.
     */
    @GET("https://profile.newsportal.example/externaltoken.html")
    Single<Response<Void>> externalAuthByToken(@Query("login") String login, @Query("token") String token);

    /**
     * Same address as externalAuthByToken; the token is sent under the query name id_token instead
     * of token.
     */
    @GET("https://profile.newsportal.example/externaltoken.html")
    Single<Response<Void>> externalAuth(@Query("login") String login, @Query("id_token") String token);

    /**
     * Mixes parameter kinds: lang goes into the URL, while nid, Body and ver are form fields in
     * the request body.
     */
    @FormUrlEncoded
    @POST
    Single<CommentResult> submitComment(@Url String url, @Header("Cookie") String authorization, @Query("lang") String lang, @Field("nid") int nid, @Field("Body") String body, @Field("ver") int version);

    /**
     * Every argument except the address and cookie goes into the query string; int values are sent
     * as decimal text and a null String is omitted.
     */
    @GET
    Single<VoteResult> submitVote(@Url String url, @Header("Cookie") String cookie, @Query("do") String doString, @Query("sender") String sender, @Query("pid") int pid, @Query("threadid") String nid, @Query("vote") int vote, @Query("tutuid") String tutuid, @Query("ver") int ver, @Query("lang") String lang);

    /**
     * Sends a Referer header from referrer and reads the whole body as a String.
     */
    @GET
    Single<String> getHtml(@Url String url, @Header("Cookie") String cookie, @Header("Referer") String referrer);

    /**
     * Posts a list of wrappers in one request and decodes the reply as a list of
     * JsonRpcResponse<Article>, so several articles come back in one round trip; getArticle is the
     * single-request form.
     */
    @POST
    Single<List<JsonRpcResponse<Article>>> getArticles(@Url String url, @Body List<StatisticsRequestWrapper<GetArticleParams>> params);

    @POST
    Single<JsonRpcResponse<Article>> getArticle(@Url String url, @Body StatisticsRequestWrapper<GetArticleParams> params);

    /**
     * Same envelope as getArticle but with ArticleMetaRequest params, returning ArticleMeta.
     */
    @POST
    Single<JsonRpcResponse<ArticleMeta>> getArticleMeta(@Url String url, @Body StatisticsRequestWrapper<ArticleMetaRequest> params);
}
