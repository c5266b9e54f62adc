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

import billing.PurchaseInfo;
import billing.PurchaseResult;
import billing.VerificationResult;

import e7.o_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import je.b_2;
import je.x_2;

import mi.e_2;

import statistics.StatisticsRequestWrapper;

import w0.d_2;

public interface ApiServerInterface
{
    x_2<AuthorizationResult> authorize(String login, String password);

    x_2<Boolean> addFavorites(String login, List<Integer> articles);
    x_2<Boolean> deleteFavorites(String login, List<Integer> articles);
    x_2<List<Integer>> getFavorites(String login);

    x_2<VoteResult> submitVote(String login, String password, int articleId, String server, boolean isLike, String userName);
    x_2<CommentResult> submitComment(Comment comment, String login, String password);
    x_2<List<CommentItem>> getComments(int articleId, int time, int count, int maxId);
    x_2<List<Category>> getCategories(boolean refresh);
    x_2<List<Region>> getRegions();
    x_2<List<PurchaseInfo>> getAvailablePurchases();
    x_2<List<ChannelItem>> getChannels();
    x_2<List<TopItem>> getExclusiveNews(int count, int id);
    x_2<List<NewsItem>> getPopularNews(int artCount, int id);
    x_2<List<LastNews>> getLastNews(int count, int older, int newer, List<Integer> time, List<Integer> categories, boolean refresh);
    x_2<ArticleMeta> getArticleMeta(int id);
    x_2<Article> getArticle(int id, String userAgent, long appVersionCode);
    x_2<List<DataItem>> getData(List<Integer> categories);
    x_2<LocalRecommendedResult> getLocalRecommendedNews(int id, int cityId, int agoNews);
    x_2<List<VendorRecommendedNews>> getVendorRecommendedNews(String userAgent, String android, String vendorCategoryId, String vendorClientId);
    x_2<List<NewsItem>> getCategoryNews(int startId, int endId, int count, int categoryId, List<Integer> categories, boolean refresh);
    x_2<List<RatesResult>> getNbRates(long time);
    x_2<Weather> getWeather(long time, int time1);
    x_2<List<TVItem>> getTVProgram(int time, long time1);
    x_2<ServerConfig> getServerConfig(String userAgent);

    x_2<List<MetaItem>> search(List<Integer> ids, String query);
    x_2<String> getHtml(String url);
    InputStream getResource(String articlePath) throws IOException;

    x_2<String> sendStats(String stats);

    <Data> x_2<List<d_2<Data, Article>>> getArticles(List<Data> items, o_2<Data, Integer> idExtractor, String userAgent);

    x_2<VerificationResult> verifyPurchase(PurchaseResult purchase);
    b_2 sendStatistics(StatisticsRequestWrapper<StatisticsRequest> stats);

    x_2<SimplePreferences> getSettings(String login, List<String> settings);
    x_2<Object> updateSettings(String login, SimplePreferences settings);

    x_2<Boolean> submitIdent(GcmIdentParams ident);

    x_2<e_2<Void>> externalAuth(String service, String code);
    x_2<e_2<Void>> externalAuthWithToken(String service, String token);

    x_2<Boolean> sendArticleStatistics(List<TutAnalytics> analytics);
}
