/*
 * Shows a splash screen while startup data loads, then forwards to the main menu or to the article
 * screen. onCreate installs the security provider, injects, builds the repository and calls
 * startApp. startApp sends article statistics and subscribes to loadAllStartup with a 2-second
 * timeout. That load zips a remote-config chain, a 1-second delay and a settings read. The config
 * chain applies server URLs and node discovery, records analytics, then loads categories and
 * channels. Success, timeout and error all end in openNextScreen; onStop disposes the load, and
 * onResume then forwards directly.
 */
package by.dalviria.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import by.melvono.core.server.http.rest.LocalServerConfig;
import by.melvono.core.service.TutByAPI;
import by.melvono.core.service.api.TutByClientApi;
import by.dalviria.android.R;
import by.dalviria.android.activity.articles.ArticlesActivity;
import by.dalviria.android.app.BaseApplication;

import com.clostra.newnode.NewNode;

import app.text.Log2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import app.core.dispatch.NewsRepository;
import app.core.dispatch.TaskDispatch;

import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import app.logging.ErrorReporter;

import common.AppContextProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import settings.AppPreferences;

import app.time.TimeWindow;

import app.config.ConfigLoader;
import app.config.ContextWrapping;

import com.google.android.gms.security.ProviderInstaller;

import app.onboarding.OnboardingFlags;

import app.purchase.PurchaseProvider;

import data.comments.ResultCode;

import executors.AppExecutors;

import app.di.AppComponent;
import app.di.ServiceModule;

public class SplashScreenActivity extends FragmentActivity {

    /**
     * Read from the application instance when the activity object is constructed, before onCreate.
     */
    public final TutByAPI api = BaseApplication.getInstance().getApi();
    @Inject
    public PurchaseProvider delegate;
    public NewsRepository articleStore;
    /**
     * Set in startApp. isDisposed() is true once the load has delivered its result or error, or
     * was disposed in onStop or onBackPressed.
     */
    public Disposable startupSubscription;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window is created.
        setTheme(BaseApplication.getInstance().getThemeResId());
        super.onCreate(savedInstanceState);

        try {
            // A failure here is only reported; startup goes on either way.
            ProviderInstaller.installIfNeeded(SplashScreenActivity.this);
        } catch (Throwable t) {
            Log2.getHelper(ErrorReporter.class).logError(t);
        }

        AppComponent.builder()
                .serviceModule(new ServiceModule(this, Schedulers.from(AppExecutors.background)))
                .build()
                .injectSplash(this);

        setContentView(R.layout.activity_splash);

        articleStore = new NewsRepository(api);

        // On the first call startupSubscription is still null, so startApp takes the loading
        // branch.
        startApp();
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a stop has disposed the load, resuming forwards at once instead of waiting. On the
        // first resume the load is usually still running, so nothing happens.
        if (startupSubscription.isDisposed()) {
            openNextScreen();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing cancels the pending callback, so no screen is opened while stopped; onResume
        // forwards instead.
        startupSubscription.dispose();
    }

    public void startApp() {
        // Calling startApp again after the load has ended skips loading and forwards at once.
        if (startupSubscription != null && startupSubscription.isDisposed()) {
            openNextScreen();
        } else {
            // Sent without waiting for it; errors are only printed.
            api.sendArticleStatistics()
                    .subscribeOn(Schedulers.from(AppExecutors.background))
                    .subscribe(Functions.emptyConsumer(), Throwable::printStackTrace);

            // The zip needs at least about 1 second because of its delayed source. If it has not
            // finished in 2 seconds, the timeout error goes to the same callback as success.
            startupSubscription = loadAllStartup()
                    .timeout(2, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.from(AppExecutors.background))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onStartupTimeout);
        }
    }

    // Called both on success and on timeout or error
    private void onStartupTimeout(final ResultCode resultCode, final Throwable throwable) {
        // Both the result and the error are ignored; either way the next screen opens.
        openNextScreen();
    }

    public final void openNextScreen() {
        // With no data URI and no "id" extra (default -1) the main menu opens. Otherwise the
        // article screen gets this intent's action, data and extras plus a referrer.
        if (getIntent().getData() == null && getIntent().getIntExtra("id", -1) == -1) {
            startActivity(new Intent(SplashScreenActivity.this, BaseMenuFragmentActivity.class));
            finish();
        } else {
            final Intent intent = new Intent(getIntent().getAction(), getIntent().getData(), SplashScreenActivity.this, ArticlesActivity.class);
            if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
            // getReferrer needs API 22 or later; older devices, or a null referrer, get "unknown".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && getReferrer() != null) {
                intent.putExtra("referrer", getReferrer().toString());
            } else {
                intent.putExtra("referrer", "unknown");
            }
            // NEW_TASK with CLEAR_TASK clears the existing task, so the article screen becomes its
            // root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @SuppressWarnings("unchecked")
    public final Single<ResultCode> loadAllStartup() {
        // zip waits for all three sources, and mergeResults keeps only the config chain's code.
        return Single.zip(
                loadCoreConfig(),
                Single.just(ResultCode.SUCCESS).delay(1000, TimeUnit.MILLISECONDS),
                loadSuccessOnly(),
                SplashScreenActivity::mergeResults
        );
    }

    public static ResultCode mergeResults(final ResultCode l0, final ResultCode l1, final ResultCode l2) {
        return l0;
    }

    public final Single<ResultCode> loadSuccessOnly() {
        // The settings value is discarded. The call runs when loadAllStartup builds the zip, on
        // the thread calling startApp, not when the load is subscribed.
        BaseApplication.getInstance().getSettings();
        return Single.just(ResultCode.SUCCESS);
    }

    public final Single<ResultCode> loadCoreConfig() {
        // The current time is captured when the chain is built and travels down as
        // categoriesUpdateTime.
        return Single.just(System.currentTimeMillis())
                .flatMap(this::loadStartupData)
                .onErrorReturn(SplashScreenActivity::onLoadError);
    }

    /**
     * Every error in the config chain becomes SUCCESS, so a failure there does not fail the zip.
     */
    public static ResultCode onLoadError(final Throwable throwable) {
        return ResultCode.SUCCESS;
    }

    public static Boolean isSplashSkipped(final Long categoriesUpdateTime, final Long gitDataUpdateTime) {
        // True when the stored categories time window has expired, the region is empty, or the
        // stored previous version code is below 200. Example: an empty region gives true whatever
        // the other values.
        return TimeWindow.isExpired(categoriesUpdateTime, BaseApplication.getInstance().getSettings().getCategoriesUpdateTime())
                || TextUtils.isEmpty(BaseApplication.getInstance().getSettings().getRegion())
                || 200 > BaseApplication.getInstance().getSettings().getPreviousAppVersionCode();
    }

    public static void applyStartupPrefs(final Boolean isVersionCodeChanged) {
        // The argument is ignored and 273 is stored. Since this runs in doOnSuccess after
        // isSplashSkipped, that check still saw the earlier stored code.
        BaseApplication.getInstance().getSettings().setPreviousAppVersionCode(273);
    }

    private SingleSource<ResultCode> loadConfigAndPrefs(final Long categoriesUpdateTime, final Boolean isVersionCodeChanged) {
        // Order: apply server config to get the flags pair, record preferences and analytics from
        // it, then load categories and channels with it.
        return ConfigLoader.load(this)
                .map(this::applyServerConfig)
                .doOnSuccess(this::applyUserPrefs)
                .flatMap(pair -> loadMainConfig(isVersionCodeChanged, categoriesUpdateTime, pair));
    }

    private Pair applyServerConfig(final AppContextProvider appContext) {
        // Without remote config, endpoint auto change is turned off, node discovery is enabled and
        // the pair is (false, true).
        final LocalServerConfig config = new LocalServerConfig(this);
        if (appContext.isPresent()) {
            final FirebaseRemoteConfig remoteConfig = (FirebaseRemoteConfig) appContext.get();
            config.updateRootUrl(remoteConfig.getString("root_url"));
            // Overwrites element 0 of ROOT_URLS, so that list must already hold at least one
            // element.
            TutByClientApi.ROOT_URLS.set(0, remoteConfig.getString("root_url"));
            config.updateAdsUrl(remoteConfig.getString("ads_url"));
            config.updateCommentsUrl(remoteConfig.getString("comments_url"));
            config.updateTalksUrl(remoteConfig.getString("talks_url"));
            config.updateMainUrl(remoteConfig.getString("main_url"));
            config.updateProfilesUrl(remoteConfig.getString("profiles_url"));
            config.setEndpointAutoChangeEnabled(remoteConfig.getBoolean("is_endpoint_auto_change_enabled"));
            initNodeDiscovery(remoteConfig.getBoolean("is_new_node_enabled"));

            Log2.getHelper(ScreenEventTracker.class).trackEvent(AppContextProvider.empty(), new AnalyticsEvent("segment", remoteConfig.getString("segment")));
            OnboardingFlags.instance.setEnabled(remoteConfig.getBoolean("is_onboarding_enabled"));
            // first is "main_first" and second is "select_all"; applyUserPrefs and loadMainConfig
            // read them in that order.
            return new Pair<>(remoteConfig.getBoolean("main_first"), remoteConfig.getBoolean("select_all"));
        } else {
            config.setEndpointAutoChangeEnabled(false);
            initNodeDiscovery(true);
            return new Pair<>(false, true);
        }
    }

    public final void initNodeDiscovery(final boolean enabled) {
        // Posted to the UI thread because the config chain runs on the background executor.
        runOnUiThread(() -> initNewNode(enabled));
    }

    public static void initNewNode(final boolean enabled) {
        // Runs only above KITKAT and when enabled; errors from init are reported, not rethrown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && enabled) {
            try {
                NewNode.init();
                NewNode.setRequestDiscoveryPermission(false);
            } catch (final Throwable t) {
                Log2.getHelper(ErrorReporter.class).logError(t);
            }
        }
    }

    private void applyUserPrefs(final Pair pair) {
        // Defaults are written only when the "my_news_defaults" key is absent, so a stored value
        // is kept. select_all true stores 1, false stores 0.
        if (!BaseApplication.getInstance().getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE).contains("my_news_defaults")) {
            BaseApplication.getInstance().getSettings().setMyNewsDefaults(((boolean) pair.second) ? 1 : 0);
        }
        Log2.getHelper(ScreenEventTracker.class).trackEvent(AppContextProvider.empty(), new AnalyticsEvent("test_my_news", "load", "main_first " + pair.first));
        Log2.getHelper(ScreenEventTracker.class).trackEvent(AppContextProvider.empty(), new AnalyticsEvent("test2_my_news", "load", "select_all " + pair.second));
        // "on" is sent only when both system notifications and the app's setting are enabled.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled() && BaseApplication.getInstance().getSettings().isNotificationEnabled()) {
            Log2.getHelper(ScreenEventTracker.class).trackEvent(AppContextProvider.empty(), new AnalyticsEvent("notifications", "on"));
        } else {
            Log2.getHelper(ScreenEventTracker.class).trackEvent(AppContextProvider.empty(), new AnalyticsEvent("notifications", "off"));
        }
    }

    private SingleSource<ResultCode> loadMainConfig(final Boolean isVersionCodeChanged, final Long categoriesUpdateTime, final Pair firstSelect) {
        // Only main_first is used, passed on as isMyNewsByDefault.
        return loadCategoriesAndChannels(isVersionCodeChanged, categoriesUpdateTime, (boolean) firstSelect.first);
    }

    public final Single<ResultCode> loadCategoriesAndChannels(final boolean isVersionCodeChanged, final long categoriesUpdateTime, final boolean isMyNewsByDefault) {
        // Both requests must succeed and their lists are discarded. An error from either reaches
        // onLoadError through loadCoreConfig.
        return Single.zip(
                api.getCategories(isVersionCodeChanged, isMyNewsByDefault, TaskDispatch.createDispatchTask(categoriesUpdateTime)),
                api.getChannels(isVersionCodeChanged),
                SplashScreenActivity::combineLists
        );
    }

    public static ResultCode combineLists(final List l0, final List l1) {
        return ResultCode.SUCCESS;
    }

    private SingleSource<ResultCode> loadStartupData(final Long categoriesUpdateTime) {
        // The map passes categoriesUpdateTime as both arguments of isSplashSkipped.
        return Single.just(categoriesUpdateTime)
                .map(skipped -> isSplashSkipped(categoriesUpdateTime, skipped))
                .doOnSuccess(SplashScreenActivity::applyStartupPrefs)
                .flatMap(isVersionCodeChanged -> loadConfigAndPrefs(categoriesUpdateTime, isVersionCodeChanged));
    }

    @Override
    public void onBackPressed() {
        // Disposing drops the pending forward, so going back leaves without opening the next
        // screen.
        if (!startupSubscription.isDisposed()) {
            startupSubscription.dispose();
        }
        super.onBackPressed();
    }

    @Override
    public void attachBaseContext(final Context newBase) {
        // Wraps the base context with one built from AppPreferences before the activity uses it.
        super.attachBaseContext(ContextWrapping.wrap(new AppPreferences(newBase), newBase));
    }
}
