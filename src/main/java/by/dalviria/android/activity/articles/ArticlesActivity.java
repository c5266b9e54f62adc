/*
 * Runs the screen that shows one article, opened from an "id" extra or a deep link, and surrounds
 * it with ads, a bottom-sheet audio player and share controls. It keeps a set of read news ids,
 * seeded and merged from incoming intents, and sends that set back out as "key_read_news" on every
 * path that leaves the screen. The share flows return Observables of Runnables, so nothing visible
 * happens until the caller runs what is emitted. The remote-config share type chooses which share
 * flow is built. Audio playback shows the sheet collapsed, connects to the player service and then
 * builds the small and full player displays, and the sheet's state callback swaps which player
 * view is visible.
 */
package by.dalviria.android.activity.articles;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import admanager.AdSize;

import app.article.ArticleFragment;

import news.base.BaseNewsActivity;
import base.IntentHelper;
import navigation.Navigator;

import by.melvono.core.data.news.Audio;
import by.melvono.core.data.preferences.SimplePreferences;
import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.app.BaseApplication;
import by.dalviria.android.fragment.features.NewFeature;
import by.dalviria.android.services.AudioPlayerService;
import by.dalviria.android.share.ShareActivity;
import by.dalviria.android.share.ShareManager;
import by.dalviria.android.ui.displays.AudioPlayerDisplay;
import by.dalviria.android.ui.displays.FullPlayerDisplay;
import by.dalviria.shared.ui.menu.NoSelectionMenuItem;


import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jakewharton.rxbinding2.view.RxView;

import data.comments.CommentLoader;

import common.AppContextProvider;
import common.PendingActions;
import common.ViewSource;

import executors.AppExecutors;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import widget.ContentWidget;

import app.debug.AppContext;

import decoration.SpacingDecoration;

import app.di.AppComponent;
import app.di.ServiceModule;

import features.FeatureFlags;

import base.BaseFragment;


import navigation.NewsIdParser;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import app.logging.ErrorReporter;

import news.fragment.NewsItem2;

import news.NewsListAdapter;
import news.NewsScreen;

import offline.OfflineActivity;

import binding.ServiceHolder;

import popup.OfflineModePopup;

import settings.AppPreferences;

import app.purchase.PurchaseProvider;

import sharing.ShareTarget;

import app.config.ConfigLoader;

import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import kotlin.Pair;

import app.text.CollectionUtils;
import app.display.DisplayUtils;
import app.text.Filter;
import app.text.Log2;
import app.text.MapUtils;
import app.text.Strings;

import ads.AdsPolicy;

import fragments.WebFragment;

import widget.AdWidget;
import widget.ErrorView;
import widget.OfflineErrorView;

public class ArticlesActivity extends BaseNewsActivity implements NewsScreen {

	/**
	 * Static accessors let same-package helpers such as PlaylistGridLoader and the ad listeners
	 * reach these views and fields.
	 */
	public static View getSmallAudioPlayerView(ArticlesActivity activity) {
		return activity.smallAudioPlayerView;
	}

	public static RecyclerView getShareGroupRecycler(ArticlesActivity activity) {
		return activity.shareGroupView;
	}

	public static View getAudioPlayerShadow(ArticlesActivity activity) {
		return activity.audioPlayerShadow;
	}

	/**
	 * Returns the value just assigned, because an assignment is an expression.
	 */
	public static boolean setAdLoaded(ArticlesActivity activity, boolean adLoaded) {
		return activity.adLoaded = adLoaded;
	}

	// Falls back to share type 3 when no config is available
	public static Long getShareType(AppContextProvider config) {
		// The value read here is passed to loadForType by loadShareStrings.
		return config.isPresent() ? ((FirebaseRemoteConfig) config.get()).getLong("share_type") : 3L;
	}

	public static View getFullAudioPlayerView(ArticlesActivity activity) {
		return activity.fullAudioPlayerView;
	}

	public static PendingActions getAdRunnable(ArticlesActivity activity) {
		return activity.actions;
	}
	/**
	 * Completable.create runs its lambda again for each subscriber, so every subscription hides
	 * the audio sheet and then completes. initAudioPlayer chains this before the service
	 * disconnect, so the sheet is gone before the connection is dropped.
	 */
	public final Completable connectionEmitter = Completable.create(emitter -> hideAudioPlayer(emitter));
	/**
	 * The HashSet drops duplicate ids. It is filled from the launch intent, onNewIntent and
	 * onActivityResult, and copied into "key_read_news" extras whenever the screen hands off.
	 */
	public final Set<Integer> readNewsIds = new HashSet<>();
	/**
	 * Set to true by either ad listener once its ad has loaded, and reported by areAdsReady.
	 */
	public boolean adLoaded;
	/**
	 * Run by BannerAdListener and SquareAdListener each time one of their ads loads.
	 */
	public PendingActions actions = new PendingActions();
	public AppPreferences appPreferences;
	public RecyclerView shareAppsView;
	public AdWidget bannerAdView;
	public AdWidget squareAdView;
	public View newsUpdatedBanner;
	public View shareActionView;
	public ViewGroup errorsContainer;
	public RecyclerView shareGroupView;
	public FrameLayout videoContainer;
	public int categoryId;
	public PurchaseProvider presenter;
	public ServiceHolder<AudioPlayerService> audioPlayerConnection;
	public View audioPlayerParent;
	public AudioPlayerDisplay audioPlayerDisplay;
	public FullPlayerDisplay fullPlayerDisplay;
	public View fullAudioPlayerView;
	public View audioPlayerShadow;
	public View smallAudioPlayerView;

	/**
	 * A View may have only one parent, and addView throws if it already has one. That is why the
	 * view is first detached from any old container, and then this container is cleared so the
	 * view is its only child.
	 */
	public final void attachView(ViewGroup container, View view) {
		detachView(view);
		container.removeAllViews();
		container.addView(view);
	}

	private void clearShareAdapter(Intent intent) {
		shareAppsView.setAdapter(null);
	}

	private void loadSquareAd(String url) {
		squareAdView.load(MapUtils.mapOf(new androidx.core.util.Pair<>("admob_content_url", url)), new SquareAdListener(this));
	}

	/**
	 * In loadShareDisplay only an error from this Single matters; its success value is discarded.
	 */
	private SingleSource<?> createAudioSource(Boolean valid) {
		return CommentLoader.loadComments(presenter, valid);
	}

	private ShareManager createShareIntentLoader(Intent intent) {
		return new ShareManager(this, intent);
	}

	/**
	 * Wraps the plain share intent for the title and URL in the system chooser, titled with
	 * text_share.
	 */
	private Intent createShareChooser(String title, String url, Object click) {
		return Intent.createChooser(IntentHelper.shareIntent(title, url), getString(R.string.text_share));
	}

	public final void detachView(View view) {
		if(view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	// 2: system share chooser, 3: grid of share buttons, otherwise: list of installed share apps
	private ObservableSource<Runnable> loadForType(String title, String url, Long shareType) {
		if(shareType.longValue() == 2L) {
			return loadSharedFlow(title, url);
		} else if(shareType.longValue() == 3L) {
			return loadVideoOnly(title, url);
		} else {
			return loadShareOrWeb(title, url);
		}
	}

	/**
	 * Emits one PlaylistGridLoader. The grid is filled only when a subscriber runs that Runnable.
	 */
	private ObservableSource<Runnable> loadGridAdapter(String title, String url, Integer columns) {
		return Observable.just(new PlaylistGridLoader(this, columns, title, url));
	}

	/**
	 * queryActivities and the visibility update run on the background executor, which is why
	 * updateShareGroupVisibility posts to the UI thread. Each list of apps is then turned into a
	 * stream of click-driven share intents.
	 */
	private ObservableSource<Intent> loadShareApps(ShareManager manager) {
		return Observable.just(manager.queryActivities())
				.doOnNext(activities -> updateShareGroupVisibility(activities))
				.flatMap(activities -> shareFlow(manager, activities))
				.subscribeOn(Schedulers.from(AppExecutors.background));
	}

	public final void expandAudioSheet() {

		// Moving to STATE_EXPANDED fires the sheet callback from onCreate, which shows the full
		// player and hides the small one.
		final BottomSheetBehavior sheet = BottomSheetBehavior.from(audioPlayerParent);
		sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	private void expandSheet(ListIterator iterator, Pair item) {
		expandAudioSheet();
	}

	private void hideAudioPlayer(CompletableEmitter emitter) {
		audioPlayerParent.setVisibility(View.GONE);
		// Completing lets whatever is chained after connectionEmitter, here the service
		// disconnect, start.
		emitter.onComplete();
	}

	private void hideBanner(View view) {
		newsUpdatedBanner.setVisibility(View.GONE);
	}

	private void hideShareGroup() {
		shareActionView.setVisibility(View.GONE);
	}

	/**
	 * Does nothing for an empty iterator, in which case the collapsed sheet from playAudio stays
	 * shown. Otherwise it takes the first pair as the current item and hands both displays the
	 * same iterator, now positioned after that item. Playback starts on the item's news object
	 * with a fresh iterator over its audio list.
	 */
	private void initAudioPlayer(ListIterator iterator, AudioPlayerService service) {
		if(iterator.hasNext()) {
			Pair current = (Pair) iterator.next();

			// The item callback expands the sheet. The close action hides the sheet and then
			// disconnects from the service.
			audioPlayerDisplay = new AudioPlayerDisplay(getLifecycle(), service, smallAudioPlayerView, (items, item) -> expandSheet(items, item), connectionEmitter.andThen(audioPlayerConnection.disconnect()));
			audioPlayerDisplay.show(iterator, current);

			fullPlayerDisplay = new FullPlayerDisplay(getLifecycle(), service, fullAudioPlayerView, audioPlayerShadow);
			fullPlayerDisplay.attachPlaylist(iterator, current);
			fullPlayerDisplay.startPlayback((NewsItem2) current.getFirst(), ((List) current.getSecond()).listIterator());

			// Records a "play"/"list" analytics event once per started playlist.
			Log2.getHelper(ScreenEventTracker.class).trackEvent(AppContextProvider.empty(), new AnalyticsEvent("play", "list"));
		}
	}

	public static Boolean isArticleValid(AppContextProvider config) {
		return AdsPolicy.isArticleAdsEnabled(config);
	}

	/**
	 * A null adapter means the list of share apps is not currently shown.
	 */
	private Boolean isShareAdapterEmpty(Object click) {
		return shareAppsView.getAdapter() == null;
	}

	/**
	 * The error itself is ignored; only the fallback Runnable is run.
	 */
	public static void onError(Runnable runnable, Throwable error) {
		runnable.run();
	}

	public static boolean onErrorTouch(View v, MotionEvent event) {
		// Returning false leaves each touch unconsumed, so the views inside the error container
		// still handle it.
		return false;
	}

	/**
	 * When an action is present, the error view is cleared and the action is run again. When none
	 * is present, the screen falls back to the main activity.
	 */
	private void onRetryClick(AppContextProvider action, View view) {
		if(action.isPresent()) {
			hideLoading();
			((Runnable) action.get()).run();
		} else {
			openMainActivity(true);
		}
	}

	private void onDismissClick(AppContextProvider action, View view) {
		// The error view is cleared in both cases; the action, if present, runs afterwards.
		hideLoading();
		if(action.isPresent()) {
			((Runnable) action.get()).run();
		}
	}

	private void onResultSuccess(SingleEmitter<Integer> emitter) {
		// Emits the column count from getShareButtonCount synchronously when subscribed.
		emitter.onSuccess(getShareButtonCount());
	}

	private ObservableSource<ShareActivity> shareAdapterFlow(List activities, Boolean enabled) {
		// Each subscription installs a new adapter whose item clicks are emitted as ShareActivity
		// values. The stream never completes on its own.
		return Observable.create(emitter -> setShareAdapter(activities, emitter));
	}

	public final void showAdView(ViewSource<View> source) {
		// Posted to the UI thread so that callers on other threads can use it. The posted call
		// replaces any error view already shown.
		runOnUiThread(() -> showErrorView(source));
	}

	private void showErrorView(ViewSource source) {
		errorsContainer.removeAllViews();
		// -1 is MATCH_PARENT, so the view fills the container in both dimensions.
		errorsContainer.addView((View) source.get(), new ViewGroup.LayoutParams(-1, -1));
		errorsContainer.setVisibility(View.VISIBLE);
	}

	private void showShareAppsEnabled(Disposable disposable) {
		// Called when the click stream is subscribed, so the share button appears as soon as the
		// flow is set up.
		shareActionView.setVisibility(View.VISIBLE);
	}

	private void showShareGroup() {
		shareActionView.setVisibility(View.VISIBLE);
	}

	private void trackShare(ShareActivity shareActivity) {
		Log2.getHelper(ScreenEventTracker.class).trackEvent(AppContextProvider.of("Articles"), new AnalyticsEvent("news", "share", shareActivity.loadLabel(this).toString()));
	}

	private void startIntent(Intent intent) {
		startActivity(intent);
	}

	private void updateShareAdapter(Boolean empty) {
		// A non-null adapter, that is empty == false, means the list is open, so this click closes
		// it. shareFlow's filter then drops the same click, which makes repeated clicks toggle the
		// list.
		if(!empty) {
			shareAppsView.setAdapter(null);
		}
	}

	private void updateShareGroupVisibility(List activities) {
		// Called from the background executor inside loadShareApps, so each visibility change is
		// posted to the UI thread.
		if(!CollectionUtils.isEmpty(activities)) {
			runOnUiThread(() -> showShareGroup());
		} else {
			runOnUiThread(() -> hideShareGroup());
		}
	}

	private void removeErrorViews() {
		errorsContainer.removeAllViews();
		errorsContainer.setVisibility(View.GONE);
	}

	public void onArticleRead(Integer newsId) {
		readNewsIds.add(newsId);
	}

	public ArrayList<Integer> getReadNewsIds() {
		// Returns a copy, so callers cannot change the set.
		return new ArrayList<>(readNewsIds);
	}

	public Observable<Runnable> loadVideoOnly(String title, String url) {
		// Builds the share grid: the column count comes from the screen width, and loadGridAdapter
		// turns it into a grid-filling Runnable.
		return Single.<Integer>create(emitter -> onResultSuccess(emitter)).flatMapObservable(columns -> loadGridAdapter(title, url, columns));
	}

	public void setRubric(int categoryId) {
		this.categoryId = categoryId;
	}

	public boolean areAdsReady() {
		return adLoaded;
	}

	/**
	 * The banner view is placed into the container at once. loadBannerAd is the failure fallback
	 * of loadShareDisplay, so the banner request is made only when that chain ends in an error.
	 */
	public void loadBottomAd(String url, ViewGroup container) {
		attachView(container, bannerAdView.getView());
		loadShareDisplay(() -> loadBannerAd(url));
	}

	public void showUpdateNotice(Runnable onAccept) {
		newsUpdatedBanner.setVisibility(View.VISIBLE);
		// Accept runs onAccept; only the cancel button wired in onCreate hides the banner.
		newsUpdatedBanner.findViewById(R.id.accept).setOnClickListener(v -> runOnAccept(onAccept, v));
	}

	public PurchaseProvider getAdProviders() {
		return presenter;
	}

	public Filter<Integer> getListOptions() {
		// The filter reads the live set, so ids added later are seen by it.
		return readNewsIds::contains;
	}

	public Observable<Runnable> loadSharedFlow(String title, String url) {
		// Each click on the share button emits one Runnable, and running it logs a "chooser" event
		// and opens the system chooser.
		return RxView.clicks(shareActionView)
				.doOnSubscribe(disposable -> showShareAppsEnabled(disposable))
				.map(click -> createShareChooser(title, url, click))
				.map(intent -> launchShareRunnable(intent));
	}

	public void playAudio(ListIterator<Pair<NewsItem2, List<Audio>>> iterator) {
		// The sheet is shown collapsed before the service connects. The service is then observed
		// on the main thread because initAudioPlayer builds views, and connection errors are
		// swallowed.
		audioPlayerParent.setVisibility(View.VISIBLE);
		BottomSheetBehavior.from(audioPlayerParent).setState(BottomSheetBehavior.STATE_COLLAPSED);

		addSubscription(audioPlayerConnection.connect()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(service -> initAudioPlayer(iterator, service), Functions.emptyConsumer()));
	}

	public void onArticleLoadStarted() {
	}

	public void setArticleOpen(boolean open) {
		// Only closing is acted on; false behaves like a back press.
		if (!open) {
			onBackPressed();
		}
	}

	public boolean isOfflineMode() {
		// Any positive value of the offline setting counts as offline mode.
		return appPreferences.getOfflineModeSettings() > 0;
	}

	private void setShareAdapter(List activities, ObservableEmitter<ShareActivity> emitter) {
		shareAppsView.setAdapter(new NewsListAdapter(this, activities, emitter::onNext));
	}

	public FrameLayout getVideoContainer() {
		return videoContainer;
	}

	@Override
	public void openFragment(Class<? extends BaseFragment> fragmentClass, Bundle arguments) {
		// Navigation and the menu selection are cleared first. The fragment is then opened in
		// BaseMenuFragmentActivity, with the current read ids, rather than in this screen.
		resetNavigation();
		onItemSelected(new NoSelectionMenuItem());
		Intent intent = new Intent(this, BaseMenuFragmentActivity.class);
		intent.putExtra("fragment", fragmentClass);
		intent.putExtra("arguments", arguments);
		intent.putIntegerArrayListExtra("key_read_news", new ArrayList(readNewsIds));
		startActivity(intent);
	}

	public void onCommentsOpened() {
		// Hides every share control, including an open list of apps.
		shareActionView.setVisibility(View.GONE);
		shareAppsView.setAdapter(null);
		shareGroupView.setVisibility(View.GONE);
	}

	private Runnable startIntentRunnable(Intent intent) {
		return () -> startIntent(intent);
	}

	public Observable<Runnable> loadShareStrings(String title, String url) {
		// Entry point of sharing. The config is read and the share type derived on an io thread,
		// then loadForType builds the matching flow on the main thread.
		return ConfigLoader.load(this)
				.map(config -> getShareType(config))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.flatMapObservable(shareType -> loadForType(title, url, shareType));
	}

	public void loadSecondBottomAd(String url, ViewGroup container) {
		attachView(container, squareAdView.getView());
		loadShareDisplay(() -> loadSquareAd(url));
	}

	@Override
	public int getAppBarId() {
		return R.id.app_bar;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1001 with RESULT_OK (-1) merges the read ids returned by the child screen.
		// Other request codes go to super, but 1001 never does.
		if(requestCode == 1001) {
			if(resultCode == -1) {
				readNewsIds.addAll(data.getIntegerArrayListExtra("key_read_news"));
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Checks are made in order: audio player, open list of share apps, "category_on_back"
		// extra, then the normal back. Once a player display exists, back only collapses the full
		// player or hides the small one. If neither player is visible, back does nothing.
		if(fullPlayerDisplay != null) {
			if(fullPlayerDisplay.isVisible()) {
				BottomSheetBehavior.from(audioPlayerParent).setState(BottomSheetBehavior.STATE_COLLAPSED);
			} else if(audioPlayerDisplay.isVisible()) {
				audioPlayerDisplay.hideDisplay();
			}
		} else if(shareAppsView != null && shareAppsView.getAdapter() != null) {
			shareAppsView.setAdapter(null);
		} else if(getIntent().hasExtra("category_on_back")) {
			// Starts the main screen as a new task, with the given category (50 if the extra has
			// no value), show_help and the read ids. CLEAR_TASK removes this screen as well, so
			// super is not called here.
			Intent intent = new Intent(BaseApplication.getInstance(), BaseMenuFragmentActivity.class);
			intent.putExtra("category_id", getIntent().getIntExtra("category_on_back", 50));
			intent.putExtra("show_help", true);
			intent.putIntegerArrayListExtra("key_read_news", new ArrayList(readNewsIds));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			Intent resultIntent = new Intent();
			// Returns the read ids to the caller as RESULT_OK before the normal back behaviour
			// finishes the screen.
			resultIntent.putIntegerArrayListExtra("key_read_news", new ArrayList(readNewsIds));
			setResult(-1, resultIntent);
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The ad widgets are built before injection and view lookup. onPause, onResume and
		// onDestroy all use them without null checks.
		AdSize banner = new AdSize("YOUR_AD_UNIT_ID", 300, 250);
		AdSize square = new AdSize("/YOUR_NETWORK_CODE/app_300x250_4", 300, 250);
		bannerAdView = new AdWidget(banner, "/YOUR_NETWORK_CODE/app_300x250_4", AppContext.get());
		squareAdView = new AdWidget(square, "/YOUR_NETWORK_CODE/app_300x250_5", AppContext.get());

		AppComponent.builder().serviceModule(new ServiceModule(this,
				Schedulers.from(AppExecutors.background))).build().injectArticles(this);

		errorsContainer = findViewById(R.id.errors);

		videoContainer = findViewById(R.id.video_container);

		audioPlayerParent = findViewById(R.id.audio_player_parent);
		fullAudioPlayerView = findViewById(R.id.full_audio_player_view);
		audioPlayerShadow = findViewById(R.id.audio_player_shadow);
		smallAudioPlayerView = findViewById(R.id.small_audio_player_view);

		// A collapsed sheet shows only the small player. Dragging or expanded shows the full
		// player and its shadow. Any other state leaves visibility as it was.
		BottomSheetBehavior.from(audioPlayerParent).addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onSlide(View bottomSheet, float slideOffset) {

			}

			@Override
			public void onStateChanged(View bottomSheet, int newState) {
				if(newState == BottomSheetBehavior.STATE_COLLAPSED) {
					getFullAudioPlayerView(ArticlesActivity.this).setVisibility(View.GONE);
					getAudioPlayerShadow(ArticlesActivity.this).setVisibility(View.GONE);
					getSmallAudioPlayerView(ArticlesActivity.this).setVisibility(View.VISIBLE);
				} else if(newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_EXPANDED) {
					getFullAudioPlayerView(ArticlesActivity.this).setVisibility(View.VISIBLE);
					getAudioPlayerShadow(ArticlesActivity.this).setVisibility(View.VISIBLE);
					getSmallAudioPlayerView(ArticlesActivity.this).setVisibility(View.GONE);
				}
			}
		});

		// Ids from the launch intent are merged in; an empty list is used when the extra is
		// absent.
		readNewsIds.addAll(
				AppContextProvider.ofNullable(getIntent()
						.getIntegerArrayListExtra("key_read_news"))
						.orElse(new ArrayList<>()));

		errorsContainer.setOnTouchListener(ArticlesActivity::onErrorTouch);
		// After recreation savedInstanceState is non-null, so the article is not opened again
		// here.
		if(savedInstanceState == null) {
			// An "id" extra other than -1 takes precedence over a data URI. With neither present,
			// only an error is logged and no article is opened.
			if(getIntent().getExtras() != null && getIntent().getIntExtra("id", -1) != -1) {
				openNewsById(getIntent().getIntExtra("id", -1), getIntent().getStringExtra("language"));
			} else if(getIntent().getData() != null) {
				processDeepLink(getIntent());
			} else {
				Log2.getHelper(ErrorReporter.class).logError(new IllegalStateException("ArticlesActivity is started without data about article " + getIntent()));
			}
		}
		shareAppsView = findViewById(R.id.share_apps);
		shareAppsView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		shareAppsView.addItemDecoration(new SpacingDecoration((int) getResources().getDimension(R.dimen.tut_padding_medium)));
		shareActionView = findViewById(R.id.action_main_share);
		shareGroupView = (RecyclerView) findViewById(R.id.share_group);
		newsUpdatedBanner = findViewById(R.id.news_updated_banner);
		newsUpdatedBanner.findViewById(R.id.cancel).setOnClickListener(v -> hideBanner(v));
		appPreferences = new AppPreferences(BaseApplication.getInstance());
	}

	private void loadBannerAd(String url) {
		bannerAdView.load(MapUtils.mapOf(new androidx.core.util.Pair<>("admob_content_url", url)), new BannerAdListener(this));
	}

	@Override
	public void onDestroy() {

		// The ad widgets are destroyed and cleared first. The audio service is then disconnected
		// with errors ignored, and the presenter is notified before super.
		bannerAdView.destroy();
		bannerAdView = null;

		squareAdView.destroy();
		squareAdView = null;

		audioPlayerConnection.disconnect().subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
		presenter.onDestroy();
		super.onDestroy();
	}

	@Override
	public int getSelectedGroup() {
		return -1;
	}

	@Override
	public int getDrawerLayoutId() {
		return R.id.drawerLayout;
	}

	@Override
	public int getToolbarResId() {
		return R.id.toolbar;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent.hasExtra("key_read_news")) {
			// setIntent is not called here, so getIntent still returns the launching intent and
			// only the read ids are merged.
			readNewsIds.addAll(intent.getExtras().getIntegerArrayList("key_read_news"));
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_articles;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves every menu item unhandled by this screen.
		return false;
	}

	@Override
	public int getContainerResId() {
		return R.id.primaryLayout;
	}

	@Override
	public void onPause() {

		// The ads are paused before super.onPause and resumed after super.onResume.
		bannerAdView.pause();
		squareAdView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		bannerAdView.resume();
		squareAdView.resume();
	}

	@Override
	public void onToggleDrawer() {
		toggleDrawer();
	}

	public void openMainActivity(boolean force) {
		Intent intent = new Intent(this, BaseMenuFragmentActivity.class);
		int categoryId = this.categoryId;
		// The category from the intent wins when present: a "category_id" of 12 gives 12. When
		// that extra is absent or -1, the value from setRubric is used, for example 7.
		intent.putExtra("category_id", getIntent() != null && getIntent().getIntExtra("category_id", -1) != -1 ? getIntent().getIntExtra("category_id", -1) : categoryId);
		// CLEAR_TOP together with SINGLE_TOP reuse an existing main screen instance on the back
		// stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putIntegerArrayListExtra("key_read_news", new ArrayList(readNewsIds));
		// The result is set as well as the activity started, so a waiting caller also receives the
		// read ids before this screen finishes.
		setResult(-1, intent);
		startActivity(intent);
		finish();
	}

	public void openWebUrl(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		// Shows the URL in a WebFragment inside this screen.
		showFragment(WebFragment.class, bundle);
	}

	public ContentWidget getPlayerSource() {
		return bannerAdView;
	}

	public void onArticleHidden() {
		newsUpdatedBanner.setVisibility(View.GONE);
	}

	public PendingActions getAdTrigger() {
		return actions;
	}

	// Runs the fallback when the check fails with an error
	public final void loadShareDisplay(Runnable onFailure) {
		// Reads the config, checks whether article ads are enabled, and runs the comment load on
		// the background executor. Success is ignored, and onFailure runs on the main thread only
		// on error.
		addSubscription(ConfigLoader.load(this)
				.map(config -> isArticleValid(config))
				.flatMap(valid -> createAudioSource(valid))
				.subscribeOn(Schedulers.from(AppExecutors.background))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(Functions.emptyConsumer(), error -> onError(onFailure, error)));
	}

	@Override
	public <Action extends Runnable> void showError(AppContextProvider<Action> action) {
		// Retry either reruns the given action or, when none is given, falls back to the main
		// screen.
		showAdView(new ErrorView(this, view -> onRetryClick(action, view)));
	}

	@Override
	public void hideLoading() {
		runOnUiThread(() -> removeErrorViews());
	}

	@Override
	public <Action extends Runnable> void showOfflineError(AppContextProvider<Action> action) {
		showAdView(new OfflineErrorView(this, view -> onDismissClick(action, view)));
		// Offers offline mode once, if it has never been suggested or used
		if(FeatureFlags.OFFLINE_MODE.isEnabled() && !isOfflineMode() && appPreferences.getOfflinePopupCount() == 0 && appPreferences.getOfflineLaunchCount() == 0) {
			// Marked as shown before the popup opens, so the popup count is no longer 0 and the
			// offer does not come back.
			appPreferences.markOfflinePopupShown();
			// The popup runs on an io thread, and its result and errors are ignored. The feature
			// hint below is shown alongside it.
			new OfflineModePopup(BaseApplication.getInstance().getRepository())
					.show(this, new SimplePreferences(MapUtils.mapOf(new androidx.core.util.Pair<>("offline_mode_popup", 0))))
					.subscribeOn(Schedulers.io())
					.subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
			showFeature(new NewFeature(R.attr.newsHelpOfflineMode, R.string.title_help_offline_mode, 0, R.string.title_load,
					"offline", "popup_offline_mode"));
		}
	}

	@Override
	public void resolve(String screen) {
		// The "offline" screen opens OfflineActivity; every other screen name goes to super.
		if(Strings.areEqual(screen, "offline")) {
			Navigator.start(this, OfflineActivity.class);
		} else {
			super.resolve(screen);
		}
	}

	private Runnable launchShareRunnable(Intent intent) {
		return () -> launchShareChooser(intent);
	}

	private void launchShareChooser(Intent intent) {
		// Logs a share event labelled "chooser" before opening the chooser.
		Log2.getHelper(ScreenEventTracker.class).trackEvent(AppContextProvider.of("Articles"), new AnalyticsEvent("news", "share", "chooser"));
		startActivity(intent);
	}

	private ObservableSource<Intent> shareFlow(ShareManager manager, List targets) {
		// On each share button click: if the list is closed, a new adapter is installed and the
		// flow waits for an app to be picked; if the list is open, the click closes it. The picked
		// app is logged and turned into an intent by the manager.
		return RxView.clicks(shareActionView)
				.map(click -> isShareAdapterEmpty(click))
				.doOnNext(empty -> updateShareAdapter(empty))
				.filter(empty -> empty)
				.flatMap(empty -> shareAdapterFlow(targets, empty))
				.doOnNext(shareActivity -> trackShare(shareActivity))
				.map(shareActivity -> manager.intentFor(shareActivity))
				.subscribeOn(AndroidSchedulers.mainThread());
	}

	public Observable<Runnable> loadShareOrWeb(String title, String url) {
		// Builds the share intent and queries matching apps in the background. Back on the main
		// thread, each app the user picks closes the list and is emitted as a Runnable that starts
		// its intent.
		return Observable.just(IntentHelper.shareIntent(title, url))
				.map(intent -> createShareIntentLoader(intent))
				.flatMap(manager -> loadShareApps(manager))
				.subscribeOn(Schedulers.from(AppExecutors.background))
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext(intent -> clearShareAdapter(intent))
				.map(intent -> startIntentRunnable(intent));
	}

	public static void runOnAccept(Runnable runnable, View v) {
		runnable.run();
	}

	public final void processDeepLink(Intent intent) {
		// getData() must be non-null, which onCreate checks before calling. The article language
		// is "be" when requestedLang=bel and "ru" otherwise.
		AppContextProvider newsId = NewsIdParser.parse(intent.getDataString());
		String url = intent.getDataString();
		Log.i("ArticlesActivity", "processIntentDeepLink uri:" + url);
		boolean isBel = Strings.areEqual(intent.getData().getQueryParameter("requestedLang"), "bel");
		String lang = isBel ? "be" : "ru";
		if (newsId.isPresent()) {
			// The "referrer" extra is used if present; otherwise getReferrerOrUnknown supplies it.
			// The value is logged together with the URL.
			String referer = (String) AppContextProvider.ofNullable(intent.getStringExtra("referrer"))
					.orElse(getReferrerOrUnknown());
			Log2.getHelper(ScreenEventTracker.class).trackEvent(AppContextProvider.empty(), new AnalyticsEvent("search_deep_link", "view_news", referer + ";" + url));
			if (TextUtils.isEmpty(url)) {
				Log2.getHelper(ErrorReporter.class).log(" intent " + intent.toString());
				Log2.getHelper(ErrorReporter.class).logError(new IllegalArgumentException("no referer " + newsId.get()));
			}
			openNewsById((Integer) newsId.get(), lang);
		} else {
			Log2.getHelper(ScreenEventTracker.class).trackEvent(AppContextProvider.empty(), new AnalyticsEvent("search_deep_link", "web_view", url));
			Log2.getHelper(ErrorReporter.class).logError(new IllegalStateException("ArticlesActivity is started with bad data. Cannot parse news id or category id from: " + intent.getDataString()));
			// When no news id can be parsed, the link is shown as a web page instead of an
			// article.
			openWebUrl(url);
		}
	}

	public final int getShareButtonCount() {
		double width = DisplayUtils.getDisplayMetrics(this).widthPixels;
		double padding = getResources().getDimension(R.dimen.share_group_padding) * 2.0F;
		// Each button is its width plus padding on both sides. Example: with a 1080 px screen, 16
		// px padding and a 120 px button, (1080 - 32) / 152 is about 6.9, which rounds up to 7.
		// The result is capped at the number of ShareTarget values.
		double shareButtonWidth = getResources().getDimension(R.dimen.share_button_width) + getResources().getDimension(R.dimen.share_group_padding) * 2.0F;
		return Math.min((int) Math.ceil((width - padding) / shareButtonWidth), ShareTarget.values().length);
	}

	public void showFragment(Class<? extends BaseFragment> fragmentClass, Bundle bundle) {
		showFragment(findOrCreateFragment(fragmentClass, bundle), bundle);
	}

	public final void openNewsById(int newsId, String language) {
		// The id and language are written into this activity's own intent, so the extras bundle
		// given to ArticleFragment carries them and later getIntent reads see them.
		getIntent().putExtra("id", newsId).putExtra("language", language);
		showFragment(ArticleFragment.class, getIntent().getExtras());
	}


}
