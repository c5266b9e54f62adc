/*
 * Shows the latest-news list and manages its featured ad, an optional rates variant of the
 * adapter, and an edit-my-news notice. onViewCreated restores hasRates, subscribes to the "latest"
 * messaging topic and builds the ad view, which buildAdapter then hands to the adapter;
 * onDestroyView undoes the subscription. adOffset and limit are shared state: onPageFetched resets
 * them, the rates adapter and the notice each add one, and dismissing the notice removes one. The
 * decorator reads adOffset to place inserted rows, and after each fetched page the ad is loaded
 * with a banner id resolved from a string resource.
 */
package app.news4;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.messaging.NotificationHandler;

import app.news.NewsFragment;

import app.core.dispatch.NewsRepository;

import app.display.DisplayUtils;
import app.text.Log2;
import app.text.MapUtils;
import app.text.Strings;

import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import by.melvono.core.data.preferences.SimplePreferences;
import by.melvono.core.server.http.rest.LocalServerConfig;
import by.melvono.core.server.http.rest.ServerConfig;
import by.dalviria.ad.view.AdView;
import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.app.BaseApplication;
import by.dalviria.android.fragment.features.NewFeature;

import com.google.firebase.messaging.FirebaseMessaging;

import settings.AppPreferences;

import ads.AdRequest;

import adconfig.AdSettings;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Collections;
import java.util.List;

import adlisteners.CompositeAdListener;

import news.base.BaseNewsActivity;
import news.base.FragmentLauncher;

import news.fragment.NewsItem2;
import news.fragment.NewsListFragment;
import news.fragment.NoticeWrapperAdapter;
import news.fragment.NoticeWrapperAdapter.NoticeAction;
import news.fragment.NoticeWrapperAdapter.NoticeDescription;
import news.fragment.RatesNewsFeedAdapter;

import decoration.ItemSelectionProvider;
import common.AppContextProvider;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;

import errors.ErrorConsumer;

import notifications.NotificationMessage;

import by.dalviria.shared.json.JsonRpcResponse;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;


import navigation.NewsIdParser;
import navigation.NewsNavigator;

import app.features.FeatureDialogFragment;
import features.FeatureFlags;

public class LatestNewsFragment extends NewsListFragment<LatestNewsAdapter> implements FeatureDialogFragment.Listener {

    /**
     * Key shared by onSaveInstanceState and onViewCreated.
     */
    private static final String HAS_RATES = "has_rates";

    /**
     * Position of the first inserted row in the decorator. Example: 3 after a page fetch, 4 with
     * the rates adapter, and 5 if a notice is shown too; dismissing the notice brings it back to
     * 4.
     */
    public int adOffset;

    /**
     * Column count reported by getColumnCount: the base value, plus one with the rates adapter.
     */
    public int limit;

    /**
     * Persisted across recreation through HAS_RATES; see buildAdapter.
     */
    public boolean hasRates;

    /**
     * Created in onViewCreated. It must exist before buildAdapter runs, because the adapter
     * constructor calls methods on it.
     */
    public AdView adView;

    /**
     * Supplies the ads URL used by loadAd.
     */
    public final ServerConfig serverConfig = new LocalServerConfig(BaseApplication.getInstance());

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(HAS_RATES, hasRates);
    }

    /**
     * Receives the hidden-categories result from onStart as a success-or-error pair, so on failure
     * hidden is null and the first check passes as well. The dialog appears only when no category
     * is hidden, the hints flag is on and the unread counter is exactly 1; the counter is
     * increased first. The dialog's "my_news" reference matches the first branch of resolve.
     */
    private void showHelpPopup(List<?> hidden, Throwable error) {
        if ((hidden == null || hidden.isEmpty()) && FeatureFlags.FEATURE_HINTS.isEnabled() && helpPrefs.getNotReadedNewsCount() == 1) {
            helpPrefs.increaseNotReadedNewsCount();
            ((BaseNewsActivity) getActivity()).showFeatureDialog(this, new NewFeature(R.attr.newsHelpMyNews, R.string.title_help_my_news, 0, R.string.title_choose, "my_news", "popup_my_news"));
        }
    }

    @Override
    public Single<List<NewsItem2>> loadPageObservable(NewsRepository api, int beforeId, int offset, int limit, boolean allPages) {
        // A failed count becomes -1, so loadNewsPage receives a value of at most 0 and passes true
        // as its last argument. offset, limit and allPages are forwarded unchanged.
        return countAudioItems(true).onErrorResumeNext(Single.just(-1)).flatMap(adId -> loadNewsPage(api, offset, limit, allPages, adId));
    }

    @Override
    public void onListShown() {
        if (getContext() instanceof BaseMenuFragmentActivity) {
            ((BaseMenuFragmentActivity) getActivity()).onPlayerHidden();
        }
    }

    @Override
    public void onPageFetched(List<NewsItem2> pageItems) {
        // The base values are reset on every fetched page, and buildAdapter and createAdapter add
        // to them. super.getColumnCount is called directly because this class's own override
        // returns limit.
        adOffset = 3;
        limit = super.getColumnCount();
        super.onPageFetched(pageItems);
        // A failed count becomes Integer.MAX_VALUE, which clampToAdId turns into the banner string
        // resource id; getString then resolves that id to the text given to loadAd. Errors
        // anywhere in the chain are only logged.
        addDisposable(applySchedulers(countAudioItems(true).onErrorResumeNext(Single.just(Integer.MAX_VALUE)).map(LatestNewsFragment::clampToAdId).map(this::getString))
                .subscribe(this::loadAd, LatestNewsFragment::logError));
    }

    private static SingleSource loadNewsPage(NewsRepository api, int offset, int limit, boolean allPages, Integer adId) {
        // The last argument is true when adId is 0 or negative.
        return api.lastNewsPage(offset, Collections.emptyList(), limit, allPages, adId <= 0);
    }

    @Override
    public void onItemsAssigned(List<NewsItem2> items) {
        getCurrentAdapter().addItems(items);
    }

    @Override
    public boolean isDividerEnabled() {
        return false;
    }

    private static Integer clampToAdId(Integer adId) {
        // Returns the smaller of the banner string resource id and the given value, so any value
        // at or above the resource id yields that id.
        return Math.min(R.string.tut_ad_featured_news_banner_id, adId);
    }

    private void loadAd(String adId) {
        // Requests the ad from the configured ads URL, tagged with the page value android_latest.
        adView.load(new AdRequest(serverConfig.getAdsUrl()), adId, Collections.singletonList(new Pair<>("page", "android_latest")));
    }

    private static void logError(Throwable error) {
        Log.d("AdLoader", "error", error);
    }

    @Override
    public ItemSelectionProvider buildDecorator(NoticeWrapperAdapter<LatestNewsAdapter> adapter, int feature) {
        // one inserted row every 13 positions, starting at adOffset
        return new ItemSelectionProvider() {
            @Override
            public int getSelectionType(int position) {
                // Example with adOffset 3 and a feature above 0: positions 0-2 give 0, positions
                // 3-15 give 1, and position 16 gives 2. A feature of 0 or less gives 0 everywhere.
                return feature > 0 ? position < adOffset ? 0 : (position - adOffset) / 13 + 1 : 0;
            }

            @Override
            public boolean isAdPosition(int position) {
                // True at positions adOffset, adOffset + 13, adOffset + 26 and so on, provided
                // adOffset is below 13.
                return position % 13 == adOffset;
            }
        };
    }

    @Override
    public int getItemId(NewsItem2 item) {
        return -3;
    }

    @Override
    public void loadPageData(boolean allPages, Consumer<Throwable> errorConsumer) {
        super.loadPageData(allPages, errorConsumer);
    }

    @Override
    public int getColumnCount() {
        // Reports limit rather than the base value; see onPageFetched.
        return limit;
    }

    @Override
    public String getScreenName() {
        return "latest_news";
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    private boolean handleAdUrl(String url) {
        // Ad links that parse to a news id open that news item in the app and return true; any
        // other link returns false.
        AppContextProvider<Integer> id = NewsIdParser.parse(url);
        if (id.isPresent()) {
            NewsNavigator.openNews(this, id.get(), -1);
            return true;
        }
        return false;
    }

    @Override
    public LatestNewsAdapter buildAdapter(List<NewsItem2> items) {
        // The parent fragment must be a NewsFragment, or the cast fails.
        AppContextProvider<FirebaseRemoteConfig> config = ((NewsFragment) getParentFragment()).getRemoteConfig();
        // hasRates is sticky: once true, from saved state or the config, it stays true. Null or
        // absent config leaves it unchanged.
        hasRates = hasRates || (config != null) && config.isPresent() && config.get().getBoolean("my_news_has_rates");
        // The rates adapter raises both the ad offset and the column limit by one, relative to the
        // values onPageFetched set.
        if (hasRates) {
            adOffset++;
            limit++;
            return new RatesNewsFeedAdapter(getContext(), adView, items, ((BaseMenuFragmentActivity) getActivity()).getReadNewsChecker(), this::openItem);
        } else {
            return new LatestNewsAdapter(getContext(), adView, items, ((BaseMenuFragmentActivity) getActivity()).getReadNewsChecker(), this::openItem);
        }
    }

    @Override
    public void resolve(String reference) {
        // Unknown references are ignored.
        if (Strings.areEqual(reference, "my_news")) {
            FragmentLauncher.open(getActivity(), EditMyNewsFragment.class);
        } else if (Strings.areEqual(reference, "audio")) {
            playSampleAudio();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that repeated menu creation does not duplicate items; the
        // sound item appears only while the list has items.
        menu.clear();
        if (hasItems()) {
            inflater.inflate(R.menu.item_sound, menu);
        }
        inflater.inflate(R.menu.item_edit, menu);
        inflater.inflate(R.menu.item_offline, menu);
        inflater.inflate(R.menu.item_font_settings, menu);
        inflater.inflate(R.menu.item_settings, menu);
    }

    @Override
    public void onDestroyView() {
        // Reverses the topic subscription and listener registration made in onViewCreated.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("latest");
        Log2.getHelper(NotificationHandler.class).subscribe("latest").unregister(newsListener);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_edit) {
            // The tap is tracked before the edit screen opens.
            Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("action_bar", "open_my_news_settings"));
            FragmentLauncher.open(getActivity(), EditMyNewsFragment.class);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public NoticeWrapperAdapter<LatestNewsAdapter> createAdapter(LatestNewsAdapter adapter, NoticeDescription notice, int notReaded) {
        // A notice shifts the ad offset by one; dismissMyNewsPopup takes that step back.
        int offset = notice != null ? 1 : 0;
        adOffset += offset;
        return super.createAdapter(adapter, notice, notReaded);
    }

    @Override
    public NoticeWrapperAdapter.NoticeDescription buildBannerConfig(AppContextProvider<FirebaseRemoteConfig> content) {
        NoticeWrapperAdapter.NoticeDescription noticeDescription = super.buildBannerConfig(content);
        // The edit-my-news notice is a fallback, used only when the base class builds none and the
        // settings allow it; otherwise null is returned.
        if (noticeDescription == null) {
            if (BaseApplication.getInstance().getSettings().shouldShowNotice("edit_my_news")) {
                noticeDescription = new NoticeDescription(R.string.title_edit_my_news, R.drawable.ic_list_update, new NoticeAction(R.string.title_choose, this::showMyNewsPopup), new NoticeAction(R.string.not_now, this::dismissMyNewsPopup));
            }
        }
        return noticeDescription;
    }

    private void showMyNewsPopup(NoticeWrapperAdapter newsAdapter) {
        // The preference update runs on the io scheduler with its result ignored and its errors
        // passed to ErrorConsumer. The edit screen opens without waiting for it.
        BaseApplication.getInstance().getSettings().resetEditMyNewsNotice();
        new NewsRepository(BaseApplication.getInstance().getApi()).checkPreferences(getActivity(), new SimplePreferences(MapUtils.mapOf(
                new androidx.core.util.Pair<>("my_news_popup", 0)
        ))).subscribeOn(Schedulers.io()).subscribe(Functions.emptyConsumer(), new ErrorConsumer());
        FragmentLauncher.open(getActivity(), EditMyNewsFragment.class);
    }

    private void dismissMyNewsPopup(NoticeWrapperAdapter newsAdapter) {
        BaseApplication.getInstance().getSettings().enableEditMyNewsNotice();
        // Undoes the increment made in createAdapter, before the notice is removed and the list
        // refreshed.
        adOffset--;
        newsAdapter.clearNotice();
        notifyAdapterChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the flag saved in onSaveInstanceState; buildAdapter keeps it true once set.
        if (savedInstanceState != null) {
            hasRates = savedInstanceState.getBoolean(HAS_RATES);
        }
        NotificationHandler notificationHandler = Log2.getHelper(NotificationHandler.class);
        FirebaseMessaging.getInstance().subscribeToTopic("latest");
        notificationHandler.subscribe("latest").register(newsListener);
        // The ad view rewrites its settings to span the screen width minus the title padding on
        // both sides, with a wrap-content height. Slot, placement, format, scale and extras are
        // kept.
        adView = new AdView(getActivity()) {
            @Override
            public void applySettings(AdSettings settings) {
                super.applySettings(new AdSettings(settings.getSlot(), settings.getPlacement(), settings.getFormat(),
                        DisplayUtils.getDisplayMetrics(getContext()).widthPixels - (int) getContext().getResources().getDimension(R.dimen.tut_padding_title) * 2,
                        ViewGroup.LayoutParams.WRAP_CONTENT, settings.getScale(), settings.getExtras()));
            }
        };
        adView.setAdSize(AdView.AdSize.FEATURED);
        adView.setAdListener(new CompositeAdListener());
        // Ad links are routed through handleAdUrl.
        adView.setUrlsLoader(this::handleAdUrl);
    }

    private void onAdResult(String channel, JsonRpcResponse notice) {
        // Ignores the channel and payload and only refreshes the updates banner.
        showUpdatesBanner();
    }

    /**
     * Field initializers run at construction regardless of their position in the class, so this is
     * ready before showHelpPopup can run.
     */
    public AppPreferences helpPrefs = new AppPreferences(BaseApplication.getInstance());

    @Override
    public void onStart() {
        super.onStart();
        // Fetched on every start and disposed on stop. The two-argument method reference makes
        // showHelpPopup receive either the list or the error.
        disposeOnStop(BaseApplication.getInstance().getApi().getHiddenCategories().subscribe(this::showHelpPopup));
    }

    /**
     * Kept in a field so that the same instance is registered in onViewCreated and unregistered in
     * onDestroyView.
     */
    public NotificationMessage<JsonRpcResponse> newsListener = (channel, notice) -> onAdResult(channel, notice);
}
