/*
 * Declares the backend operations the app calls, each returning an RxJava type: a Single delivers
 * one value or one error, and the Completable from sendStatistics delivers only completion or an
 * error. getResource alone returns a plain InputStream and declares IOException, so its caller
 * handles failure directly rather than through an error signal.
 */
package by.melvono.core.service.api;

import by.melvono.core.data.article.Article;
import by.melvono.core.data.article.ArticleMeta;
import by.melvono.core.data.auth.AuthorizationResult;
import by.melvono.core.data.categories.Category;
import by.melvono.core.data.channels.ChannelItem;
import by.melvono.core.data.city.Region;
import by.melvono.core.data.comments.Comment;
import by.melvono.core.data.comments.CommentItem;
import by.melvono.core.data.comments.CommentResult;
import by.melvono.core.data.comments.VoteResult;
import by.melvono.core.data.data.DataItem;
import by.melvono.core.data.messaging.GcmIdentParams;
import by.melvono.core.data.metalist.MetaItem;
import by.melvono.core.data.news.LastNews;
import by.melvono.core.data.news.NewsItem;
import by.melvono.core.data.news.VendorRecommendedNews;
import by.melvono.core.data.preferences.SimplePreferences;
import by.melvono.core.data.rates.RatesResult;
import by.melvono.core.data.recommended.LocalRecommendedResult;
import by.melvono.core.data.statistics.StatisticsRequest;
import by.melvono.core.data.ta.TutAnalytics;
import by.melvono.core.data.top5.TopItem;
import by.melvono.core.data.tvprogram.TVItem;
import by.melvono.core.data.weather.Weather;
import by.melvono.core.server.http.rest.ServerConfig;

import model.PurchaseInfo;
import model.PurchaseResult;
import model.VerificationResult;

import app.text.Mapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.Response;

import jsonrpc.StatisticsRequestWrapper;

import androidx.core.util.Pair;

public interface ApiServerInterface
{
    /**
     * Credentials go in as plain arguments; submitVote and submitComment also take login and
     * password on each call rather than a stored token.
     */
    Single<AuthorizationResult> authorize(String login, String password);

    /**
     * Favorites are keyed by login alone and articles by integer id; add and delete take a list,
     * so several ids change in one call.
     */
    Single<Boolean> addFavorites(String login, List<Integer> articles);
    Single<Boolean> deleteFavorites(String login, List<Integer> articles);
    Single<List<Integer>> getFavorites(String login);

    Single<VoteResult> submitVote(String login, String password, int articleId, String server, boolean isLike, String userName);
    Single<CommentResult> submitComment(Comment comment, String login, String password);
    Single<List<CommentItem>> getComments(int articleId, int time, int count, int maxId);
    Single<List<Category>> getCategories(boolean refresh);
    Single<List<Region>> getRegions();
    Single<List<PurchaseInfo>> getAvailablePurchases();
    Single<List<ChannelItem>> getChannels();
    Single<List<TopItem>> getExclusiveNews(int count, int id);
    Single<List<NewsItem>> getPopularNews(int artCount, int id);
    Single<List<LastNews>> getLastNews(int count, int older, int newer, List<Integer> time, List<Integer> categories, boolean refresh);
    Single<ArticleMeta> getArticleMeta(int id);
    Single<Article> getArticle(int id, String userAgent, long appVersionCode);
    Single<List<DataItem>> getData(List<Integer> categories);
    Single<LocalRecommendedResult> getLocalRecommendedNews(int id, int cityId, int agoNews);
    Single<List<VendorRecommendedNews>> getVendorRecommendedNews(String userAgent, String android, String vendorCategoryId, String vendorClientId);
    Single<List<NewsItem>> getCategoryNews(int startId, int endId, int count, int categoryId, List<Integer> categories, boolean refresh);
    Single<List<RatesResult>> getNbRates(long time);
    Single<Weather> getWeather(long time, int time1);
    Single<List<TVItem>> getTVProgram(int time, long time1);
    /**
     * Typed as the ServerConfig interface, so the result may be any implementation of it.
     */
    Single<ServerConfig> getServerConfig(String userAgent);

    Single<List<MetaItem>> search(List<Integer> ids, String query);
    Single<String> getHtml(String url);
    InputStream getResource(String articlePath) throws IOException;

    /**
     * Takes an already built String and emits a String, whereas sendStatistics takes a typed
     * wrapper and emits no value.
     */
    Single<String> sendStats(String stats);

    <Data> Single<List<Pair<Data, Article>>> getArticles(List<Data> items, Mapper<Data, Integer> idExtractor, String userAgent);

    Single<VerificationResult> verifyPurchase(PurchaseResult purchase);
    Completable sendStatistics(StatisticsRequestWrapper<StatisticsRequest> stats);

    Single<SimplePreferences> getSettings(String login, List<String> settings);
    /**
     * The result type is Object, so callers get nothing typed back beyond success or error.
     */
    Single<Object> updateSettings(String login, SimplePreferences settings);

    Single<Boolean> submitIdent(GcmIdentParams ident);

    /**
     * Returns the raw retrofit2 Response with a Void body, so callers learn the outcome from its
     * status code and headers.
     */
    Single<Response<Void>> externalAuth(String service, String code);
    Single<Response<Void>> externalAuthWithToken(String service, String token);

    Single<Boolean> sendArticleStatistics(List<TutAnalytics> analytics);
}
