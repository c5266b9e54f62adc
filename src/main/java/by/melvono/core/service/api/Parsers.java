/*
 * Builds a Gson that turns API request objects into JSON and responses back into model objects.
 * Each model or parameter class gets its own adapter: the adapters for outgoing request types are
 * named as serializers and those for incoming result types as deserializers. A class with no
 * registration here, such as SimpleServerConfig, falls back to Gson's field reflection and its
 * @SerializedName keys.
 */
package by.melvono.core.service.api;

import model.Purchase;
import model.PurchaseInfo;
import model.PurchaseResult;
import model.VerificationResult;

import by.melvono.core.data.BaseParams;
import by.melvono.core.data.MainNewsRpcResponse;
import by.melvono.core.data.analytics.TutAnalyticsParams;
import by.melvono.core.data.analytics.TutAnalyticsResult;
import by.melvono.core.data.article.Article;
import by.melvono.core.data.article.ArticleMeta;
import by.melvono.core.data.article.ArticleMetaRequest;
import by.melvono.core.data.article.Author;
import by.melvono.core.data.article.GetArticleParams;
import by.melvono.core.data.article.Image;
import by.melvono.core.data.article.RelativeNews;
import by.melvono.core.data.auth.AuthorizationToken;
import by.melvono.core.data.authweb.UserProfile;
import by.melvono.core.data.categories.Category;
import by.melvono.core.data.channels.ChannelItem;
import by.melvono.core.data.city.City;
import by.melvono.core.data.city.Region;
import by.melvono.core.data.comments.CommentItem;
import by.melvono.core.data.comments.CommentResult;
import by.melvono.core.data.comments.CommentsMeta;
import by.melvono.core.data.comments.ErrorData;
import by.melvono.core.data.comments.GetCommentsParams;
import by.melvono.core.data.comments.LikeData;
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
import by.melvono.core.data.news.RecommendedNews;
import by.melvono.core.data.news.VendorRecommendedNews;
import by.melvono.core.data.preferences.CategoriesPreferences;
import by.melvono.core.data.preferences.NotificationsPreferences;
import by.melvono.core.data.preferences.SimplePreferences;
import by.melvono.core.data.rates.GetRatesParams;
import by.melvono.core.data.rates.RatesResult;
import by.melvono.core.data.recommended.GetLocalRecommendedParams;
import by.melvono.core.data.recommended.LocalRecommendedResult;
import by.melvono.core.data.search.SearchItem;
import by.melvono.core.data.search.SearchParams;
import by.melvono.core.data.statistics.StatisticsRequest;
import by.melvono.core.data.top5.TopItem;
import by.melvono.core.data.tv.GetTVProgramParams;
import by.melvono.core.data.tvprogram.TVItem;
import by.melvono.core.data.weather.GetWeatherParams;
import by.melvono.core.data.weather.Weather;
import by.melvono.core.service.api.json.deserializers.ArticleDeserializer;
import by.melvono.core.service.api.json.deserializers.ArticleMetaDeserializer;
import by.melvono.core.service.api.json.deserializers.AuthorDeserializer;
import by.melvono.core.service.api.json.deserializers.AuthorizationTokenDeserializer;
import by.melvono.core.service.api.json.deserializers.CategoriesPreferencesDeserializer;
import by.melvono.core.service.api.json.deserializers.CategoryDeserializer;
import by.melvono.core.service.api.json.deserializers.ChannelItemDeserializer;
import by.melvono.core.service.api.json.deserializers.CityDeserializer;
import by.melvono.core.service.api.json.deserializers.CommentItemDeserializer;
import by.melvono.core.service.api.json.deserializers.CommentResultDeserializer;
import by.melvono.core.service.api.json.deserializers.CommentsMetaDeserializer;
import by.melvono.core.service.api.json.deserializers.DataItemDeserializer;
import by.melvono.core.service.api.json.deserializers.ErrorDataDeserializer;
import by.melvono.core.service.api.json.deserializers.ImageDeserializer;
import by.melvono.core.service.api.json.deserializers.LastNewsDeserializer;
import by.melvono.core.service.api.json.deserializers.LocalRecommendedResultDeserializer;
import by.melvono.core.service.api.json.deserializers.MainNewsRpcDeserializer;
import by.melvono.core.service.api.json.deserializers.NewsItemDeserializer;
import by.melvono.core.service.api.json.deserializers.NotificationsPreferencesDeserializer;
import by.melvono.core.service.api.json.deserializers.PurchaseDeserializer;
import by.melvono.core.service.api.json.deserializers.PurchaseInfoDeserializer;
import by.melvono.core.service.api.json.deserializers.RatesResultDeserializer;
import by.melvono.core.service.api.json.deserializers.RecommendedNewsDeserializer;
import by.melvono.core.service.api.json.deserializers.RegionDeserializer;
import by.melvono.core.service.api.json.deserializers.RelativeNewsDeserializer;
import by.melvono.core.service.api.json.deserializers.SearchItemDeserializer;
import by.melvono.core.service.api.json.deserializers.SimplePreferenceDeserializer;
import by.melvono.core.service.api.json.deserializers.TVItemDeserializer;
import by.melvono.core.service.api.json.deserializers.TopItemDeserializer;
import by.melvono.core.service.api.json.deserializers.TutAnalyticsResultDeserializer;
import by.melvono.core.service.api.json.deserializers.UserProfileDeserializer;
import by.melvono.core.service.api.json.deserializers.VendorRecommendedNewsDeserializer;
import by.melvono.core.service.api.json.deserializers.VerificationResultDeserializer;
import by.melvono.core.service.api.json.deserializers.VoteResultDeserializer;
import by.melvono.core.service.api.json.deserializers.WeatherDeserializer;
import by.melvono.core.service.api.json.serializers.ArticleMetaRequestSerializer;
import by.melvono.core.service.api.json.serializers.BaseParamsSerializer;
import by.melvono.core.service.api.json.serializers.CategoryNewsRequestSerializer;
import by.melvono.core.service.api.json.serializers.CitySerializer;
import by.melvono.core.service.api.json.serializers.FavoritesSerializer;
import by.melvono.core.service.api.json.serializers.GcmIdentParamsSerializer;
import by.melvono.core.service.api.json.serializers.GetArticleParamsSerializer;
import by.melvono.core.service.api.json.serializers.GetCommentsParamsSerializer;
import by.melvono.core.service.api.json.serializers.GetDataParamsSerializer;
import by.melvono.core.service.api.json.serializers.GetLastNewsRequestSerializer;
import by.melvono.core.service.api.json.serializers.GetLocalRecommendedParamsSerializer;
import by.melvono.core.service.api.json.serializers.GetRatesParamsSerializer;
import by.melvono.core.service.api.json.serializers.GetRecommendedNewsRequestSerializer;
import by.melvono.core.service.api.json.serializers.GetTVProgramParamsSerializer;
import by.melvono.core.service.api.json.serializers.GetWeatherParamsSerializer;
import by.melvono.core.service.api.json.serializers.LikeDataSerializer;
import by.melvono.core.service.api.json.serializers.NotificationsPreferencesSerializer;
import by.melvono.core.service.api.json.serializers.PurchaseResultSerializer;
import by.melvono.core.service.api.json.serializers.SearchParamsSerializer;
import by.melvono.core.service.api.json.serializers.SimplePreferenceSerializer;
import by.melvono.core.service.api.json.serializers.StatisticsRequestSerializer;
import by.melvono.core.service.api.json.serializers.TutAnalyticsParamsSerializer;
import by.melvono.core.service.api.json.serializers.UserProfileSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Declares no fields or instance methods, so only the static factory is of use.
 */
public class Parsers
{
    /**
     * Returns a new Gson with fresh adapter instances on every call; a Gson is immutable and
     * thread-safe once built, so a caller that needs it repeatedly can keep one and share it
     * across threads.
     */
    public static Gson createDefaultParser()
    {
        // registerTypeAdapter binds each adapter to that exact class and not its subclasses, so a
        // subtype of a registered model is read by reflection instead. City, UserProfile,
        // SimplePreferences and NotificationsPreferences are each registered twice, once with a
        // serializer-named adapter and once with a deserializer-named one. If each of these
        // implements only one of JsonSerializer or JsonDeserializer, Gson hands the other
        // direction on to the next registered adapter for the same class, so both end up in use.
        return new GsonBuilder()
                .registerTypeAdapter(Purchase.class, new PurchaseDeserializer())
                .registerTypeAdapter(VerificationResult.class, new VerificationResultDeserializer())
                .registerTypeAdapter(PurchaseInfo.class, new PurchaseInfoDeserializer())
                .registerTypeAdapter(PurchaseResult.class, new PurchaseResultSerializer())
                .registerTypeAdapter(Region.class, new RegionDeserializer())
                .registerTypeAdapter(City.class, new CityDeserializer())
                .registerTypeAdapter(City.class, new CitySerializer())
                .registerTypeAdapter(MainNewsRpcResponse.class, new MainNewsRpcDeserializer())
                .registerTypeAdapter(Author.class, new AuthorDeserializer())
                .registerTypeAdapter(Article.class, new ArticleDeserializer())
                .registerTypeAdapter(ArticleMetaRequest.class, new ArticleMetaRequestSerializer())
                .registerTypeAdapter(ArticleMeta.class, new ArticleMetaDeserializer())
                .registerTypeAdapter(CommentsMeta.class, new CommentsMetaDeserializer())
                .registerTypeAdapter(GetRatesParams.class, new GetRatesParamsSerializer())
                .registerTypeAdapter(TutAnalyticsParams.class, new TutAnalyticsParamsSerializer())
                .registerTypeAdapter(TutAnalyticsResult.class, new TutAnalyticsResultDeserializer())
                .registerTypeAdapter(SearchParams.class, new SearchParamsSerializer())
                .registerTypeAdapter(SearchItem.class, new SearchItemDeserializer())
                .registerTypeAdapter(GetDataParams.class, new GetDataParamsSerializer())
                .registerTypeAdapter(GetTVProgramParams.class, new GetTVProgramParamsSerializer())
                .registerTypeAdapter(GetArticleParams.class, new GetArticleParamsSerializer())
                .registerTypeAdapter(BaseParams.class, new BaseParamsSerializer())
                .registerTypeAdapter(GetLastNewsRequest.class, new GetLastNewsRequestSerializer())
                .registerTypeAdapter(CategoryNewsRequest.class, new CategoryNewsRequestSerializer())
                .registerTypeAdapter(GcmIdentParams.class, new GcmIdentParamsSerializer())
                .registerTypeAdapter(CommentResult.class, new CommentResultDeserializer())
                .registerTypeAdapter(GetCommentsParams.class, new GetCommentsParamsSerializer())
                .registerTypeAdapter(GetWeatherParams.class, new GetWeatherParamsSerializer())
                .registerTypeAdapter(Weather.class, new WeatherDeserializer())
                .registerTypeAdapter(VoteResult.class, new VoteResultDeserializer())
                .registerTypeAdapter(AuthorizationToken.class, new AuthorizationTokenDeserializer())
                .registerTypeAdapter(UserProfile.class, new UserProfileSerializer())
                .registerTypeAdapter(UserProfile.class, new UserProfileDeserializer())
                .registerTypeAdapter(LikeData.class, new LikeDataSerializer())
                .registerTypeAdapter(TopItem.class, new TopItemDeserializer())
                .registerTypeAdapter(NewsItem.class, new NewsItemDeserializer())
                .registerTypeAdapter(LastNews.class, new LastNewsDeserializer())
                .registerTypeAdapter(DataItem.class, new DataItemDeserializer())
                .registerTypeAdapter(GetRecommendedNewsRequest.class, new GetRecommendedNewsRequestSerializer())
                .registerTypeAdapter(GetLocalRecommendedParams.class, new GetLocalRecommendedParamsSerializer())
                .registerTypeAdapter(RecommendedNews.class, new RecommendedNewsDeserializer())
                .registerTypeAdapter(VendorRecommendedNews.class, new VendorRecommendedNewsDeserializer())
                .registerTypeAdapter(Category.class, new CategoryDeserializer())
                .registerTypeAdapter(ErrorData.class, new ErrorDataDeserializer())
                .registerTypeAdapter(RatesResult.class, new RatesResultDeserializer())
                .registerTypeAdapter(RelativeNews.class, new RelativeNewsDeserializer())
                .registerTypeAdapter(FavoritesRequest.class, new FavoritesSerializer())
                .registerTypeAdapter(SimplePreferences.class, new SimplePreferenceSerializer())
                .registerTypeAdapter(SimplePreferences.class, new SimplePreferenceDeserializer())
                .registerTypeAdapter(NotificationsPreferences.class, new NotificationsPreferencesSerializer())
                .registerTypeAdapter(NotificationsPreferences.class, new NotificationsPreferencesDeserializer())
                .registerTypeAdapter(CategoriesPreferences.class, new CategoriesPreferencesDeserializer())
                .registerTypeAdapter(Image.class, new ImageDeserializer())
                .registerTypeAdapter(CommentItem.class, new CommentItemDeserializer())
                .registerTypeAdapter(ChannelItem.class, new ChannelItemDeserializer())
                .registerTypeAdapter(TVItem.class, new TVItemDeserializer())
                .registerTypeAdapter(StatisticsRequest.class, new StatisticsRequestSerializer())
                .registerTypeAdapter(LocalRecommendedResult.class, new LocalRecommendedResultDeserializer())
                .create();
    }
}
