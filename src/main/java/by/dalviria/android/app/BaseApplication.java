/*
 * Application singleton that wires shared services, server URLs, analytics, ads, cookies and the
 * theme choice. registerServices builds the API client, registers the error reporter, database,
 * notification dispatcher, topic subscriber, tracker bundle and rating storage, and finally
 * creates the LocalServerConfig that applyServerConfig later updates, so server config must not
 * arrive before registration. onCreate runs per-process setup, preference resets and notification
 * setup. Settings come from one lazily resolved AppPreferences, and two streams expose hidden
 * categories and city changes to the rest of the app.
 */
package by.dalviria.android.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import by.melvono.core.data.city.Cities;
import by.melvono.core.data.city.City;
import by.melvono.core.helper.DatabaseHelper;
import by.melvono.core.server.http.rest.LocalServerConfig;
import by.melvono.core.server.http.rest.ServerConfig;
import by.melvono.core.service.TutByAPI;
import by.melvono.core.service.api.Parsers;
import by.dalviria.android.R;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.reflect.TypeToken;

import common.AppContextProvider;
import io.reactivex.functions.Consumer;

import app.cookies.PersistentCookieStore;
import app.cookies.WebkitCookieManager;

import app.debug.AppContext;
import app.debug.ServiceRegistry;

import di.KoinModules;

import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.logging.CrashlyticsLogger;
import app.logging.ErrorReporter;

import by.dalviria.shared.json.JsonRpcResponse;

import app.core.dispatch.NewsRepository;
import app.messaging.NotificationDispatcher;
import app.messaging.NotificationHandler;
import messaging.NotificationSetup;

import model.PurchaseInfo;

import settings.nightmode.NightModeOption;

import notifications.NotificationParser;
import notifications.TopicSubscriber;

import app.channel.ChannelConfig;

import rating.RatingStorage;

import resources.ResourceHelper;

import sdk.SdkInitializer;

import settings.AppPreferences;
import settings.RatingAdapter;

import subscription.TopicSubscriberImpl;

import tools.CacheManager;
import tools.LocationHelper;

import trackers.EpicaTracker;
import trackers.FirebaseTracker;

import app.tracking.AnalyticsEvent;
import app.tracking.MultiTracker;
import app.tracking.NoDebugTrackingWrapper;
import app.tracking.ScreenEventTracker;

import app.text.ApiDefaults;
import app.text.CollectionUtils;
import app.text.Log2;
import app.text.MapUtils;

import app.config.ContextWrapping;

public class BaseApplication extends AppContext {

    public static BaseApplication getInstance() {
        // The cast assumes AppContext.get() returns this application class; any other instance
        // throws ClassCastException.
        return (BaseApplication) AppContext.get();
    }

    /**
     * Null until the end of registerServices; applyServerConfig dereferences it without a check.
     */
    public LocalServerConfig serverConfig;
    /**
     * Starts from an empty list; setHiddenCategories pushes new lists into this same object, which
     * observeHiddenCategories returns.
     */
    public final io.reactivex.subjects.BehaviorSubject<List<PurchaseInfo>> hiddenCategories = io.reactivex.subjects.BehaviorSubject.createDefault(Collections.emptyList());
    /**
     * Returned by observeCity; nothing in this class pushes values into it.
     */
    public final io.reactivex.subjects.PublishSubject<City> cityChanges = io.reactivex.subjects.PublishSubject.create();
    /**
     * Cleared on every decrementLaunchCount call.
     */
    public final CacheManager sessionStore = new CacheManager();

    public TutByAPI api;
    /**
     * One lazily resolved AppPreferences shared by getSettings, getThemeResId and the
     * RatingAdapter registered in registerServices.
     */
    public final kotlin.Lazy<AppPreferences> settingsLazy = org.koin.java.KoinJavaComponent.inject(AppPreferences.class);
    public final NotificationParser<JsonRpcResponse> mapConverter = new NotificationParser<JsonRpcResponse>() {

        public final com.google.gson.Gson gson = Parsers.createDefaultParser();
        @Override
        public Map<String, JsonRpcResponse> parse(String message) {
            try {
                // The message is read as a JSON object mapping keys to JsonRpcResponse. A parse
                // failure of type JsonSyntaxException is reported and yields null, so callers must handle null,
                // while other exceptions propagate.
                Map<String, JsonRpcResponse> map = gson.fromJson(message, new TypeToken<HashMap<String, JsonRpcResponse>>() {
                }.getType());
                return map;
            } catch (com.google.gson.JsonSyntaxException e) {
                Log2.getHelper(ErrorReporter.class).logError(e);
                return null;
            }
        }
    };
    /**
     * A bound method reference, handed to the API in requestServerConfig so the fetched config
     * lands in applyServerConfig.
     */
    public final Consumer<ServerConfig> serverConfigCallback = this::applyServerConfig;

    public BaseApplication() {
    }

    private void applyServerConfig(ServerConfig serverConfig) {
        // A null config is ignored. Otherwise five URLs are logged and all six are copied,
        // including the profiles URL, which is not logged.
        if (serverConfig != null) {

            Log.d("ServerConfig", "got\n"
                    + serverConfig.getRootUrl()
                    + "\n"
                    + serverConfig.getAdsUrl()
                    + "\n"
                    + serverConfig.getCommentsUrl()
                    + "\n"
                    + serverConfig.getTalksUrl()
                    + "\n"
                    + serverConfig.getMainUrl());

            this.serverConfig.updateRootUrl(serverConfig.getRootUrl());
            this.serverConfig.updateAdsUrl(serverConfig.getAdsUrl());
            this.serverConfig.updateCommentsUrl(serverConfig.getCommentsUrl());
            this.serverConfig.updateTalksUrl(serverConfig.getTalksUrl());
            this.serverConfig.updateMainUrl(serverConfig.getMainUrl());
            this.serverConfig.updateProfilesUrl(serverConfig.getProfilesUrl());
        }
    }

    public static void logMessage(com.github.anrwatchdog.ANRError event) {
        // Events are reported as plain text through the registered ErrorReporter.
        Log2.getHelper(ErrorReporter.class).log(event.toString());
    }

    @Override
    public boolean isDebugBuild() {
        return false;
    }

    @Override
    public void initKoin() {
        org.koin.core.context.DefaultContextExtKt.startKoin(org.koin.android.java.KoinAndroidApplication.create(this, org.koin.core.logger.Level.NONE)
                .modules(KoinModules.defaultModules()));
    }

    @Override
    public boolean isCrashReportingEnabled() {
        return false;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    public void registerServices(ServiceRegistry services) {
        // The SDK is initialised before the API client and before any service is registered.
        SdkInitializer.init(this);

        this.api = new TutByAPI(this);

        services.register(ErrorReporter.class, new CrashlyticsLogger());
        services.register(DatabaseHelper.class, new DatabaseHelper(this));
        services.register(NotificationHandler.class, new NotificationDispatcher<>(mapConverter));
        services.register(TopicSubscriber.class, new TopicSubscriberImpl(this));
        // Without explicit trackers, screens and events go to Firebase only.
        services.register(ScreenEventTracker.class, new NoDebugTrackingWrapper(new MultiTracker(MapUtils.mapOf(
                androidx.core.util.Pair.create("epica", new EpicaTracker(this, getString(R.string.epica_write_key))),
                androidx.core.util.Pair.create("firebase_analytics", new FirebaseTracker(this))
        ))) {
            @Override
            public void trackScreen(Activity activity, String screenId, String... trackers) {
                if (CollectionUtils.isEmpty(trackers)) {
                    super.trackScreen(activity, screenId, "firebase_analytics");
                } else {
                    super.trackScreen(activity, screenId, trackers);
                }
            }

            @Override
            public void trackEvent(AppContextProvider<String> screenId, AnalyticsEvent event, String... trackers) {
                if (CollectionUtils.isEmpty(trackers)) {
                    super.trackEvent(screenId, event, "firebase_analytics");
                } else {
                    super.trackEvent(screenId, event, trackers);
                }
            }
        });
        // The lazy settings are resolved here, during registration, rather than on first use.
        services.register(RatingStorage.class, new RatingAdapter(settingsLazy.getValue()));

        // Created last, so applyServerConfig has a target only after all services are registered.
        serverConfig = new LocalServerConfig(this);
    }

    public TutByAPI getApi() {
        return this.api;
    }

    public NewsRepository getRepository() {
        return new NewsRepository(getApi());
    }

    @Override
    public void attachBaseContext(Context base) {
        // The base context is wrapped before the superclass sees it, using an AppPreferences built
        // directly on the raw base context.
        super.attachBaseContext(ContextWrapping.wrap(new AppPreferences(base), base));
    }

    public AppPreferences getSettings() {
        return settingsLazy.getValue();
    }

    public int getThemeResId() {
        // A missing setting counts as AUTO, so only explicit NEVER or ALWAYS skip the time-of-day
        // calculation.
        int nightMode = getSettings().getNightModeSettings(NightModeOption.AUTO.getValue());

        if (nightMode == NightModeOption.NEVER.getValue()) {
            return R.style.Theme_NewsTutBy_Light;
        } else if (nightMode == NightModeOption.ALWAYS.getValue()) {
            return R.style.Theme_NewsTutBy_Dark;
        }

        Calendar calendar = Calendar.getInstance();

        com.luckycatlabs.sunrisesunset.dto.Location coordinates;

        // In auto mode the light theme is used between sunrise and sunset at the last known location.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            AppContextProvider<Location> optional = LocationHelper.getLastKnown((LocationManager) getSystemService(LOCATION_SERVICE));

            // Falls back to the fixed coordinates when there is no last known location, just as
            // when the permission is denied.
            coordinates = optional.isPresent() ? new com.luckycatlabs.sunrisesunset.dto.Location(optional.get().getLatitude(), optional.get().getLongitude()) : new com.luckycatlabs.sunrisesunset.dto.Location("53.55", "27.33");
        } else {
            coordinates = new com.luckycatlabs.sunrisesunset.dto.Location("53.55", "27.33");
        }

        // The calculation uses the device's time zone ID.
        com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator sunCalculator = new com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator(coordinates, calendar.getTimeZone().getID());

        // Light only when the current time is strictly after the time from a(...) and strictly
        // before the time from b(...); at either boundary or outside that span the dark theme is
        // returned.
        if (sunCalculator.getOfficialSunriseCalendarForDate(Calendar.getInstance()).before(calendar) && sunCalculator.getOfficialSunsetCalendarForDate(Calendar.getInstance()).after(calendar)) {
            return R.style.Theme_NewsTutBy_Light;
        }

        return R.style.Theme_NewsTutBy_Dark;
    }

    // Ads and cookies are set up only in the main process; other processes get their own WebView directory.
    public final void initForProcess() {
        // Before Android P every process runs both inits, because the process name is not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Application.getProcessName().equals("by.dalviria.android")) {
                initAds();
                initCookies();
            } else {
                // A secondary process gets its own WebView data directory, named after the
                // process, and then disables WebView.
                WebView.setDataDirectorySuffix(Application.getProcessName());
                WebView.disableWebView();
            }
        } else {
            initAds();
            initCookies();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initForProcess();

        if (isCrashReportingEnabled()) {
            // These calls run only when isCrashReportingEnabled returns true.
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(this).build());
            com.squareup.picasso.Picasso.get().setIndicatorsEnabled(true);
            com.squareup.picasso.Picasso.get().setLoggingEnabled(true);
        }

        // Built with 5000, and logMessage is passed in, so events it hands over are reported as
        // text through ErrorReporter.
        new com.github.anrwatchdog.ANRWatchDog(5000)
                .setReportMainThreadOnly()
                .setANRListener(BaseApplication::logMessage)
                .start();

        com.vk.sdk.VKSdk.initialize(this);

        // Any stored launch counter other than the default of -1 resets the activation step to 0
        // on each start.
        if (getSettings().getLaunchCounter(-1) != -1) {
            getSettings().setActivationStep(0);
        }

        try {
            // Loads AsyncTask's class early; a failure is only logged and does not stop startup.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable t) {
            Log.i("BaseApplication", "!!Warning!!  android.os.AsyncTask");
            Log2.getHelper(ErrorReporter.class).logError(t);
        }

        NotificationSetup.setup(this, true);
    }

    public void requestServerConfig(JsonRpcResponse<String> response) {
        // The server URL is taken from the response, and the fetched config reaches
        // applyServerConfig through serverConfigCallback.
        api.getServerConfig(response.getResult(), serverConfigCallback);
    }

    public City getLanguage() {
        // The stored region is parsed as JSON into a City; a null result or any throwable gives
        // Cities.MINSK.
        com.google.gson.Gson gson = Parsers.createDefaultParser();
        try {
            City city = gson.fromJson(getSettings().getRegion(), City.class);
            if (city != null) {
                return city;
            } else {
                return Cities.MINSK;
            }
        } catch (Throwable t) {
            return Cities.MINSK;
        }
    }

    public io.reactivex.Observable<List<PurchaseInfo>> observeHiddenCategories() {
        return hiddenCategories;
    }

    public long getLastUpdateTime() {
        return getSettings().getLastNewsUpdate();
    }

    public int getPreferredCount() {
        // The preferred count is stored in the offline mode setting, and setPreferredCount writes
        // the same key.
        return getSettings().getOfflineModeSettings();
    }

    public void setTimestamp(long date) {
        getSettings().setLastNewsUpdate(date);
    }

    public void setPreferredCount(int count) {
        getSettings().setOfflineModeSettings(count);
    }

    public String getFormattedString(int settingsString, int fullFormatString, int shortFormatString, int placeHolderString, int placeHolderAmountString) {
        // The five resource ids are reduced to one by ResourceHelper.getStringResId, then resolved
        // to text.
        return getString(ResourceHelper.getStringResId(settingsString, fullFormatString, shortFormatString, placeHolderString, placeHolderAmountString));
    }

    public void setHiddenCategories(List<PurchaseInfo> hiddenCategories) {
        this.hiddenCategories.onNext(hiddenCategories);
    }

    public io.reactivex.Single<List<ChannelConfig>> loadNbRates(boolean force) {
        return api.getNbRates(ApiDefaults.getDefaults());
    }

    public void decrementLaunchCount() {
        // Session data is dropped on every call. The activation step then drops by one but never
        // below zero: 3 becomes 2, and 0 stays 0.
        sessionStore.clear();

        final int activationStepsCount = getSettings().getActivationStep();

        if (activationStepsCount > 0) {
            getSettings().setActivationStep(activationStepsCount - 1);
        }
    }

    public io.reactivex.Observable<City> observeCity() {
        return cityChanges;
    }

    public final void initAds() {
        // Mobile Ads is initialised first; the PrebidMobile calls follow and end with setApplicationContext on the
        // application context.
        MobileAds.initialize(this);
        PrebidMobile.setPrebidServerHost(Host.CUSTOM);
        PrebidMobile.setPrebidServerAccountId("YOUR_PREBID_ACCOUNT_ID");
        Host.CUSTOM.setHostUrl("https://s2s.yieldbird.com/pbs/openrtb2/auction");
        PrebidMobile.setShareGeoLocation(true);
        PrebidMobile.setApplicationContext(getApplicationContext());
    }

    public final void initCookies() {
        // Before Lollipop, CookieSyncManager must exist before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }

        // Each cookie step has its own try block, so a failure in one is logged and does not skip
        // the other.
        try {
            CookieManager.getInstance().setAcceptCookie(true);
        } catch (Throwable t) {
            Log2.getHelper(ErrorReporter.class).logError(t);
        }

        try {
            PersistentCookieStore cookieStore = new PersistentCookieStore(this);

            // The JVM-wide default CookieHandler becomes a WebkitCookieManager over the persistent
            // store, accepting all cookies.
            CookieHandler.setDefault(new WebkitCookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
        } catch (Throwable t) {
            Log2.getHelper(ErrorReporter.class).logError(t);
        }
    }
}
