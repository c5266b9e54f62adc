/*
 * Shows one news article in a WebView inside a scrolling page, along with a comments badge,
 * reactions, related and recommended news, share buttons, ads and article audio. The host activity
 * drives it through activateArticle and deactivateArticle. Activation either starts
 * loadArticleFromServer or, if a load already ran, replays the stored article or last error. The
 * load chain fetches the article, its audio playlist and its category name on the background
 * executor, and displayArticle then picks one of three rendering paths. When the page finishes,
 * showArticleContent and onArticleRendered add metadata, ads, sharing, recommendations and related
 * news, gated by the shared flags isActive, isArticleShown and adsShown.
 */
package app.news.article;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.melvono.core.data.article.Article;
import by.melvono.core.data.article.ArticleMeta;
import by.melvono.core.data.article.Image;
import by.melvono.core.data.article.RelativeNews;
import by.melvono.core.data.categories.Category;
import by.melvono.core.data.favorites.Favorite;
import by.melvono.core.data.news.Audio;
import by.melvono.core.data.preferences.SimplePreferences;
import by.melvono.core.data.readInfo.ReadInfo;
import by.melvono.core.utils.ErrorsUtils;
import by.melvono.core.utils.HtmlCompat;
import by.dalviria.android.R;
import by.dalviria.android.activity.articles.ArticlesActivity;
import by.dalviria.android.app.BaseApplication;
import by.dalviria.android.fragment.features.NewFeature;
import by.dalviria.android.fragment.news.data.article.ads.AdItem;
import by.dalviria.shared.ui.widgets.TutWebView;
import by.dalviria.shared.widget.TutSwipeRefreshLayout;

import app.news.PopularNewsAdapter;
import app.news.ReactionType;
import app.news.ReactionsAdapter;
import admanager.AdSize;
import ads.AdsPolicy;
import annotations.AnnotationNames;
import app.text.Log2;
import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;
import widget.AdWidget;
import app.purchase.PurchaseProvider;
import app.embed.ArticleWebRenderer;
import app.embed.CommentsJsBridge;
import app.embed.ImageJsBridge;
import app.embed.VideoJsBridge;
import common.AppContextProvider;
import config.AppConfig;
import app.core.api.ApiClient;
import app.debug.AppContext;
import decorations.TabDivider;
import logging.LogMessage;
import executors.AppExecutors;
import app.features.FeatureDialogFragment;
import features.FeatureFlags;
import app.fontsize.FontSize;
import base.BaseFragment;
import errors.ErrorConsumer;
import news.NewsScreen;
import navigation.AutoPlaySettings;
import settings.ImageSettings;
import navigation.NewsNavigator;
import helpers.PackageUtils;
import navigation.NewsIdParser;
import news.base.BaseNewsActivity;
import news.base.LinkOpener;
import news.fragment.NewsDividerDecoration;
import news.fragment.NewsItem2;
import news.recommendations.InternalRecommendations;
import news.recommendations.RecommendationsSource;
import news.recommendations.VendorRecommendations;
import article.ChildrenArticleProcessor;
import article.HelpBlogArticleProcessor;
import article.NewsArticleProcessor;
import app.config.ConfigLoader;
import app.core.dispatch.NewsRepository;
import app.core.dispatch.TaskDispatch;
import data.comments.CommentLoader;
import settings.AppPreferences;
import sharing.ShareTarget;
import app.share.ShareAdapter;
import app.text.AppInfo;
import app.text.CollectionUtils;
import app.display.DisplayUtils;
import app.text.MapUtils;
import app.logging.ErrorReporter;
import app.text.Strings;
import viewport.ViewportScaler;
import widget.ContentWidget;

import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.SingleSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ArticleFragment extends BaseFragment implements FeatureDialogFragment.Listener {

    /**
     * Null until displayArticle stores a loaded article; many UI steps check it before touching
     * article fields.
     */
    public Article article;
    public String categoryName;

    public int themeId;
    public RecyclerView popularNewsView;
    public ListView relativeNewsView;
    public RecyclerView reactionsView;
    public TutWebView webView;

    /**
     * Merged from two sources: updateCommentCount writes the metadata count, and displayArticle
     * combines it with the article's own count before updateCommentsBadge shows it.
     */
    public int commentsCount;
    public TextView commentsView;
    public RecyclerView shareGroupView;
    public View shareGroupDivider;
    public FrameLayout videoContainer;
    // Header for ListView
    public TextView relativeNewsHeader;
    public ViewGroup contentContainer;
    public View languageView;
    public TutSwipeRefreshLayout swipeRefresh;

    public ArticleWebRenderer articleRenderer;

    public NewsScreen listener;

    public NestedScrollView scrollView;
    public ViewportScaler viewportScaler;

    /**
     * Re-read from the fragment arguments on every activateArticle call. It also serves as the
     * SharedPreferences key for the saved scroll position.
     */
    public int articleId;
    public Integer categoryId;
    public String title;
    public String language;

    /**
     * Set by back or up navigation so that saveState drops the stored scroll position instead of
     * keeping it.
     */
    public boolean backPressed;
    public String threadId;
    public NewsRepository articleRepository;

    /**
     * False before each show path and true once showArticleContent has run, so the post-render
     * work happens once per show. It is volatile because onDelayTimeout reads it from a
     * computation-scheduler thread.
     */
    public volatile boolean isArticleShown;

    public PopularNewsAdapter popularNewsAdapter;
    public MenuItem favoriteMenuItem;

    /**
     * Filled by loadPlaylistForArticle with either an empty list or a single pair. When it is
     * empty, the sound menu item is not inflated.
     */
    public List<kotlin.Pair<NewsItem2, List<Audio>>> audioList;

    public BroadcastReceiver connectivityReceiver;

    /**
     * Present only while a fullscreen video view from the WebView is attached to videoContainer;
     * onBackPressed uses it to leave fullscreen first.
     */
    public AppContextProvider<WebChromeClient.CustomViewCallback> customViewCallback = AppContextProvider.empty();
    public ContentWidget adView;
    public AdItem topAdView;

    public View bottomAdView;
    public View bottomAdView2;
    /**
     * Looked up by tag in onCreate. It supplies the font size through getExecutor and the share
     * setup through enqueueTask, and it is cleared in onDestroy.
     */
    public ApiClient controllerFragment;
    public Boolean isFavorite = false;

    /**
     * Set in loadArticleFromServer. activateArticle uses it to tell a first activation from a
     * return to a page whose load already started.
     */
    public final AtomicBoolean loadStarted = new AtomicBoolean(false);

    /**
     * Keeps bottom ads to one request per activation. It is reset by deactivateArticle and
     * onViewCreated.
     */
    public boolean adsShown = false;

    /**
     * True between activateArticle and deactivateArticle. Async results check it, together with
     * isVisible, before changing the UI.
     */
    public boolean isActive = false;

    /**
     * Restored from preferences. A value above zero makes restoreScrollOrFinish delay hiding the
     * progress indicator until the scroll is restored.
     */
    public int scrollPosition;
    /**
     * Last load failure. activateArticle replays it when a page whose background load failed
     * becomes active.
     */
    public AppContextProvider<Throwable> lastError = AppContextProvider.empty();

    public final AppPreferences appPreferences = new AppPreferences(BaseApplication.getInstance());

    /**
     * Set when content is shown. Leaving by back or up within 5000 ms counts the article as not
     * read.
     */
    public long lastOpenTime;

    /**
     * Registered on the activity's ad trigger when ads are not ready yet. It unregisters itself on
     * the first run while visible, so the ad views are shown only once.
     */
    public final Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            if (isVisible()) {
                ((ArticlesActivity) getActivity()).getAdTrigger().removeListener(this);
                showAdViews();
            }
        }
    };
    /**
     * Each scroll change reports the visible window to the page script. The connectivity receiver
     * in onViewCreated also calls it directly.
     */
    public final ViewTreeObserver.OnScrollChangedListener scrollListener = () -> updateViewport();
    /**
     * Only reachable from the language switch created in displayArticle's local-render path, so
     * articleRenderer is set. It flips "ru" to "be" and anything else to "ru", then re-renders the
     * HTML with the same base URL. Example: "ru" becomes "be" and the label switches to the
     * Belarusian title.
     */
    private void changeLanguage(TextView title, View languageView2) {
        final String newLanguage = Strings.areEqual(language, "ru") ? "be" : "ru";
        language = newLanguage;
        webView.loadDataWithBaseURL("https://news.example/", articleRenderer.renderHtml(article, newLanguage), "text/html", "utf8", null);
        title.setText(Strings.areEqual(language, "ru") ? R.string.title_change_language_ru : R.string.title_change_language_bel);
    }
    private void onCommentsClick(View v) {
        openComments();
    }
    /**
     * Moves focus to the touched scroll view and returns false, so normal touch handling still
     * runs.
     */
    public static boolean requestTouchFocus(View passTouch, MotionEvent ev) {
        passTouch.requestFocusFromTouch();
        return false;
    }
    /**
     * Returning false leaves every touch to the WebView's own handling.
     */
    public static boolean passTouch(View v, MotionEvent event) {
        return false;
    }
    public static void reportError(Throwable ex) {
        Log2.getHelper(ErrorReporter.class).logError(ex);
    }
    /**
     * Empty success callback for sendStatistics2.
     */
    public static void noop() {
    }
    /**
     * Error branch of the ads check in onArticleRendered. It falls back to requesting the bottom
     * and top ads through showAdsIfNeeded.
     */
    private void onAdsCheckFailed(Throwable throwable) {
        showAdsIfNeeded();
    }
    /**
     * Success handler of that ads check. It discards the count.
     */
    public static void onAdsCountLoaded(Integer integer) {
    }
    /**
     * Reads remote config, maps it to the article-ads policy flag, and then turns that flag into
     * an ad-provider result count through createAdRequestWithCount.
     */
    private SingleSource loadAdsAllowed(List list) {
        return ConfigLoader.load(requireContext()).map(value -> isAdsEnabled((AppContextProvider) value)).flatMap(enabled -> createAdRequestWithCount((boolean) enabled));
    }

    /**
     * WebView on-loaded listener. showArticleContent is called only once an article exists and the
     * page is active and visible; its own isArticleShown guard stops repeats.
     */
    private void restoreIfVisible() {
        if (article != null && isActive && isVisible()) {
            showArticleContent();
        }
    }

    /**
     * When the top-ad config or count request fails, the ad widget is loaded with empty targeting
     * and a TopAdListener.
     */
    private void onAdLoadFailed(Throwable throwable) {
        adView.load(Collections.emptyMap(), new TopAdListener(this));
    }
    /**
     * Posted with a 250 ms delay from restoreScrollOrFinish so the content has laid out before
     * scrolling. The progress indicator is hidden only after the scroll.
     */
    private void restoreScrollPosition() {
        scrollView.scrollTo(0, scrollPosition);
        hideProgress();
    }
    /**
     * Runs in doOnSuccess on the background thread before the visibility filter, so the count is
     * kept even when the page is no longer visible.
     */
    private void updateCommentCount(ArticleMeta meta) {
        if (meta.getCommentsMeta() != null) {
            commentsCount = meta.getCommentsMeta().getCount();
        }
    }
    /**
     * Main-thread half of loadArticleMeta. The plural string chosen for the count has its
     * __count__ placeholder replaced. Missing reactions become an empty map, which hides the
     * reactions view. A server update time newer than the loaded article offers a reload; for
     * example, meta 1700 against article 1600 shows the notice.
     */
    private void applyArticleMeta(ArticleMeta meta) {
        if (meta.getCommentsMeta() != null) {
            commentsView.setText(BaseApplication.getInstance()
                    .getFormattedString(meta.getCommentsMeta().getCount(), R.string.title_no_comments, R.string.title_one_comment, R.string.title_several_comments, R.string.title_many_comments)
                    .replace("__count__", String.valueOf(meta.getCommentsMeta().getCount())));
        }

        showReactions((Map<String, Integer>) AppContextProvider.ofNullable(meta.getReactions()).orElse(new HashMap<>()));
        if (article != null && meta.getUpdateTime() > article.getUpdated()) {
            ((ArticlesActivity) getActivity()).showUpdateNotice(() -> reloadArticleOnUpdate(meta));
        }
    }
    /**
     * Requests the playlist for this one article id, wraps it into news/audio pairs stored in
     * audioList, and passes the original article on. Any playlist error also returns the article,
     * so audio problems never fail the article load.
     */
    private SingleSource<Article> loadPlaylistForArticle(Article article) {
        return getApi().loadPlaylist(Collections.singletonList(article.getID()))
                .map(list -> buildPopularNewsPairs((Article) article, (List) list))
                .doOnSuccess(pairs -> setAudioList((List<kotlin.Pair<NewsItem2, List<Audio>>>) pairs))
                .map(list -> keepArticle((Article) article, (List) list))
                .onErrorReturnItem(article);
    }
    public static void logArticleReceived(Article article) {
        Log2.getHelper(ErrorReporter.class).log("article got");
    }
    /**
     * Runs on the background executor as part of loadArticleFromServer. A null article throws,
     * which reaches onArticleLoadError's generic branch. Otherwise it reads the favourite state
     * synchronously, keeps the comments thread id, and pairs the article with its category name.
     */
    private SingleSource<androidx.core.util.Pair> processArticleResponse(Article article) {
        if (article == null) {
            throw new RuntimeException(getResources().getString(R.string.error_load_news));
        }
        isFavorite = BaseApplication.getInstance().getApi().isFavorite(articleId);
        threadId = article.getThreadId();
        return getApi().getCategoryById(categoryId, TaskDispatch.createDispatchTask(System.currentTimeMillis())).map(category -> pairArticleWithCategory(article, (Category) category));
    }
    /**
     * Main-thread doOnSuccess step. It starts the metadata request before the article is
     * displayed.
     */
    private void onArticlePairReceived(androidx.core.util.Pair articleWithCategory) {
        loadArticleMeta();
    }
    private void onArticleLoaded(androidx.core.util.Pair articleWithCategory) {
        displayArticle((Article) articleWithCategory.first, (String) articleWithCategory.second);
    }
    /**
     * Sorts failures into three cases: an IO error shows the offline screen with a reload action,
     * a client HTTP error shows the generic error, and anything else is only logged with the ids.
     * Each case stores the error for activateArticle to replay. A screen is shown only when no
     * article is loaded yet and the page is active, and onLoadError always hides the progress
     * indicator.
     */
    private void onArticleLoadError(Throwable throwable) {
        if (throwable instanceof IOException) {
            lastError = AppContextProvider.of(throwable);
            if (article == null && isActive) {
                listener.showOfflineError(AppContextProvider.of((Runnable) this::reloadArticle));
            }
        } else if (ErrorsUtils.isClientHttpException(throwable)) {
            lastError = AppContextProvider.of(throwable);
            if (article == null && isActive) {
                listener.showError(AppContextProvider.empty());
            }
        } else {
            lastError = AppContextProvider.of(throwable);
            Log2.getHelper(ErrorReporter.class).log("newsId = " +
                    String.valueOf((Object) AppContextProvider.ofNullable(Integer.valueOf(articleId)).orElse(Integer.valueOf(-1)))
                    + " categoryId = " + categoryId + " category name = " + ((String) AppContextProvider.ofNullable(categoryName).orElse("unknown")));
        }
        onLoadError(throwable);
    }
    /**
     * Filter in onArticleRendered's share chain. It passes only when a canonical or short URL
     * exists to share.
     */
    private boolean hasShareUrl(Long shareType) {
        return article != null && (!TextUtils.isEmpty(article.getCanonicalUrl()) || !TextUtils.isEmpty(article.getShortUrl()));
    }
    /**
     * Reads share_type from remote config and uses 3 when no config is available.
     */
    public static Long getShareType(AppContextProvider config) {
        return config.isPresent() ? ((FirebaseRemoteConfig) config.get()).getLong("share_type") : 3L;
    }
    /**
     * 3 keeps the default sharing; any other value makes onArticleRendered build the custom share
     * grid.
     */
    public static boolean isShareCustomType(Long shareType) {
        return shareType.longValue() != 3L;
    }
    /**
     * A target is kept when it can build a web share URL for the article or when its app package
     * is installed. The canonical URL is preferred and the short URL is the fallback.
     */
    private boolean isShareAppAvailable(ShareTarget shareType) {
        return !TextUtils.isEmpty(shareType.buildShareUrl(title, (String) AppContextProvider.ofNonEmpty(article.getCanonicalUrl()).orElse(article.getShortUrl()))) || PackageUtils.isInstalled(getContext(), shareType.getPackageName());
    }
    /**
     * Column count is the ceiling of the free width divided by one button's footprint, capped at
     * the number of targets. Example with paddings of 8 px and 16 px: 1080-16-32=1032 free, a
     * 48+16=64 px button gives ceil(16.1)=17, capped at 6 if six targets exist.
     */
    private void loadShareGrid(Long shareType) {
        shareGroupDivider.setVisibility(View.VISIBLE);
        shareGroupView.setVisibility(View.VISIBLE);
        float shareWidthPadding = 2 * getResources().getDimension(R.dimen.share_group_padding);
        double width = (double) DisplayUtils.getDisplayMetrics(getContext()).widthPixels - shareWidthPadding - 2 * getResources().getDimension(R.dimen.tut_padding_title);
        double shareSize = getResources().getDimension(R.dimen.share_button_width) +
                2 * getResources().getDimension(R.dimen.share_group_padding);
        int buttonCount = Math.min((int) Math.ceil(width / shareSize), ShareTarget.values().length);
        shareGroupView.setLayoutManager(new GridLayoutManager(getContext(), buttonCount));
        shareGroupView.setAdapter(new ShareAdapter(getContext(), title, (String) AppContextProvider.ofNonEmpty(article.getCanonicalUrl()).orElse(article.getShortUrl()),
                CollectionUtils.filterArray(ShareTarget.values(), this::isShareAppAvailable), buttonCount));

    }
    /**
     * False when no remote config is available, which keeps related news hidden.
     */
    public static Boolean isRelevantNewsVisible(AppContextProvider config) {
        return config.isPresent() && ((FirebaseRemoteConfig) config.get()).getBoolean("is_relevant_news_visible");
    }
    private void onShareError(Throwable throwable) {
        restoreScrollOrFinish();
    }
    public static boolean hasArticle(Article article) {
        return article != null;
    }
    /**
     * Returns true only when no entry in images is a video. onArticleRendered runs the ads check
     * only in that case.
     */
    public static boolean containsVideo(List images) {
        return !CollectionUtils.findFirst(images, Image::isVideo).isPresent();
    }
    /**
     * Delegates to the article-ads rule of AdsPolicy for the given config.
     */
    public static Boolean isAdsEnabled(AppContextProvider config) {
        return AdsPolicy.isArticleAdsEnabled(config);
    }
    /**
     * Reports the click to the recommendation source first, then opens the item inside the app.
     */
    public final void onPopularNewsClicked(RecommendationsSource source, NewsItem2 item) {
        source.openItem(item);
        openNewsItem(item.getId(), item.getCategoryId());
    }
    private void onPopularNewsRequested(RecommendationsSource source, NewsItem2 item) {
        onPopularNewsClicked(source, item);
    }
    /**
     * Threshold used to filter scroll events; the first scroll offset that passes it triggers the
     * single view report in showPopularNewsList.
     */
    private boolean isPopularNewsInView(List popularNews, Integer integer) {
        return integer > popularNewsView.getTop() + 2 / popularNews.size() * popularNewsView.getMeasuredHeight();
    }
    /**
     * Reports a view for the first recommended item's tracking key only.
     */
    public static void notifyShownNews(RecommendationsSource source, List popularNews, Integer integer) {
        source.trackView(((NewsItem2) popularNews.get(0)).getTrackingKey());
    }
    /**
     * Unpacks the Pair built by pairRecommendations, which holds the source and a Triple of list,
     * view-mode string and flag. The flag becomes useInline.
     */
    private void showPopularNews(androidx.core.util.Pair recommendations) {
        showPopularNewsList((RecommendationsSource) recommendations.first, NewsViewMode.parse((String) ((kotlin.Triple) recommendations.second).getSecond()), (List<NewsItem2>) ((kotlin.Triple) recommendations.second).getFirst(),
                (Boolean) ((kotlin.Triple) recommendations.second).getThird());
    }
    private void markAsRead() {
        articleRepository.markInfoAsRead(new ReadInfo(articleId));
    }
    /**
     * Only for the active, visible page. It tells the activity the article was read and marks it
     * read in the repository off the main thread.
     */
    public final void openWebUrlAsync() {
        if (isActive && isVisible()) {
            if (getActivity() instanceof ArticlesActivity) {
                ((ArticlesActivity) getActivity()).onArticleRead(articleId);
            }
            AppExecutors.background.submit(this::markAsRead);
        }
    }
    /**
     * Same kind of scroll threshold as isPopularNewsInView, applied to the related news list.
     */
    private boolean isRelativeNewsInView(List relativeNews, Integer integer) {
        return integer > relativeNewsView.getTop() + 2 / relativeNews.size() * relativeNewsView.getMeasuredHeight();
    }
    /**
     * Success branch of loadTopAd. It hides the top ad slot whatever count arrives.
     */
    private void hideTopAd(Integer integer) {
        topAdView.setVisibility(View.GONE);
    }
    private void logRelevantNewsViewed(Integer integer) {
        Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("relevant_news", "view"));
    }


    /**
     * The cookie is set for the page URL before the HTML loads with that URL as base, so requests
     * from the page carry it. webView is null after onDestroyView, so a late result is reported
     * instead of crashing.
     */
    private void loadArticleHtml(String url, String result) {
        if (webView != null) {
            CookieManager.getInstance().setCookie(url, "lvutm=0");
            webView.loadDataWithBaseURL(url, result, "text/html", "utf8", null);
        } else {
            Log2.getHelper(ErrorReporter.class).logError(new IllegalStateException("null webview"));
        }
    }
    /**
     * Retry action handed to the offline error screen by onBridgeLoadError.
     */
    private void retryLoadPage(String url, io.reactivex.functions.Function clazz) {
        loadWithJsBridge(url, clazz);
    }
    /**
     * Fires 7 seconds after activateArticle. It reports when content has still not been shown by
     * then.
     */
    private void onDelayTimeout(Long aLong, Throwable throwable) {
        if (!isArticleShown) {
            Log2.getHelper(ErrorReporter.class).logError(new IllegalStateException("delay passed"));
        }
    }
    /**
     * Same bookkeeping as onArticleLoadError's IO branch, but the retry reloads the bridged page
     * rather than the article.
     */
    private void onBridgeLoadError(String url, io.reactivex.functions.Function clazz, Throwable throwable) {

        lastError = AppContextProvider.of(throwable);
        if (isActive) {
            listener.showOfflineError(AppContextProvider.of((Runnable) () -> retryLoadPage(url, clazz)));
        }
        onLoadError(throwable);
    }
    /**
     * The screen width can change here, so sharing is set up again for the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSharing();
    }
    /**
     * The size of the emitted list is used as the ad count by createAdRequestWithCount and
     * checkRecommendationsAllowed.
     */
    public static SingleSource<? extends List<?>> createAdsRequest(boolean allowed, PurchaseProvider provider) {
        return CommentLoader.loadComments(provider, allowed);
    }
    /**
     * ListView positions include header rows, so the header count is subtracted. Example: with one
     * header, tapping position 1 opens relativeNews item 0.
     */
    private void launchExternalUrlRelative(List relativeNews, AdapterView<?> parent, View view, int position, long id) {
        onRelativeNewsClicked((RelativeNews) relativeNews.get(position - relativeNewsView.getHeaderViewsCount()));
    }
    /**
     * Tracks the open with the news id and then opens it with -1 as the category.
     */
    public final void onRelativeNewsClicked(RelativeNews news) {
        Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("relevant_news", "open", String.valueOf(news.getId())));
        openNewsItem(news.getId(), -1);
    }
    public static Boolean isTopAdEnabled(AppContextProvider config) {
        return AdsPolicy.isTopAdEnabled(config);
    }
    /**
     * True only when the ad count is zero or less and the remote flag allows it, or no config
     * exists. Example: the error value -1 with no config gives true; a count of 2 gives false.
     */
    public static Boolean shouldShowRecommended(AppContextProvider config, Integer adCount) {

        return adCount <= 0 && (!config.isPresent() || ((FirebaseRemoteConfig) config.get()).getBoolean("has_ads_in_recommended"));
    }
    /**
     * Emits the vendor name from remote config, or the built-in default when there is no config.
     */
    public static void provideVendor(AppContextProvider config, SingleEmitter emitter) {
        if (config.isPresent()) {
            emitter.onSuccess(((FirebaseRemoteConfig) config.get()).getString("vendor"));
        } else {
            emitter.onSuccess("tutby");
        }
    }
    /**
     * The vendor string picks the source: the default vendor builds internal recommendations, and
     * any other vendor builds a vendor source. Without config, the internal settings are type 0,
     * priority off, recent filtering on and large mode off.
     */
    private RecommendationsSource createRecommendationSource(AppContextProvider config, Boolean relativeNewsVisible, String ua, String vendor, Integer postCount, Boolean adEnabled) {
        if (Strings.areEqual(vendor, "tutby")) {
            AppConfig appConfig = new AppConfig(
                    config.isPresent() ? (int) ((FirebaseRemoteConfig) config.get()).getLong("recommendations_type") : 0,
                    postCount,
                    relativeNewsVisible,
                    adEnabled,
                    config.isPresent() && ((FirebaseRemoteConfig) config.get()).getBoolean("use_priority_recommendations"),
                    !config.isPresent() || ((FirebaseRemoteConfig) config.get()).getBoolean("filter_recent_recommendations"),
                    config.isPresent() && Arrays.asList(NewsViewMode.FIRST_LARGE, NewsViewMode.LARGE).contains(NewsViewMode.parse(((FirebaseRemoteConfig) config.get()).getString("recommended_news_view_mode")))
            );
            // Internal recommendations are built from the repository using the article's publish
            // time, category, language and id.
            return new InternalRecommendations(articleRepository, article.getPublished(), categoryId, language, appConfig, articleId);
        } else if (Strings.areEqual(vendor, "relap")) {
            // Vendor sources identify the user through the repository and pass the article's short
            // URL and the WebView user agent.
            return new VendorRecommendations(articleRepository, "relap", articleRepository.userIdentifier(getActivity()), article.getShortUrl(), ua);
        } else {

            return new VendorRecommendations(articleRepository, vendor, articleRepository.userIdentifier(getActivity()), article.getShortUrl(), ua);
        }
    }
    /**
     * Packs the source with a Triple of (list, preferred view mode, flag) for showPopularNews to
     * unpack.
     */
    public static androidx.core.util.Pair pairRecommendations(RecommendationsSource recommendationsSource, Boolean adsEnabled, List list, String preferredMode) {
        return new androidx.core.util.Pair<>(recommendationsSource, new kotlin.Triple<>(list, preferredMode, adsEnabled));
    }
    /**
     * Zips the recommendation list with the preferred view mode string, which is empty without
     * config so NewsViewMode.parse gets "".
     */
    public static SingleSource loadRecommendations(AppContextProvider config, Boolean adsEnabled, RecommendationsSource recommendationsSource) {
        return recommendationsSource.getRecommendations().zipWith(
                Single.just(
                        config.isPresent() ?
                                ((FirebaseRemoteConfig) config.get()).getString("recommended_news_view_mode") :
                                ""
                ), (list, preferredMode) -> pairRecommendations(recommendationsSource, adsEnabled, (List) list, (String) preferredMode));
    }
    /**
     * Collects the vendor, the item count (6 without config) and the article's geo flag, builds
     * the source, and then loads its recommendations.
     */
    private SingleSource
    loadRecommendationsWithCount(AppContextProvider config, String ua, Boolean adsEnabled) {
        return Single.zip(
                Single.create(emitter -> provideVendor(config, emitter)),
                Single.just(config.isPresent() ? (int) ((FirebaseRemoteConfig) config.get()).getLong("recommended_news_count") : 6),
                articleRepository.isGeo(article.getID()), (s1, integer, integer2) -> createRecommendationSource(config, adsEnabled, ua, (String) s1, (Integer) integer, (Boolean) integer2)
        ).flatMap(recommendationsSource -> loadRecommendations(config, adsEnabled, (RecommendationsSource) recommendationsSource));
    }
    /**
     * Counts ad-provider results, turning any error into -1, and decides through
     * shouldShowRecommended before loading recommendations on the background executor.
     */
    private SingleSource<?>
    checkRecommendationsAllowed(String ua, AppContextProvider config) {
        return CommentLoader.loadComments(((ArticlesActivity) getActivity()).getAdProviders(), true)
                .map(List::size).onErrorResumeNext(Single.just(-1))
                .map(integer -> shouldShowRecommended(config, (Integer) integer))
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))
                .flatMap(adsEnabled -> loadRecommendationsWithCount(config, ua, (Boolean) adsEnabled));
    }
    /**
     * Runs before the list is shown, so a saved scroll position is restored or the progress
     * indicator hidden.
     */
    private void onRecommendationsChecked(androidx.core.util.Pair recommendations) {
        restoreScrollOrFinish();
    }
    /**
     * Results arrive asynchronously, so nothing is drawn for a page that has meanwhile become
     * inactive or hidden.
     */
    public final void showPopularNewsList(RecommendationsSource source, NewsViewMode viewMode, List<NewsItem2> list,
                           boolean useInline) {
        if (!isActive || !isVisible()) {
            return;
        }
        if (!CollectionUtils.isEmpty(list)) {
            // Nested scrolling is off so the outer NestedScrollView does all the scrolling.
            androidx.core.view.ViewCompat.setNestedScrollingEnabled(popularNewsView, false);
            popularNewsView.setVisibility(View.VISIBLE);
            popularNewsAdapter = new PopularNewsAdapter(viewMode, list, ((ArticlesActivity) getActivity()).getListOptions(),
                    popularNewsItemHolder -> onPopularNewsRequested(source, (NewsItem2) popularNewsItemHolder));
            popularNewsView.setAdapter(popularNewsAdapter);
            RecyclerView.LayoutManager layoutManager;
            // Grid mode uses 2 columns in portrait and 3 in landscape, with the first item
            // spanning a full row. Example: five items in portrait give one full-width row, then
            // two rows of two.
            if (viewMode == NewsViewMode.GRID) {
                popularNewsView.setPadding((int) getResources().getDimension(R.dimen.news_padding_medium), 0, (int) getResources().getDimension(R.dimen.news_padding_medium), 0);
                int count = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;

                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), count);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (position == 0) {
                            return count;
                        } else {
                            return 1;
                        }
                    }
                });
                layoutManager = gridLayoutManager;
            } else if (viewMode == NewsViewMode.LARGE) {
                popularNewsView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            } else {
                popularNewsView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                // Plain list mode draws dividers only between middle items: none after the first
                // item and none after the last adapter item.
                NewsDividerDecoration dividerItemDecoration = new NewsDividerDecoration(getActivity(), ((LinearLayoutManager) layoutManager).getOrientation()) {
                    @Override
                    public boolean shouldDrawDivider(View view) {
                        int position = popularNewsView.getChildAdapterPosition(view);
                        if (position == 0) {
                            return false;
                        }
                        return position < popularNewsAdapter.getItemCount() - 1;
                    }
                };
                @SuppressWarnings("ConstantConditions") TypedValue value = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.newsListDivider, value, true);
                dividerItemDecoration.setDivider(androidx.core.content.ContextCompat.getDrawable(getActivity(), value.resourceId));
                popularNewsView.addItemDecoration(dividerItemDecoration);
            }
            popularNewsView.setLayoutManager(layoutManager);

            // Takes only the first scroll event past the threshold, so the view is reported once
            // per call.
            addDisposable(CommentLoader.scrollEvents(scrollView).filter(integer -> isPopularNewsInView(list, (Integer) integer)).firstOrError().subscribe(integer -> notifyShownNews(source, (List) list, (Integer) integer), Throwable::printStackTrace));
        } else {
            popularNewsView.setVisibility(View.GONE);
        }
    }
    /**
     * Exposes the comments bridge to the page under the name read from its annotation, so page
     * script can open native comments. The full page text is fetched and processed on the
     * computation scheduler and loaded on the main thread with the URL as base.
     */
    public final void loadWithJsBridge(String urlString, io.reactivex.functions.Function<String, String> clazz) {
        webView.addJavascriptInterface(new CommentsJsBridge() {
            @Override
            @JavascriptInterface
            public void showComments() {
                AppContext.get().runOnUiThread(ArticleFragment.this::openComments);
            }
        }, AnnotationNames.readName(CommentsJsBridge.class));
        addDisposable(articleRepository.fullPageText(urlString, clazz).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> loadArticleHtml(urlString, (String) result), throwable -> onBridgeLoadError(urlString, clazz, (Throwable) throwable)));
    }
    /**
     * Fetches the metadata again so reaction counts reflect the selection.
     */
    public final void onReactionSelected(String url) {
        loadArticleMeta();
    }
    /**
     * The first cell spans all ReactionType columns and the rest take one column each. The divider
     * decoration is added only when none exists yet, because this method runs again on each
     * metadata refresh.
     */
    public final void showReactions(Map<String, Integer> reactions) {
        if (!reactions.isEmpty()) {
            androidx.core.view.ViewCompat.setNestedScrollingEnabled(reactionsView, false);
            reactionsView.setVisibility(View.VISIBLE);
            reactionsView.setAdapter(new ReactionsAdapter(reactions, FontSize.values()[BaseApplication.getInstance().getSettings().getShrift()].getPointSize(), this::onReactionSelected));
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), ReactionType.values().length);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0) {
                        return ReactionType.values().length;
                    } else {
                        return 1;
                    }
                }
            });
            if (reactionsView.getItemDecorationCount() == 0) {
                reactionsView.addItemDecoration(new TabDivider((int) getResources().getDimension(R.dimen.news_tab_divider_width)));
            }
            reactionsView.setLayoutManager(layoutManager);
        } else {
            reactionsView.setVisibility(View.GONE);
        }
    }
    /**
     * kind is 1 when a video starts and 2 when it finishes, as sent by the video bridge. The call
     * is fire-and-forget, with errors going to ErrorConsumer.
     */
    public final void sendStatistics2(int articleId, String videoId, int kind) {
        getApi().sendStatistics(articleId, videoId, kind).subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(ArticleFragment::noop, new ErrorConsumer());
    }
    /**
     * The header is inflated once and added only when the ListView has none. Its text size follows
     * the WebView default font size so it matches the article text.
     */
    public final void showRelativeNews(boolean loadRelativeNews) {
        List relativeNews = article.getRelativeNews();
        if (loadRelativeNews && !CollectionUtils.isEmpty(relativeNews)) {
            relativeNewsView.setVisibility(View.VISIBLE);
            if (relativeNewsHeader == null) {
                relativeNewsHeader = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.header_relative_news, null);
            }
            if (relativeNewsView.getHeaderViewsCount() == 0) {
                relativeNewsView.addHeaderView(relativeNewsHeader, null, false);
            }
            relativeNewsHeader.setTextSize(webView.getSettings().getDefaultFontSize());
            relativeNewsView.setAdapter(new RelativeNewsAdapter(getActivity(), webView.getSettings().getDefaultFontSize(), relativeNews));
            relativeNewsView.setOnItemClickListener((parent, view, position, id) -> launchExternalUrlRelative(relativeNews, parent, view, position, id));

            addDisposable(CommentLoader.scrollEvents(scrollView).filter(integer -> isRelativeNewsInView(relativeNews, (Integer) integer)).firstOrError().subscribe(integer -> logRelevantNewsViewed((Integer) integer), new ErrorConsumer()));
        } else {
            relativeNewsView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads config, then the recommendation decision and list, off the main thread. On the main
     * thread the scroll restore runs first, then the popular news list. On error, doOnError still
     * restores the scroll and the subscriber's handler logs and hides progress.
     */
    public final void checkVideoAccess() {
        String userAgent = webView.getSettings().getUserAgentString();
        addDisposable(ConfigLoader.load(getContext())
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))
                .flatMap(advertInfo -> checkRecommendationsAllowed(userAgent, (AppContextProvider) advertInfo))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(recommendations -> onRecommendationsChecked((androidx.core.util.Pair) recommendations))
                .doOnError(this::onShareError)
                .subscribe(recommendations -> showPopularNews((androidx.core.util.Pair) recommendations), this::onLoadError));
    }

    /**
     * Five seconds after render, and only if the page is still visible and active, it logs an
     * article view and tells the server. A new Timer thread is created for each call.
     */
    public final void scheduleTimedView() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (isVisible() && isActive) {
                    Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("article", "view", String.valueOf(articleId)), "firebase_analytics", "epica");
                    BaseApplication.getInstance().getApi().addTutLog(articleId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), new ErrorConsumer());
                }
            }
        }, 5000L);
    }

    /**
     * Only for an active, visible page with an article. The controller prepares sharing for the
     * title and preferred URL, and the Runnable it emits is run. The favourite icon is refreshed
     * as well.
     */
    public final void updateSharing() {
        if (isActive && isVisible() && article != null) {
            if (!TextUtils.isEmpty(article.getCanonicalUrl()) || !TextUtils.isEmpty(article.getShortUrl())) {
                addDisposable(
                        controllerFragment.enqueueTask(title, (String) AppContextProvider.ofNonEmpty(article.getCanonicalUrl()).orElse(article.getShortUrl()))
                                .subscribe(Runnable::run, ArticleFragment::reportError)
                );
            }
            updateFavoriteIcon();
        }
    }

    /**
     * Only locally rendered articles (valid == 1) receive viewPortMoved. It passes the scaled top
     * and bottom of the visible window; for example, scrollY 1000 with a 1600 px tall view sends
     * scale(1000) and scale(2600). Script errors are logged rather than thrown.
     */
    private void updateViewport() {
        if (isActive) {
            if (article != null && article.getValid() == 1) {
                try {
                    webView.executeJs("viewPortMoved(" +
                            viewportScaler.scale(scrollView.getScrollY())
                            + "," +
                            viewportScaler.scale(scrollView.getScrollY() + scrollView.getBottom() - scrollView.getTop()) +
                            ")");
                } catch (Throwable e) {
                    Log2.getHelper(ErrorReporter.class).logError(e);
                }
            }
        }
    }

    /**
     * Called on deactivation so the page script sees an empty visible window.
     */
    public final void resetViewport() {
        if (article != null && article.getValid() == 1) {
            try {
                webView.executeJs("viewPortMoved(0,0)");

            } catch (Throwable e) {
                Log2.getHelper(ErrorReporter.class).logError(e);
            }
        }
    }
    /**
     * After the first play only the playlist is queued. Before that, playDefaultAudio puts an
     * intro clip in front.
     */
    public final void playArticleAudio() {
        if (appPreferences.getPlayedArticlesCount() > 0) {
            playAudioQueue(audioList.listIterator());
        } else {
            playDefaultAudio();
        }
    }
    /**
     * With a saved position the scroll is restored after 250 ms, and the progress indicator is
     * hidden then; otherwise it is hidden at once.
     */
    public final void restoreScrollOrFinish() {
        if (scrollPosition > 0) {
            scrollView.postDelayed(this::restoreScrollPosition, 250);
        } else {
            hideProgress();
        }
    }
    public final void onFavoriteClicked() {
        toggleFavorite(getActivity());
    }
    /**
     * Used by reloadArticle to clear auxiliary views and ads before the fresh content arrives.
     */
    public final void hideContentViews() {
        popularNewsView.setVisibility(View.GONE);
        relativeNewsView.setVisibility(View.GONE);
        reactionsView.setVisibility(View.GONE);
        hideAdViews();
        hideCommentsBadge();
    }


    /**
     * The arguments are read on every activation, so a page reactivated by the host shows its own
     * id, title and language. A 7 second watchdog reports slow content.
     */
    public void activateArticle() {
        articleId = requireArguments().getInt("id");
        categoryId = requireArguments().getInt("catId");
        title = requireArguments().getString("title");
        language = requireArguments().getString("language");
        isActive = true;
        Log.d("ArticleFragment", "activate. isVisible: " + isVisible() + " mIsStartLoad: " + loadStarted.get());
        addDisposable(Single.timer(7L, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.computation())
                .subscribe(this::onDelayTimeout));
        // An invisible page only records its arguments and the watchdog; the branches below wait
        // for a later visible activation.
        if (isVisible()) {
            Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("article", "open", String.valueOf(articleId)), "epica");
            // Is it first start for article fragment?
            if (!loadStarted.get()) {
                isArticleShown = false;
                Log2.getHelper(ErrorReporter.class).log("load start");
                showProgress();
                loadArticleFromServer(false, 0L);
            } else {
                // Restore article from memory...
                if (article != null && webView != null && webView.hasContent()) {
                    isArticleShown = false;
                    Log2.getHelper(ErrorReporter.class).log("restore article");
                    showArticleContent();
                } else if (article != null) {
                    isArticleShown = false;
                    Log2.getHelper(ErrorReporter.class).log("show article");
                    showProgress();
                    displayArticle(article, categoryName);
                } else if (lastError.isPresent()) {
                    if (lastError.get() instanceof IOException) {
                        listener.showOfflineError(AppContextProvider.of((Runnable) this::reloadArticle));
                    } else if (ErrorsUtils.isClientHttpException(lastError.get())) {
                        listener.showError(AppContextProvider.empty());
                    }
                    onLoadError(lastError.get());
                } else {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Some strange situation"));
                    hideProgress();
                }
            }
        }
    }
    /**
     * Resetting adsShown lets the next activation request bottom ads again. The page gets an empty
     * viewport before its content is paused.
     */
    public void deactivateArticle() {
        adsShown = false;
        isActive = false;
        if (webView != null) {
            resetViewport();
            webView.pauseContent();
        }
    }
    /**
     * Main-thread filter in loadArticleMeta that drops the metadata when the page is no longer
     * visible.
     */
    private boolean isStillVisible(ArticleMeta articleMeta) {
        return isVisible();
    }
    /**
     * The flag is forwarded to createAdsRequest and the resulting list is reduced to its size.
     */
    public final Single<Integer> createAdRequestWithCount(boolean audioEnabled) {
        return Single.just(requireActivity())
                .cast(ArticlesActivity.class)
                .map(ArticlesActivity::getAdProviders)
                .flatMap(provider -> ArticleFragment.createAdsRequest(audioEnabled, (PurchaseProvider) provider))
                .map(List::size);
    }
    /**
     * Guards the sound menu item and the audio playback methods that read audioList.
     */
    public final boolean hasAudioList() {
        return !CollectionUtils.isEmpty(audioList);
    }
    private void setAudioList(List<kotlin.Pair<NewsItem2, List<Audio>>> list) {
        audioList = list;
    }
    public final void hideAdViews() {
        bottomAdView.setVisibility(View.GONE);
        bottomAdView2.setVisibility(View.GONE);
    }
    public final void hideCommentsBadge() {
        commentsView.setVisibility(View.GONE);
    }
    /**
     * Does nothing when hidden. Each call builds a new ad widget. If the config says top ads are
     * enabled the count request follows, and success hides the slot while failure loads the
     * widget.
     */
    public final void loadTopAd() {
        if (!isVisible()) {
            return;
        }

        adView = new AdWidget(new AdSize("00000000-0000-0000-0000-000000000000", 320, 50), "/00000000/ad_unit_placeholder", AppContext.get());
        addDisposable(applySchedulers(ConfigLoader.load(requireContext())
                .map(config -> isTopAdEnabled((AppContextProvider) config))
                .flatMap(enabled -> createAdRequestWithCount((boolean) enabled)))
                .subscribe(count -> hideTopAd((Integer) count), this::onAdLoadFailed));
    }
    @Override
    public int getRootViewId() {
        return R.id.parent;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_article;
    }

    @Override
    public int getTitleRes() {
        return R.string.title_news;
    }

    @Override
    public int getNavigationLevel() {
        return 1;
    }

    /**
     * Tells the activity the article page was hidden.
     */
    @Override
    public void onHide() {
        super.onHide();
        if (getActivity() instanceof ArticlesActivity) {
            ((ArticlesActivity) getActivity()).onArticleHidden();
        }
    }

    /**
     * Common end for failed loads: report the error and stop all progress indicators.
     */
    @Override
    public void onLoadError(Throwable err) {
        Log2.getHelper(ErrorReporter.class).logError(err);
        hideProgress();
    }

    /**
     * Also stops the pull-to-refresh spinner started by reloadArticle.
     */
    @Override
    public void hideProgress() {
        super.hideProgress();
        swipeRefresh.hideRefreshing();
    }
    /**
     * Expands the app bar and tracks the event before navigating to the comments of this article's
     * thread.
     */
    public void openComments() {
        if (getActivity() instanceof ArticlesActivity) {
            ((ArticlesActivity) getActivity()).onCommentsOpened();
        }
        if (getActivity() instanceof BaseNewsActivity) {
            ((BaseNewsActivity) getActivity()).expandAppBar();
        }
        Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("news", "read_comments", String.valueOf(articleId)), "firebase_analytics", "epica");
        NewsNavigator.openComments(this, articleId, threadId);

    }

    /**
     * The count is stored off the main thread even for a hidden page. The UI update happens on the
     * main thread only if the page is still visible, and errors go to ErrorConsumer.
     */
    public final void loadArticleMeta() {
        addDisposable(BaseApplication.getInstance().getApi().getArticleMeta(articleId)
                .doOnSuccess(this::updateCommentCount)
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(this::isStillVisible)
                .subscribe(this::applyArticleMeta, new ErrorConsumer()));
    }
    /**
     * Shows the active drawable for favourites, or else the theme's favourite icon; it is a no-op
     * before the menu exists.
     */
    public final void updateFavoriteIcon() {
        if (favoriteMenuItem != null) {
            @SuppressWarnings("ConstantConditions") TypedValue actionFavorite = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.newsActionFavorite, actionFavorite, true);
            favoriteMenuItem.setIcon(isFavorite ? R.drawable.ic_ab_favorites_active : actionFavorite.resourceId).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }
    public final void openNewsItem(int id, int categoryId) {
        NewsNavigator.openNews(this, id, categoryId);
    }
    /**
     * The host context must implement NewsScreen; any other host fails with a ClassCastException
     * here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (NewsScreen) context;
    }

    /**
     * The controller fragment named in the arguments must already be in the fragment manager,
     * because onViewCreated reads its font size straight away.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The favourite, comments and sound items; the pager shows the menu of its current page only.
        setHasOptionsMenu(true);
        controllerFragment = (ApiClient) getActivity().getSupportFragmentManager().findFragmentByTag(getArguments().getString("article_controller_tag"));
    }

    /**
     * The sound item is inflated only when audioList has entries; displayArticle invalidates the
     * menu after a load so this runs again. Item id 2 is the favourite entry, reused when present,
     * otherwise added at order 3.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (hasAudioList()) {
            inflater.inflate(R.menu.item_sound, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
        Log.d("ArticleFargment", "onCreateOptionsMenu " + articleId);
        favoriteMenuItem = menu.findItem(2) != null ? menu.findItem(2) : menu.add(0, 2, 3, R.string.menu_favorites);
        updateFavoriteIcon();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        controllerFragment = null;
    }

    /**
     * Listeners are removed before the WebView is torn down so no callback reaches a destroyed
     * view. The WebView is detached, blanked, destroyed and nulled, and the ad widget is destroyed
     * too.
     */
    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(connectivityReceiver);
        connectivityReceiver = null;
        ((ArticlesActivity) getActivity()).getAdTrigger().removeListener(adRunnable);
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.loadUrl("about:blank");
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        ContentWidget adView = this.adView;
        if (adView != null) {
            adView.destroy();
            this.adView = null;
        }
        super.onDestroyView();
    }

    /**
     * Id 2 is the favourite item added in onCreateOptionsMenu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 2) {
            onFavoriteClicked();
            return true;
        }
        if (item.getItemId() == R.id.item_comments) {
            openComments();
            return true;
        }
        if (item.getItemId() == R.id.item_sound) {
            playArticleAudio();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    /**
     * Rebinds the popular news items after the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        RecyclerView.Adapter adapter = popularNewsAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up every view, builds the WebView in code and configures it, and then, if the page was
     * activated before its view existed, posts activateArticle to run after this setup.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        videoContainer = ((ArticlesActivity) getActivity()).getVideoContainer();
        topAdView = (AdItem) view.findViewById(R.id.top_ad_view);
        bottomAdView = view.findViewById(R.id.bottom_ad_view);
        bottomAdView2 = view.findViewById(R.id.bottom_ad_view_2);
        swipeRefresh = (TutSwipeRefreshLayout) view.findViewById(R.id.swipe);
        scrollView = (NestedScrollView) view.findViewById(R.id.root_scroll);
        (commentsView = (TextView) view.findViewById(R.id.comments)).setOnClickListener(v -> onCommentsClick(v));
        shareGroupView = (RecyclerView) view.findViewById(R.id.share_group);
        shareGroupDivider = view.findViewById(R.id.share_group_divider);
        popularNewsView = (RecyclerView) view.findViewById(R.id.popular_news);
        relativeNewsView = (ListView) view.findViewById(R.id.relative_news);
        reactionsView = (RecyclerView) view.findViewById(R.id.reactions);
        themeId = BaseApplication.getInstance().getThemeResId();
        articleRepository = new NewsRepository(getApi());
        viewportScaler = new ViewportScaler(getActivity());
        swipeRefresh.setOnRefreshListener(() -> reloadArticle());
        scrollView.setDescendantFocusability(131072);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener((v, event) -> requestTouchFocus(v, event));
        int sdk = Build.VERSION.SDK_INT;
        // From SDK 21 on, the WebView is built with the application context instead of the
        // activity.
        if (sdk >= 21) {
            webView = new TutWebView(getActivity().getApplicationContext());
        } else {
            webView = new TutWebView(getActivity());
        }
        webView.setContentDescription(getString(R.string.article));
        // Connectivity changes push the autoplay setting and the current viewport to the page
        // again.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                applyAutoPlaySetting();
                scrollListener.onScrollChanged();
            }
        };
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        (contentContainer = (ViewGroup) view.findViewById(R.id.content)).addView(webView, 1);
        webView.setOnLoadedListener(() -> restoreIfVisible(), 0);
        if (AppContext.get().isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (sdk >= 26) {
            webView.setRendererPriorityPolicy(2, false);
        }
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setDefaultFontSize(controllerFragment.getExecutor().getPointSize());
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setCacheMode(1);
        // Script and DOM storage are needed for the article scripts, the JS bridges and executeJs
        // calls.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(true);
        if (sdk >= 21) {
            webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().acceptThirdPartyCookies(webView);
        }
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setOnTouchListener((v, event) -> passTouch(v, event));
        webView.setWebViewClient(new WebViewClient() {
            // Site stylesheets are replaced: translation and shop styles are fetched through the
            // API with a dark stylesheet appended in the dark theme, and any other site CSS comes
            // from the bundled article.css or article_dark.css asset. On the image and CDN hosts,
            // png, jpg/jpeg and mp4 files are fetched through the API; everything else returns
            // null so the WebView loads it itself.
            public final WebResourceResponse interceptResource(String url) throws IOException {
                Log.d("ArticleFragment", url);
                if (url.contains("news.example/css/") && url.contains(".css")) {
                    if (url.contains("translation")) {
                        return new WebResourceResponse("text/css", "utf-8",
                                themeId == R.style.Theme_NewsTutBy_Dark
                                        ? new SequenceInputStream(BaseApplication.getInstance().getApi().getResource(url),
                                        BaseApplication.getInstance().getApi()
                                                .getResource("https://static.portal.example/news/css/android/translation_dark.css"))
                                        : BaseApplication.getInstance().getApi().getResource(url));
                    }
                    if (url.contains("shop.portal.example")) {
                        return new WebResourceResponse("text/css", "utf-8",
                                themeId == R.style.Theme_NewsTutBy_Dark
                                        ? new SequenceInputStream(BaseApplication.getInstance().getApi().getResource(url),
                                        BaseApplication.getInstance().getApi().getResource("https://www.portal.example/css/by5/fast-dark-theme.css"))
                                        : BaseApplication.getInstance().getApi().getResource(url));
                    }
                    return new WebResourceResponse("text/css", "utf-8",
                            themeId == R.style.Theme_NewsTutBy_Dark
                                    ? BaseApplication.getInstance().getAssets().open("article_dark.css")
                                    : BaseApplication.getInstance().getAssets().open("article.css"));
                }
                if (!url.contains("img.news.example") && !url.contains("cdn.news.example")) {
                    return null;
                }
                if (url.contains(".png")) {
                    return new WebResourceResponse("image/png", "utf-8", BaseApplication.getInstance().getApi().getResource(url));
                }
                if (!url.contains(".jpeg") && !url.contains(".jpg")) {
                    if (url.contains(".mp4")) {
                        return new WebResourceResponse("video/mp4", "utf-8", BaseApplication.getInstance().getApi().getResource(url));
                    }
                    return null;
                }
                return new WebResourceResponse("image/jpeg", "utf-8", BaseApplication.getInstance().getApi().getResource(url));
            }

            // A link that parses to a different article id opens that article in the app, for
            // example id 42 while showing 41. Links to this article's own URLs return false and
            // load normally. The payment host scrolls to the top and loads in place. Other links
            // open externally unless they are one of the two home pages, and are consumed.
            public final boolean handleUrl(String url) {
                AppContextProvider<Integer> linkedId = NewsIdParser.parse(url);
                if (linkedId.isPresent() && !linkedId.get().equals(article.getID())) {
                    openNewsItem(linkedId.get().intValue(), -1);
                    return true;
                }
                if (!url.equals(article.getExternalLink()) && !linkedId.isPresent()
                        && !url.equals(article.getShortUrl())
                        && !url.equals(article.getCanonicalUrl())) {
                    if (url.contains("https://pay.portal.example/")) {
                        if (scrollView != null) {
                            scrollView.scrollTo(0, 0);
                        }
                        return false;
                    }
                    if (!"https://news.example/".equalsIgnoreCase(url) && !"https://smart.portal.example/".equalsIgnoreCase(url)) {
                        launchExternalUrl(url);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Shows content only for the active, visible page; inactive pages are shown later
                // by activateArticle.
                if (isActive && isVisible()) {
                    showArticleContent();
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Logs the renderer priority at exit and then leaves the decision to the default
                // handling.
                Log2.getHelper(ErrorReporter.class)
                        .logError(new IllegalStateException("rendered process gone " + detail.rendererPriorityAtExit()));
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // An IOException from the resource fetch returns null so the WebView falls back to
                // its own network load.
                try {
                    return interceptResource(request.getUrl().toString());
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            // Older-API overload of the same interception, routed through interceptResource as
            // well.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                try {
                    return interceptResource(url);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                // Fullscreen video lives in the activity's container; hiding it clears the
                // container and forgets the callback.
                if (videoContainer != null) {
                    videoContainer.removeAllViews();
                    videoContainer.setVisibility(View.GONE);
                } else {
                    Log2.getHelper(ErrorReporter.class)
                            .logError(new IllegalStateException("for some reason no VideoContainer. Activity = "
                                    + getActivity()));
                }
                customViewCallback = AppContextProvider.empty();
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                if (videoContainer != null) {
                    videoContainer.setVisibility(View.VISIBLE);
                    videoContainer.addView(view);
                } else {
                    Log2.getHelper(ErrorReporter.class)
                            .logError(new IllegalStateException("for some reason no VideoContainer. Activity = "
                                    + getActivity()));
                }
                // The callback is kept so onBackPressed can leave fullscreen before navigating
                // back.
                customViewCallback = AppContextProvider.of(callback);
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
                onShowCustomView(view, callback);
            }
        });
        adsShown = false;
        if (isActive) {
            new Handler().post(this::activateArticle);
        }
    }

    /**
     * -1 hides both the native badge and the page badge. Zero or more shows the count in the
     * plural string, with __count__ replaced (for example 3), and also writes it into the page's
     * comment counter. Values below -1 change nothing.
     */
    public final void updateCommentsBadge(int commentsCount) {
        if (commentsView != null) {
            if (commentsCount == -1) {
                hideCommentsBadge();
                webView.executeJs("document.querySelector(\"span.b-comment_badge\").style.display = 'none'");
            } else if (commentsCount >= 0) {
                commentsView.setVisibility(View.VISIBLE);
                commentsView.setText(HtmlCompat.fromHtml(BaseApplication.getInstance()
                        .getFormattedString(
                                commentsCount,
                                R.string.title_no_comments,
                                R.string.title_one_comment,
                                R.string.title_several_comments,
                                R.string.title_many_comments
                        ).replace("__count__", String.valueOf(commentsCount))));
                webView.executeJs("document.querySelector(\"span.b-comment_badge\").style.display = 'inline-block'");
                webView.executeJs(String.format(Locale.getDefault(), "document.querySelector(\"span[itemprop=commentCount]\").innerText = %d;", commentsCount));
            }
        }
    }

    @Override
    public void resolve(String config) {
        Strings.areEqual(config, "widgets");
    }

    @Override
    public boolean isTransitionEnabled() {
        return true;
    }

    @Override
    public boolean onBackPressed() {

        // Back first leaves fullscreen video. If the callback throws, the container is cleared by
        // hand and the callback forgotten, and the press is still consumed.
        if (customViewCallback.isPresent()) {
            try {
                customViewCallback.get().onCustomViewHidden();
            } catch (Throwable ex) {
                try {
                    videoContainer.removeAllViews();
                    videoContainer.setVisibility(View.GONE);
                    customViewCallback = AppContextProvider.empty();
                } catch (Throwable ex2) {
                    Log2.getHelper(ErrorReporter.class).logError(ex2);
                }
            }
            return true;
        } else {
            backPressed = true;

            // Leaving within five seconds of the content being shown counts the article as not
            // read while hints are enabled.
            if (FeatureFlags.FEATURE_HINTS.isEnabled() && System.currentTimeMillis() - lastOpenTime < 5000) {
                appPreferences.increaseNotReadedNewsCount();
            }
            return super.onBackPressed();
        }
    }
    @Override
    public boolean onUpPressed() {

        backPressed = true;

        // Up navigation applies the same not-read rule as back.
        if (FeatureFlags.FEATURE_HINTS.isEnabled() && System.currentTimeMillis() - lastOpenTime < 5000) {
            appPreferences.increaseNotReadedNewsCount();
        }
        return super.onUpPressed();
    }
    /**
     * Bottom ads need the article's short URL and are requested once per activation through the
     * activity. The top ad is requested on each visible call where adsShown was still false.
     */
    public final void showAdsIfNeeded() {
        if (isVisible() && !adsShown) {
            if (getActivity() instanceof ArticlesActivity) {
                ((ArticlesActivity) getActivity()).loadBottomAd(article.getShortUrl(), (ViewGroup) bottomAdView.findViewById(R.id.ad_view_container));
                ((ArticlesActivity) getActivity()).loadSecondBottomAd(article.getShortUrl(), (ViewGroup) bottomAdView2.findViewById(R.id.ad_view_container));
                adsShown = true;
            }
            loadTopAd();
        }
    }
    /**
     * Called when the activity reports ads ready, directly or through adRunnable.
     */
    public final void showAdViews() {
        topAdView.setVisibility(View.VISIBLE);
        bottomAdView.setVisibility(View.VISIBLE);
        bottomAdView2.setVisibility(View.VISIBLE);
    }
    private void reloadArticleOnUpdate(ArticleMeta meta) {
        loadArticleFromServer(true, meta.getUpdateTime());
    }
    /**
     * Only a visible page stores and renders the article. Path one loads the external link, path
     * two fetches the server page for invalid articles with a short URL, and path three renders
     * HTML locally with JS bridges.
     */
    public final void displayArticle(Article article, String category) {
        if (isVisible()) {
            this.article = article;
            this.categoryName = category;
            // A positive article count keeps the larger of it and the metadata count, for example
            // metadata 12 and article 10 give 12. A zero or negative article count replaces the
            // value outright.
            commentsCount = article.getCommentCount() > 0 ? Math.max(commentsCount, article.getCommentCount()) : article.getCommentCount();
            getActivity().invalidateOptionsMenu();
            if (getActivity() instanceof ArticlesActivity) {
                try {
                    if (isActive) {
                        ((ArticlesActivity) getActivity()).setRubric(article.getRubricid());
                    }
                } catch (NumberFormatException ex) {
                    Log2.getHelper(ErrorReporter.class).logError(ex);
                }
            }
            if (language == null) {
                language = BaseApplication.getInstance().getSettings().getLanguage();
            }
            // Two known external hosts are processed through the JS bridge. Any other link loads
            // directly in overview, wide-viewport, zoomable mode with the app URI as Referer.
            if (!TextUtils.isEmpty(this.article.getExternalLink())) {
                if (this.article.getExternalLink().contains("charity.blog.example")) {
                    loadWithJsBridge(this.article.getExternalLink(), new HelpBlogArticleProcessor(getActivity(), this.article, language));
                } else if (this.article.getExternalLink().contains("kids.example")) {
                    loadWithJsBridge(this.article.getExternalLink(), new ChildrenArticleProcessor(getActivity(), this.article, language));
                } else {
                    webView.setInitialScale(1);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setSupportZoom(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.loadUrl(this.article.getExternalLink(), MapUtils.mapOf(new androidx.core.util.Pair<>("Referer", AppInfo.getAppUri(getContext()))));
                }
            } else if (this.article.getValid() == 0 && !TextUtils.isEmpty(this.article.getShortUrl())) {
                // The server page takes "rus" for Russian and "bel" for any other language.
                final String requestedLang = Strings.areEqual(language, "ru") ? "rus" : "bel";
                loadWithJsBridge(this.article.getShortUrl() + "?requestedLang=" + requestedLang, new NewsArticleProcessor(this.article.getScripts()));
            } else {
                // Local rendering honours the image setting. Page script reaches native code
                // through the gallery, comments and video bridges.
                articleRenderer = new ArticleWebRenderer(webView, getActivity(), ImageSettings.isImagesEnabled());
                articleRenderer.setImageBridge(new ArticleLinkBridge(article));
                articleRenderer.setCommentsBridge(new CommentsJsBridge() {
                    @Override
                    @JavascriptInterface
                    public void showComments() {
                        AppContext.get().runOnUiThread(ArticleFragment.this::openComments);
                    }
                });
                articleRenderer.setVideoBridge(new VideoJsBridge() {
                    @Override
                    @JavascriptInterface
                    public void playerPrepared() {
                        applyAutoPlaySetting();
                        updateViewport();
                    }

                    @Override
                    @JavascriptInterface
                    public void videoStarted(String videoId) {
                        sendStatistics2(articleId, videoId, 1);
                    }

                    @Override
                    @JavascriptInterface
                    public void videoFinished(String videoId) {
                        sendStatistics2(articleId, videoId, 2);
                    }
                });
                // The language switch appears only when a Belarusian text exists. Without it,
                // language is forced to "ru" so the Russian text renders.
                if (!TextUtils.isEmpty(this.article.getHtmlTextBel())) {
                    if (languageView == null) {
                        languageView = LayoutInflater.from(getContext()).inflate(R.layout.view_change_language, null);
                        contentContainer.addView(languageView, 0);
                    }
                    TextView title = (TextView) languageView.findViewById(R.id.title);
                    title.setText(Strings.areEqual(language, "ru") ? R.string.title_change_language_ru : R.string.title_change_language_bel);
                    languageView.setOnClickListener(l -> changeLanguage(title, l));
                } else {
                    language = "ru";
                }
                webView.loadDataWithBaseURL("https://news.example/", articleRenderer.renderHtml(this.article, language), "text/html", "utf8", null);
            }
            updateSharing();
        }

    }
    /**
     * Opening failures are logged so a link without a handler cannot crash the page.
     */
    public final void launchExternalUrl(String url) {
        try {
            LinkOpener.open(getActivity(), url);
        } catch (Throwable ex) {
            Log2.getHelper(ErrorReporter.class).logError(ex);
        }
    }
    /**
     * Needs an activity, a category id and a non-negative article id. The icon flips immediately
     * and the repository write runs afterwards on the io scheduler; a failed write goes to
     * ErrorConsumer and the flag stays flipped.
     */
    public void toggleFavorite(Activity activity) {
        if (activity != null) {
            if (categoryId != null && articleId >= 0) {
                boolean delete = isFavorite;
                isFavorite = !isFavorite;
                updateFavoriteIcon();
                if (delete) {
                    articleRepository.deleteFavorite(getActivity(), articleId)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), new ErrorConsumer());
                } else {
                    Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("news", "add_to_favorites_click", String.valueOf(articleId)), "firebase_analytics", "epica");
                    articleRepository.addFavorites(getActivity(), new Favorite(articleId))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), new ErrorConsumer());
                }
            }
        }
    }
    /**
     * Gallery bridge for locally rendered articles. A click opens the gallery at the clicked image
     * for this article, in the current language.
     */
    public class ArticleLinkBridge extends ImageJsBridge {

        public Article article;

        public ArticleLinkBridge(Article article) {
            this.article = article;
        }

        @Override
        @JavascriptInterface
        public void click(String articleId) {
            LinkOpener.openGallery(getActivity(), ArticleFragment.this.articleId, articleId, ArticleFragment.this.language);
        }

    }
    /**
     * Copies the playlist and puts the bundled intro clip first, under the first entry's news
     * item. It reads audioList.get(0), so it needs a non-empty list, which is what shows the sound
     * item.
     */
    public void playDefaultAudio() {
        List<kotlin.Pair<NewsItem2, List<Audio>>> defaultQueue = new LinkedList<>(audioList);
        defaultQueue.add(0, new kotlin.Pair<>((NewsItem2) audioList.get(0).getFirst(), Collections.singletonList(new Audio(0, "android.resource://" + getContext().getPackageName() + "/" + R.raw.article_intro))));
        playAudioQueue(defaultQueue.listIterator());
    }
    /**
     * The first play ever increments the played count and saves it to the server preferences
     * before the activity starts playback of the queue.
     */
    public final void playAudioQueue(ListIterator<kotlin.Pair<NewsItem2, List<Audio>>> iterator) {
        if (appPreferences.getPlayedArticlesCount() == 0) {
            appPreferences.incrementPlayedArticlesCount();
            new NewsRepository(BaseApplication.getInstance().getApi()).checkPreferences(getActivity(),
                    new SimplePreferences(MapUtils.mapOf(new androidx.core.util.Pair<>("player_article", appPreferences.getPlayedArticlesCount()))))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), new ErrorConsumer());
        }
        if (getActivity() instanceof ArticlesActivity) {
            ((ArticlesActivity) getActivity()).playAudio(iterator);
        }
    }
    /**
     * Posted one second after content is shown. It starts the ads check, the timed view log, the
     * ad views or trigger listener, the optional share grid, the comments badge, recommendations
     * and related news.
     */
    public final void onArticleRendered() {
        if (isActive && isVisible()) {
            io.reactivex.Maybe adsCheck = Single.just(article).filter(loaded -> hasArticle((Article) loaded)).map(Article::getImages)
                    .filter(images -> containsVideo((List) images)).flatMapSingleElement(images -> loadAdsAllowed((List) images));
            ExecutorService executor = AppExecutors.background;
            addDisposable(adsCheck.subscribeOn(io.reactivex.schedulers.Schedulers.from(executor)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(count -> onAdsCountLoaded((Integer) count), error -> onAdsCheckFailed((Throwable) error)));
            executor.submit(this::scheduleTimedView);
            if (getActivity() instanceof ArticlesActivity) {
                if (((ArticlesActivity) getActivity()).areAdsReady()) {
                    showAdViews();
                } else if (isVisible()) {
                    ((ArticlesActivity) getActivity()).getAdTrigger().addListener(adRunnable);
                }
            }
            addDisposable(ConfigLoader.load(getContext()).map(config -> getShareType((AppContextProvider) config)).filter(type -> isShareCustomType((Long) type))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).filter(type -> hasShareUrl((Long) type)).subscribe(type -> loadShareGrid((Long) type)));
            updateCommentsBadge(commentsCount);
            checkVideoAccess();
            addDisposable(ConfigLoader.load(getContext()).map(config -> isRelevantNewsVisible((AppContextProvider) config)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(visible -> showRelativeNews((boolean) visible), new ErrorConsumer()));
        }
    }
    /**
     * Runs once per show, because isArticleShown blocks repeats until a reload or reactivation
     * resets it. updateSharing at the end runs even when the guard skips the rest.
     */
    public final void showArticleContent() {
        if (isActive && isVisible() && !isArticleShown) {
            // With hints enabled and no dialog open, the font-size hint is shown when the
            // opened-news count is exactly 1 at the middle font size. The count grows by one on
            // every show.
            if (FeatureFlags.FEATURE_HINTS.isEnabled() && !((BaseNewsActivity) getActivity()).isDialogShown()) {
                final int openedNewsCount = appPreferences.getOpenedNewsCount();
                if (appPreferences.getShrift() == FontSize.Middle.ordinal()) {
                    if (openedNewsCount == 1) {
                        articleRepository.checkPreferences(getActivity(), new SimplePreferences(MapUtils.mapOf(new androidx.core.util.Pair<>("opened_news_count", openedNewsCount + 1))))
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), new ErrorConsumer());
                        ((BaseNewsActivity) getActivity()).showFeatureDialog(getParentFragment(),
                                new NewFeature(R.attr.newsHelpFontSize, R.string.title_help_font_size, 0,
                                        R.string.title_pick_up, "font_size", "popup_font_size"));
                    }
                }
                appPreferences.increaseOpenedNewsCount();
            }
            lastOpenTime = System.currentTimeMillis();
            if (FontSize.values()[BaseApplication.getInstance().getSettings().getShrift()] != controllerFragment.getExecutor()) {
                Log2.getHelper(ErrorReporter.class).logError(new LogMessage("for some reason in config and screen controller fonts are different"));
            }

            // The controller's font size wins over the app setting; a mismatch is only logged.
            webView.getSettings().setDefaultFontSize(controllerFragment.getExecutor().getPointSize());
            applyAutoPlaySetting();
            isArticleShown = true;
            openWebUrlAsync();
            // External pages get their header, footer and outer blocks hidden and the font size
            // applied by script, with progress hidden after 2.5 s. Local pages hide it at once
            // unless a scroll restore will do it later.
            if (!TextUtils.isEmpty(article.getExternalLink())) {
                webView.executeJs("document.getElementsByClassName('header')[0].style.display = 'none';");
                webView.executeJs("document.getElementsByClassName('footer')[0].style.display = 'none';");
                webView.executeJs("document.getElementsByClassName('outer')[0].style.display = 'none';");
                webView.executeJs(String.format(Locale.getDefault(), "document.body.style.fontSize ='%spx'", controllerFragment.getExecutor().getPointSize()));
                webView.postDelayed(this::hideProgress, 2500);
            } else {
                if (scrollPosition == 0) {
                    webView.post(this::hideProgress);
                }
            }
            webView.postDelayed(this::onArticleRendered, 1000);

        }
        updateSharing();

    }

    /**
     * Formats the boolean as true or false into a page global that the player script reads.
     */
    public final void applyAutoPlaySetting() {

        final boolean autoPlayEnabled = AutoPlaySettings.isEnabled(BaseApplication.getInstance().getSettings().getVideoSettings());
        webView.executeJs(String.format("this.autoPlayEnabled = %1$b;", autoPlayEnabled));

    }
    /**
     * The scroll position key is the article id as text, so id 123 reads "123". The favourite flag
     * is stored under a fixed key.
     */
    @Override
    public void restoreState(SharedPreferences prefs) {
        scrollPosition = prefs.getInt(String.valueOf(articleId), 0);
        isFavorite = prefs.getBoolean("isFavorite", isFavorite);
    }
    /**
     * The scroll is kept only when the user scrolled and did not leave by back or up; otherwise
     * the article's entry is removed.
     */
    @Override
    public void saveState(SharedPreferences.Editor editor) {
        if (!backPressed && scrollView.getScrollY() > 0) {
            editor.putInt(String.valueOf(articleId), scrollView.getScrollY());
            editor.putBoolean("isFavorite", isFavorite);
        } else {
            editor.remove(String.valueOf(articleId));
        }
    }
    /**
     * Resets the scroll and the shown flag, shows the refresh spinner, clears auxiliary views, and
     * forces a server load with no last-modified time.
     */
    public final void reloadArticle() {
        scrollPosition = 0;
        isArticleShown = false;
        swipeRefresh.showRefreshing();
        hideContentViews();
        loadArticleFromServer(true, 0);
    }
    /**
     * Fetch, playlist and category run on the background executor. Metadata request, display and
     * error handling run on the main thread, in that order.
     */
    public final void loadArticleFromServer(boolean forceRefresh, long lastModified) {
        Log.d("ArticleFragment", "load started " + forceRefresh + " " + articleId);
        ((ArticlesActivity) getActivity()).onArticleLoadStarted();
        loadStarted.set(true);
        addDisposable(getApi().getArticle(articleId, forceRefresh, lastModified)
                .flatMap(this::loadPlaylistForArticle)
                .doOnSuccess(ArticleFragment::logArticleReceived)
                .flatMap(this::processArticleResponse)
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(this::onArticlePairReceived)
                .subscribe(this::onArticleLoaded, this::onArticleLoadError));
    }
    /**
     * The category name is taken in the app's language setting, not in the page's current
     * language.
     */
    public static androidx.core.util.Pair pairArticleWithCategory(Article article, Category category) {
        return new androidx.core.util.Pair<>(
                article,
                category.getName(BaseApplication.getInstance().getSettings().getLanguage())
        );
    }
    /**
     * An empty playlist yields an empty list, so no sound item appears. Otherwise the article
     * becomes a news item whose image is the first image URL, or "" without images, paired with
     * its audio.
     */
    public static List buildPopularNewsPairs(Article article, List list) {
        if (!CollectionUtils.isEmpty(list)) {

            NewsItem2 newsItem = new NewsItem2(article.getID(), article.getRubricid(), article.getPublished(),
                    article.getTitle(), article.getTitleBel(),
                    (CollectionUtils.isEmpty(article.getImages()) ? "" : ((Image) article.getImages().get(0)).getUrl()), ""
            );
            return Collections.singletonList(new kotlin.Pair<>(newsItem, list));
        } else {
            return Collections.emptyList();
        }
    }
    /**
     * Keeps the article flowing down the chain after the playlist step.
     */
    public static Article keepArticle(Article article, List list) {
        return article;
    }
}
