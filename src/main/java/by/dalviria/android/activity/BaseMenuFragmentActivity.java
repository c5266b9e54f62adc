/*
 * Runs the main menu screen of BaseNewsActivity with a bottom-sheet audio player laid over it.
 * onCreate finds the player views and adds a sheet callback that swaps the small and full player
 * views. It also clears one preferences file, injects dependencies and may show a rating banner
 * after loading remote config off the main thread. showAudioPlayer connects to the audio service
 * and, once connected, builds the small and full displays over one shared iterator of news/audio
 * pairs; back presses shrink or hide the player before leaving. Read-news ids are gathered from
 * activity results and new intents into one set exposed as a filter.
 */
package by.dalviria.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import by.melvono.core.data.news.Audio;
import by.dalviria.android.R;
import by.dalviria.android.fragment.search.SearchNewsFragment;
import by.dalviria.android.services.AudioPlayerService;
import by.dalviria.android.ui.displays.AudioPlayerDisplay;
import by.dalviria.android.ui.displays.FullPlayerDisplay;
import by.dalviria.shared.ui.menu.ItemInfo;
import by.dalviria.shared.ui.menu.SimpleMenuItem;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.text.CollectionUtils;
import args.BundleBuilder;
import app.text.Filter;
import app.text.Log2;
import app.text.RatingHelper;
import app.text.Strings;

import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.inject.Inject;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import app.news.NewsFragment;

import kotlin.Pair;

import binding.ServiceHolder;

import app.news.article.ArticleFragment;

import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import rating.RatingStorage;

import common.AppContextProvider;

import news.base.BaseNewsActivity;

import news.fragment.NewsItem2;

import base.BaseFragment;

import app.purchase.PurchaseProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.config.ConfigLoader;

import executors.AppExecutors;

import errors.ErrorConsumer;

import app.debug.AppContext;

import app.di.AppComponent;
import app.di.ServiceModule;

public class BaseMenuFragmentActivity extends BaseNewsActivity {

    /**
     * Intent extra holding the key of the menu entry to select; isSelectedItem compares it with
     * SimpleMenuItem keys.
     */
    private static final String SELECTED_ITEM_KEY = "selected_item.key";

    @Inject
    public PurchaseProvider delegate;
    @Inject
    public ServiceHolder<AudioPlayerService> playerConnection;
    public View audioPlayerParent;
    public AudioPlayerDisplay audioPlayerDisplay;
    public FullPlayerDisplay fullPlayerDisplay;
    public View playerShadowView;
    public View smallPlayerView;
    public View fullPlayerView;
    /**
     * Filled from "key_read_news" integer lists in onActivityResult and onNewIntent and never
     * cleared here, so ids repeated across results are kept once.
     */
    public final Set<Integer> readNewsIds = new HashSet<>();
    /**
     * Each subscription runs hidePlayer, which hides the sheet and completes. setupAudioPlayers
     * chains it before playerConnection.disconnect(), so the player is hidden before the service
     * connection closes.
     */
    public Completable subscriptions2 = Completable.create(this::hidePlayer);

    @Override
    public int getAppBarId() {
        return R.id.app_bar;
    }

    @Override
    public int getDrawerLayoutId() {
        return R.id.drawerLayout;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_base_menu;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    public int getContainerResId() {
        return R.id.primaryLayout;
    }

    @Override
    public int getSelectedGroup() {
        // Index of the first menu item that isSelectedItem accepts; when no item matches, group 1
        // is used.
        return (int) CollectionUtils.indexOfFirst(getMenuItems(), this::isSelectedItem).orElse(1);
    }

    @Override
    public void openFragment(final Class<? extends BaseFragment> fragmentClass, Bundle args) {
        // Runs before either branch, so a pending category_id extra is turned into fragment extras
        // even when search is what opens.
        requestCategoryScreen();
        if (fragmentClass.equals(SearchNewsFragment.class)) {
            showSearch();
        } else {
            // Asking again for NewsFragment while it is already shown only closes the drawer and
            // keeps the navigation state; any other target resets navigation before the base class
            // opens it.
            if (getCurrentFragment() instanceof NewsFragment && Strings.areEqual(fragmentClass, NewsFragment.class)) {
                closeDrawer();
            } else {
                resetNavigation();
            }
            super.openFragment(fragmentClass, args);
        }
    }

    public PurchaseProvider getPresenter() {
        return delegate;
    }

    public Filter<Integer> getReadNewsChecker() {
        return readNewsIds::contains;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 1001 with RESULT_OK merges the returned read ids; request 1000 with result code
        // 3 rebuilds the activity. The base class is called in every case.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                readNewsIds.addAll(data.getIntegerArrayListExtra("key_read_news"));
            }
        } else if(requestCode == 1000 && resultCode == 3) {
            recreate();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // fullPlayerDisplay stays null until setupAudioPlayers has run, so before any playback
        // back goes straight to the base class. After that the order is: collapse an expanded full
        // player, then hide a visible small player, then leave.
        if(fullPlayerDisplay != null) {
            if (fullPlayerDisplay.isVisible()) {
                BottomSheetBehavior.from(audioPlayerParent).setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (audioPlayerDisplay.isVisible()) {
                audioPlayerDisplay.hideDisplay();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioPlayerParent = findViewById(R.id.audio_player_parent);
        fullPlayerView = findViewById(R.id.full_audio_player_view);
        playerShadowView = findViewById(R.id.audio_player_shadow);
        smallPlayerView = findViewById(R.id.small_audio_player_view);

        // Collapsed shows only the small player; dragging or expanded shows the full player and
        // its shadow. Other states, such as settling, leave visibility as it was.
        BottomSheetBehavior.from(audioPlayerParent).addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {

                    fullPlayerView.setVisibility(View.GONE);
                    playerShadowView.setVisibility(View.GONE);
                    smallPlayerView.setVisibility(View.VISIBLE);
                } else if (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_EXPANDED) {
                    fullPlayerView.setVisibility(View.VISIBLE);
                    playerShadowView.setVisibility(View.VISIBLE);
                    smallPlayerView.setVisibility(View.GONE);
                }
            }
        });

        // Clears every entry in the preferences file named after ArticleFragment's simple class
        // name each time this activity is created.
        AppContext.getInstance().getSharedPreferences(ArticleFragment.class.getSimpleName(), Context.MODE_PRIVATE).edit().clear().apply();

        // delegate and playerConnection are null until this injection, which comes after
        // super.onCreate. The rating chain below reads isDialogShown() once, here on the main
        // thread. Only if that value is false does it load config and check the banner,
        // subscribing on the background executor.
        AppComponent.builder()
                .serviceModule(new ServiceModule(this, Schedulers.from(AppExecutors.background)))
                .build()
                .injectMenu(this);
        //Show rating banner
        addSubscription(Single.just(isDialogShown())
                .filter(BaseMenuFragmentActivity::isNotTrue)
                .flatMapSingle(this::loadRatingBanner)
                .subscribeOn(Schedulers.from(AppExecutors.background))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.emptyConsumer(), new ErrorConsumer()));
    }

    @Override
    public void onDestroy() {
        // close audio playback service connection
        playerConnection.disconnect()
                .subscribe(Functions.EMPTY_ACTION, new ErrorConsumer());
        // The disconnect is only subscribed, not awaited, before the purchase provider and the
        // base class are torn down.
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("key_read_news")) {
            // Same extra that onActivityResult reads, taken here from the new intent's extras.
            readNewsIds.addAll(intent.getExtras().getIntegerArrayList("key_read_news"));
        }
        // Started again on top of itself (the lists' settings option), it opens the item asked for.
        if (intent.hasExtra(SELECTED_ITEM_KEY)) {
            // setIntent comes first because getSelectedGroup reads the current intent through
            // isSelectedItem; without it the old intent's key would pick the entry.
            setIntent(intent);
            menuFragment.selectAndOpen(getMenuItems().get(getSelectedGroup()));
        }
    }

    /**
     * A "category_id" extra (sent on leaving an article opened from a notification) asks for that category's
     * screen. Once the categories are loaded it becomes the "fragment" and "arguments" extras of the category's
     * menu entry, which rebuildMenu opens after its menu refresh has called openFragment.
     */
    private void requestCategoryScreen() {
        // Integer.MIN_VALUE stands for a missing extra and matches only a category whose id is
        // that value.
        int categoryId = getIntent().getIntExtra("category_id", Integer.MIN_VALUE);
        int index = CollectionUtils.indexOfFirst(categories, category -> category.getId() == categoryId).orElse(-1);
        if (index >= 0) {
            // Removing the extra makes the conversion happen once. Example: category_id 42 found
            // at index 3 puts "fragment" NewsFragment and "arguments" with category_index 3.
            getIntent().removeExtra("category_id");
            getIntent().putExtra("fragment", NewsFragment.class)
                    .putExtra("arguments", new BundleBuilder().putInt("category_index", index).build());
        }
    }

    private boolean isSelectedItem(final ItemInfo item) {
        // Only SimpleMenuItem entries can be selected this way; other ItemInfo types never match.
        return ((item instanceof SimpleMenuItem)
                && Strings.areEqual(
                getIntent().getStringExtra(SELECTED_ITEM_KEY),
                ((SimpleMenuItem) item).getKey()));
    }

    /**
     * Unboxes its argument. It lets the rating check run only when isDialogShown() was false at
     * onCreate, because Single.just captured that value once.
     */
    public static boolean isNotTrue(final Boolean o) {
        return !o;
    }

    //Show BottomSheetBehaviour and connect to the audio service
    public void showAudioPlayer(ListIterator<Pair<NewsItem2, List<Audio>>> newsPairs) {
        // The sheet is shown and set collapsed before the service connects, matching the
        // small-player layout the state callback applies.
        audioPlayerParent.setVisibility(View.VISIBLE);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(audioPlayerParent);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        //Connect to service try to play
        addSubscription(playerConnection.connect()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(service -> setupAudioPlayers(newsPairs, service), new ErrorConsumer()));
    }

    //Prepare AudioPlayerDisplay displays when connection established
    private void setupAudioPlayers(final ListIterator<Pair<NewsItem2, List<Audio>>> newsPairs, final AudioPlayerService service) {
        // With no pairs left, no displays are created and playback does not start.
        if (newsPairs.hasNext()) {
            // The first pair is taken here and passed on its own. Both displays then get the same
            // iterator, already past it, so they share its position.
            final Pair<NewsItem2, List<Audio>> first = newsPairs.next();
            // The small display gets onPlayerReady as its ready callback, and subscriptions2
            // followed by the disconnect as the action that closes it.
            audioPlayerDisplay = new AudioPlayerDisplay(getLifecycle(), service, smallPlayerView,
                    this::onPlayerReady, subscriptions2.andThen(playerConnection.disconnect()));
            audioPlayerDisplay.show(newsPairs, first);
            fullPlayerDisplay = new FullPlayerDisplay(getLifecycle(), service, fullPlayerView,
                    playerShadowView);
            fullPlayerDisplay.attachPlaylist(newsPairs, first);
            // Playback starts from the first pair's news item with a new iterator over its audio
            // list.
            fullPlayerDisplay.startPlayback(((NewsItem2) first.getFirst()), ((List<Audio>) first.getSecond()).listIterator());
            // One "play"/"list" event is sent for each playlist started through this path.
            Log2.getHelper(ScreenEventTracker.class).trackEvent(AppContextProvider.empty(), new AnalyticsEvent("play", "list"));
        }
    }

    //expand BottomSheetBehaviour on the small player callback
    private void onPlayerReady(final ListIterator<Pair<NewsItem2,
            List<Audio>>> listIterator,
                               final Pair<NewsItem2, List<Audio>> pastItem) {
        // The iterator and item are ignored; any ready callback just opens the full player.
        expandBottomSheet();
    }

    public final void expandBottomSheet() {
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(audioPlayerParent);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Hides the whole sheet and calls the onPlayerHidden hook before completing. Only after it
     * completes does the chained disconnect subscribe.
     */
    private void hidePlayer(final CompletableEmitter emitter) {
        audioPlayerParent.setVisibility(View.GONE);
        onPlayerHidden();
        emitter.onComplete();
    }

    public void onPlayerHidden() {
        // for inheritance
    }

    /**
     * The flag is ignored; this runs only after isNotTrue has let the value through.
     */
    private SingleSource<Boolean> loadRatingBanner(final Boolean isIniFinished) {
        return ConfigLoader.load(this)
                .map(BaseMenuFragmentActivity.this::checkRatingBanner);
    }

    private Boolean checkRatingBanner(AppContextProvider appContext) {
        // A banner is considered only when config is absent or "google_play_rating_banner_type"
        // equals 1. Any other value returns false without touching rating storage.
        if (appContext.isPresent() && ((FirebaseRemoteConfig) appContext.get()).getLong("google_play_rating_banner_type") != 1L) {
            return false;
        } else {
            return showRatingIfNeeded();
        }
    }

    public final boolean showRatingIfNeeded() {
        RatingStorage storage = Log2.getHelper(RatingStorage.class);
        // Storage is updated before shouldShow, so the decision sees the current state. The method
        // returns true only when the dialog was shown.
        RatingHelper.update(storage);
        if (RatingHelper.shouldShow(storage)) {
            RatingHelper.show(this, storage.getState(), Log2.getHelper(ScreenEventTracker.class));
            return true;
        }
        return false;
    }
}
