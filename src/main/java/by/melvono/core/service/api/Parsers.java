package by.melvono.core.service.api;

import adapter.TypeAdapterImpl;

import billing.Purchase;
import billing.PurchaseInfo;
import billing.PurchaseResult;
import billing.VerificationResult;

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

import entity.JsonEntity;

import wb.f_2;
import wb.g_2;

public class Parsers
{
    public static f_2 createDefaultParser()
    {
        return new g_2()
                .c(Purchase.class, new PurchaseDeserializer())
                .c(VerificationResult.class, new VerificationResultDeserializer())
                .c(PurchaseInfo.class, new PurchaseInfoDeserializer())
                .c(PurchaseResult.class, new PurchaseResultSerializer())
                .c(Region.class, new RegionDeserializer())
                .c(City.class, new CityDeserializer())
                .c(City.class, new CitySerializer())
                .c(MainNewsRpcResponse.class, new MainNewsRpcDeserializer())
                .c(JsonEntity.class, new TypeAdapterImpl())
                .c(Author.class, new AuthorDeserializer())
                .c(Article.class, new ArticleDeserializer())
                .c(ArticleMetaRequest.class, new ArticleMetaRequestSerializer())
                .c(ArticleMeta.class, new ArticleMetaDeserializer())
                .c(CommentsMeta.class, new CommentsMetaDeserializer())
                .c(GetRatesParams.class, new GetRatesParamsSerializer())
                .c(TutAnalyticsParams.class, new TutAnalyticsParamsSerializer())
                .c(TutAnalyticsResult.class, new TutAnalyticsResultDeserializer())
                .c(SearchParams.class, new SearchParamsSerializer())
                .c(SearchItem.class, new SearchItemDeserializer())
                .c(GetDataParams.class, new GetDataParamsSerializer())
                .c(GetTVProgramParams.class, new GetTVProgramParamsSerializer())
                .c(GetArticleParams.class, new GetArticleParamsSerializer())
                .c(BaseParams.class, new BaseParamsSerializer())
                .c(GetLastNewsRequest.class, new GetLastNewsRequestSerializer())
                .c(CategoryNewsRequest.class, new CategoryNewsRequestSerializer())
                .c(GcmIdentParams.class, new GcmIdentParamsSerializer())
                .c(CommentResult.class, new CommentResultDeserializer())
                .c(GetCommentsParams.class, new GetCommentsParamsSerializer())
                .c(GetWeatherParams.class, new GetWeatherParamsSerializer())
                .c(Weather.class, new WeatherDeserializer())
                .c(VoteResult.class, new VoteResultDeserializer())
                .c(AuthorizationToken.class, new AuthorizationTokenDeserializer())
                .c(UserProfile.class, new UserProfileSerializer())
                .c(UserProfile.class, new UserProfileDeserializer())
                .c(LikeData.class, new LikeDataSerializer())
                .c(TopItem.class, new TopItemDeserializer())
                .c(NewsItem.class, new NewsItemDeserializer())
                .c(LastNews.class, new LastNewsDeserializer())
                .c(DataItem.class, new DataItemDeserializer())
                .c(GetRecommendedNewsRequest.class, new GetRecommendedNewsRequestSerializer())
                .c(GetLocalRecommendedParams.class, new GetLocalRecommendedParamsSerializer())
                .c(RecommendedNews.class, new RecommendedNewsDeserializer())
                .c(VendorRecommendedNews.class, new VendorRecommendedNewsDeserializer())
                .c(Category.class, new CategoryDeserializer())
                .c(ErrorData.class, new ErrorDataDeserializer())
                .c(RatesResult.class, new RatesResultDeserializer())
                .c(RelativeNews.class, new RelativeNewsDeserializer())
                .c(FavoritesRequest.class, new FavoritesSerializer())
                .c(SimplePreferences.class, new SimplePreferenceSerializer())
                .c(SimplePreferences.class, new SimplePreferenceDeserializer())
                .c(NotificationsPreferences.class, new NotificationsPreferencesSerializer())
                .c(NotificationsPreferences.class, new NotificationsPreferencesDeserializer())
                .c(CategoriesPreferences.class, new CategoriesPreferencesDeserializer())
                .c(Image.class, new ImageDeserializer())
                .c(CommentItem.class, new CommentItemDeserializer())
                .c(ChannelItem.class, new ChannelItemDeserializer())
                .c(TVItem.class, new TVItemDeserializer())
                .c(StatisticsRequest.class, new StatisticsRequestSerializer())
                .c(LocalRecommendedResult.class, new LocalRecommendedResultDeserializer())
                .b();
    }
}
