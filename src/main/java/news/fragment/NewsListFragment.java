/*
 * Shows one category's news as a paged RecyclerView list. It adds pull-to-refresh, connection
 * error views, an optional notice banner (app update or rating prompt) and an options menu for
 * audio, offline reading, font size and settings. A first-page load runs through loadPageData and
 * the subclass's loadPageObservable; a failure sets hasLoadError, shows an error view and retries
 * without refresh. A fetched page fills items with its audio and becomes the subclass's adapter,
 * which subscribeAdapter wraps in a NoticeWrapperAdapter and then a CombinedAdapter.
 * restoreScrollAndShow then restores scrolling and, when hasFooter allows, attaches a
 * LoadMoreController whose pages go through loadMorePage.
 */
package news.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.CombinedAdapter;

import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import navigation.NewsNavigator;

import data.comments.CommentLoader;

import base.BaseFragment;

import by.melvono.core.data.news.Audio;
import by.melvono.core.data.preferences.SimplePreferences;
import by.melvono.core.utils.ErrorsUtils;
import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.app.BaseApplication;
import by.dalviria.android.fragment.news.items.NewsLinearLayoutManager;
import by.dalviria.shared.widget.TutSwipeRefreshLayout;

import com.pnikosis.materialishprogress.ProgressWheel;

import common.AppContextProvider;

import androidx.core.content.ContextCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.config.ConfigLoader;

import decoration.ItemSelectionProvider;

import errors.ErrorConsumer;

import app.fontsize.FontSize;

import executors.AppExecutors;

import flags.ConfigFlags;

import app.fontsize.FontSizeDialog;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;


import widget.paging.LoadMoreController;

import navigation.Navigator;

import offline.OfflineFragment;

import app.news.NewsFragment;

import app.purchase.PurchaseProvider;

import rating.RatingStorage;

import io.reactivex.disposables.Disposable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import com.jakewharton.rxbinding3.swiperefreshlayout.RxSwipeRefreshLayout;

import app.logging.ErrorReporter;

import app.core.dispatch.NewsRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.jakewharton.rxbinding3.recyclerview.RxRecyclerViewAdapter;

import io.reactivex.schedulers.Schedulers;

import settings.AppPreferences;

import kotlin.Pair;

import util.AppLinks;
import app.text.CollectionUtils;
import app.text.Log2;
import app.text.MapUtils;
import app.text.MarketLauncher;
import app.text.RatingHelper;
import by.dalviria.android.share.ShareManager;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Adapter is the subclass's content adapter from buildAdapter; it sits innermost, inside
 * listAdapter, which in turn sits inside adapterWrapper, the adapter actually set on the
 * RecyclerView.
 */
public abstract class NewsListFragment<Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>> extends BaseFragment {

    public TutSwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public View updatesView;

    /**
     * Notice wrapper around the subclass adapter, assigned in createListAdapter; it stays null
     * until the first adapter is built, which is why getCurrentAdapter and onSaveInstanceState
     * check it.
     */
    public NoticeWrapperAdapter<Adapter> listAdapter;
    /**
     * Outermost adapter, set on the RecyclerView in applyAdapter; positions and view types read by
     * the divider decoration come from this one, and notifyAdapterChanged checks it for null
     * because it is empty before the first build.
     */
    public CombinedAdapter<NoticeWrapperAdapter<Adapter>> adapterWrapper;
    /**
     * Each news item of the loaded pages paired with its audio entries; the first page replaces
     * it, later pages append to it, and it decides whether the sound menu item appears and what
     * playback starts with.
     */
    public List<Pair<NewsItem2, List<Audio>>> items = new ArrayList<>();

    /**
     * Exists only after addLoadMoreFooter ran with hasFooter() true, and is set back to null in
     * onDestroyView.
     */
    public LoadMoreController loadMoreController;
    public NewsRepository newsRepository;

    /**
     * Read for the player-enabled flag and the player list count when the sound menu item is
     * chosen; startPlayback raises the count on the first playback.
     */
    public AppPreferences playlist = new AppPreferences(BaseApplication.getInstance());
    /**
     * Category id from the "catID" argument, or -1 when absent; every page request and the
     * first-load refresh check use it.
     */
    public int catId;

    // Restore state after rotation
    public Parcelable savedListState;

    // Connection error views
    public View unknownErrorView;
    public View noWifiErrorView;
    /**
     * Written from the Rx error callbacks of page loads. Only a refresh load (isRefresh true)
     * clears it. While it is set, onPageFetched leaves the error views up and loadMorePage asks
     * for pages with refreshAll false.
     */
    public volatile boolean hasLoadError;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    @Override
    public int getRootViewId() {
        return R.id.parent;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Update banner
        updatesView = view.findViewById(R.id.updates);
        // Load error views
        noWifiErrorView = view.findViewById(R.id.no_wifi_error);
        unknownErrorView = view.findViewById(R.id.unknown_error);
        // News list
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // Vertical, not reversed; the decoration below takes its orientation from this manager.
        LinearLayoutManager layoutManager = new NewsLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        if (isDividerEnabled()) {
            NewsDividerDecoration decoration = new NewsDividerDecoration(getActivity(), layoutManager.getOrientation()) {
                @Override
                public boolean shouldDrawDivider(View view) {
                    // Positions, counts and view types all come from adapterWrapper
                    // (getListAdapter returns it), so they agree with one another. Example with 10
                    // rows where row 4 has type -15: rows 3, 4 and 9 draw no divider and the
                    // others do.
                    int position = getRecyclerView(NewsListFragment.this).getChildAdapterPosition(view);


                    int count = getListAdapter(NewsListFragment.this).getItemCount();
                    // No divider after the last item, on an item of view type -15 or right before one
                    if (position >= count - 1 ||
                            getListAdapter(NewsListFragment.this).getItemViewType(position) == -15 ||
                            position + 1 < count &&
                                    getListAdapter(NewsListFragment.this).getItemViewType(position + 1) == -15)
                        return false;
                    else
                        return true;
                }
            };

            // The divider drawable is taken from the theme attribute newsListDivider, resolved to
            // a resource id, so each theme can supply its own.
            TypedValue dividerValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.newsListDivider, dividerValue, true);
            decoration.setDivider(ContextCompat.getDrawable(getActivity(), dividerValue.resourceId));
            recyclerView.addItemDecoration(decoration);
        }

        // The refresh layout may be absent from the layout, so every use of swipeRefresh checks
        // for null.
        swipeRefresh = (TutSwipeRefreshLayout) view.findViewById(R.id.root);
        if (swipeRefresh != null) {
            // doOnSubscribe hides the error views once, when this subscription starts. Each pull
            // then calls retryLoad, which reloads with refresh; an error in the refresh stream
            // itself goes to onRequestFailed.
            addDisposable(RxSwipeRefreshLayout.refreshes(swipeRefresh).doOnSubscribe(this::hideErrorViews).subscribe(event -> retryLoad(event), this::onRequestFailed));
        }

        // Must be created before the first load, because loadPageObservable and both fallback
        // paths receive this repository.
        newsRepository = new NewsRepository(getApi());
        // The progress shown here is hidden again by restoreScrollAndShow on success or by
        // onRequestFailed when every retry failed.
        showProgress();

        // Whether the first load refreshes is decided by getApi().isUpdate for this category.
        // Chain of attempts: load, fallback load, then onRefreshError's second loadPageData, whose
        // own fallback failure finally reaches onRequestFailed.
        loadPageData(getApi().isUpdate(catId), this::onRefreshError);
    }

    /**
     * Loads the first page. If loading fails, the error views are shown and the
     * page is loaded again without refreshing.
     *
     * @param onError callback fired if the fallback loading fails as well
     */
    public void loadPageData(boolean isRefresh, final Consumer<Throwable> onError) {
        // A refresh clears the error flag; a non-refresh load keeps its current value.
        hasLoadError = hasLoadError && !isRefresh;
        hideUpdatesBanner();
        // Always the first page (0) with 25 items. A failure marks hasLoadError and is replaced by
        // onLoadErrorFallback's non-refresh request; onError runs only when that fallback fails
        // too, and success goes to onPageFetched.
        addDisposable(applySchedulers(loadPageObservable(newsRepository, catId, 0, 25, isRefresh).doOnError(error -> hasLoadError = true).onErrorResumeNext(this::onLoadErrorFallback)).subscribe(this::onPageFetched, onError));
    }

    /**
     * page is zero-based: loadPageData passes 0 and loadMorePage passes the controller's page
     * minus one.
     */
    public abstract Single<List<NewsItem2>> loadPageObservable(NewsRepository NewsRepo, int catId, int page, int pageSize, boolean refreshAll);


    private SingleSource<List<NewsItem2>> onLoadErrorFallback(final Throwable throwable) {
        // This runs inside the Rx error handler, so the view change is posted through the
        // application's runOnUiThread before the same first page is requested with refreshAll
        // false.
        BaseApplication.getInstance().runOnUiThread(() -> showErrorState(throwable));
        return loadPageObservable(newsRepository, catId, 0, 25, false);
    }

    private void showErrorState(final Throwable throwable) {
        showErrorView(throwable);
    }

    /**
     * Hook run last in restoreScrollAndShow, after the list is visible, the footer is attached and
     * progress is hidden.
     */
    public void onListShown() {
    }

    /**
     * Loads the audio entries of the page, inits the list adapter, restores saved scroll
     * state, shows the list and adds the 'Load more' footer
     *
     * @param result fetched page
     */
    public void onPageFetched(final List<NewsItem2> result) {
        // A page that came from the server ends the error shown by an earlier failed load.
        if (!hasLoadError) {
            hideErrorViews(null);
        }
        // The audio lookup runs as its own subscription, apart from the adapter build below, so
        // items may be replaced before or after the list appears; errors here are only printed.
        addDisposable(newsRepository.loadPlaylistEntries(result).subscribe(this::replaceItems, Throwable::printStackTrace));

        // restoreScrollAndShow is handed on and runs only after the wrapped adapter has been set
        // on the list.
        subscribeAdapter(buildAdapter(result), () -> restoreScrollAndShow());
    }

    public abstract Adapter buildAdapter(List<NewsItem2> news);

    public final void showErrorView(Throwable throwable) {
        // Client HTTP errors, ConnectException and UnknownHostException count as connection
        // problems and show the no-wifi view; any other throwable shows the unknown-error view. In
        // both branches exactly one of the two views is visible.
        if (!ErrorsUtils.isClientHttpException(throwable) && !(throwable instanceof ConnectException)
                && !(throwable instanceof UnknownHostException)) {
            unknownErrorView.setVisibility(View.VISIBLE);
            noWifiErrorView.setVisibility(View.GONE);
        } else {
            unknownErrorView.setVisibility(View.GONE);
            noWifiErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads page from network/database using 'page' argument and appends
     * them into the list
     *
     * @param page page number, starting at 1
     */
    private void loadMorePage(int page) {
        // The controller counts pages from 1, so page 2 requests zero-based page 1 with 25 items.
        // refreshAll is !hasLoadError, so after any failed load later pages come without refresh;
        // a failure retries the same page through fallbackPage before onItemsLoadError.
        addDisposable(applySchedulers(
                loadPageObservable(newsRepository, catId, page - 1, 25, !hasLoadError)
                        .doOnError(error -> hasLoadError = true)
                        .onErrorResumeNext(throwable -> fallbackPage(page, throwable)))
                .subscribe(
                        this::onItemsLoaded,
                        this::onItemsLoadError));
    }

    private SingleSource<List<NewsItem2>> fallbackPage(int page, Throwable throwable) {
        // The throwable is ignored; the same page is asked for again with refreshAll false.
        return loadPageObservable(newsRepository, catId, page - 1, 25, false);
    }

    private void onItemsLoadError(Throwable throwable) {
        // Releases the controller and only prints the error; later pages show no error view.
        loadMoreController.release();
        throwable.printStackTrace();
    }

    private void onItemsLoaded(List<NewsItem2> result) {
        // An empty or null page is taken as the end of the list: the controller is released and
        // turned off, so no further pages are requested.
        if (!CollectionUtils.isEmpty(result)) {
            addDisposable(newsRepository.loadPlaylistEntries(result).subscribe(this::appendItems, Throwable::printStackTrace));
            // The subclass gets the page before the adapter is notified, so whatever it changes
            // here is shown by that notification, while the audio pairs are appended on their own
            // subscription.
            onItemsAssigned(result);
            notifyAdapterChanged();
        } else {
            loadMoreController.release();
            loadMoreController.setEnabled(false);
        }
    }

    public abstract void onItemsAssigned(List<NewsItem2> result);

    private void appendItems(List<Pair<NewsItem2, List<Audio>>> data) {
        items.addAll(data);
        // Rebuilding the menu lets the sound item appear once items is no longer empty.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Called whenever the list adapter's data changes.
     */
    private void onFooterRetry(NoticeWrapperAdapter newsAdapter) {
        // Subscribed to listAdapter's data changes in addLoadMoreFooter, so every change releases
        // the controller; the adapter argument is unused.
        loadMoreController.release();
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        // Also stops the pull-to-refresh animation when the layout has one.
        if (swipeRefresh != null) swipeRefresh.stopRefreshing();
    }

    private void runIfVisible(final Runnable task) {
        // The task is posted to the RecyclerView and can run after the view went away; then it is
        // skipped and an IllegalStateException is reported through ErrorReporter instead.
        if (isVisible()) {
            task.run();
        } else {
            Log2.getHelper(ErrorReporter.class).logError(new IllegalStateException("list updates are started after view destroyed"));
        }
    }

    public final void subscribeAdapter(final Adapter items, Runnable computeLayout) {
        // Steps: load the config, turn it into the banner flag, count audio entries for that flag,
        // and clamp the count with min(count, -1). Any error so far becomes Integer.MAX_VALUE.
        // Then the wrapper adapters are built and applied on the main thread. Trace: 3 entries
        // give -1, and createListAdapter passes min(1, -1) = -1; a failed count gives MAX_VALUE
        // and then 1. Errors in loadAdapterData itself skip the fallback and go to
        // onRequestFailed.
        addDisposable(ConfigLoader.load(requireContext())
                .map(config -> isBannerEnabled(config))
                .flatMap(this::countAudioItems)
                .map(count -> clampToNegativeOne(count))
                .onErrorResumeNext(Single.just(Integer.MAX_VALUE))
                .flatMap(count -> loadAdapterData(items, count))
                .subscribeOn(Schedulers.from(AppExecutors.background))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wrapper -> applyAdapter(computeLayout, wrapper), this::onRequestFailed)
        );
    }

    public static Integer clampToNegativeOne(Integer count) {
        // Returns the smaller of count and -1: 5 gives -1, -3 stays -3. A null count throws on
        // unboxing.
        return Math.min(count.intValue(), -1);
    }

    private SingleSource<CombinedAdapter> loadAdapterData(final RecyclerView.Adapter adapter, final Integer audioCount) {
        // Loads the config a second time and moves to the main thread before both adapters are
        // constructed.
        return ConfigLoader.load(getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .map(config -> createAdapterWithBanner(adapter, config)).map(newsAdapter -> createListAdapter(audioCount, newsAdapter));
    }

    private NoticeWrapperAdapter createAdapterWithBanner(RecyclerView.Adapter adapter, AppContextProvider config) {
        NoticeWrapperAdapter.NoticeDescription banner = buildBannerConfig(config);
        // With a banner the column count comes from getColumnCount(); without one -1 is passed.
        return createAdapter((Adapter) adapter, banner, banner != null ? getColumnCount() : -1);
    }

    private CombinedAdapter createListAdapter(Integer audioCount, NoticeWrapperAdapter newsAdapter) {
        // listAdapter is assigned here, before the combined adapter reaches the RecyclerView.
        this.listAdapter = newsAdapter;
        // The decorator gets min(1, audioCount). Ad view factory and ad views come from a parent
        // NewsFragment; any other parent gives null and an empty list.
        return new CombinedAdapter<>(newsAdapter, buildDecorator(newsAdapter, Math.min(1, audioCount.intValue())),
                getParentFragment() instanceof NewsFragment ? ((NewsFragment) getParentFragment()).getAdViewFactory() : null,
                getParentFragment() instanceof NewsFragment ? ((NewsFragment) getParentFragment()).getAdViews() : Collections.emptyList());
    }

    public Single<Integer> countAudioItems(boolean isUpdate) {
        // If the host activity is not a BaseMenuFragmentActivity the cast fails the Single, and
        // subscribeAdapter turns that into Integer.MAX_VALUE.
        return Single.just(getBaseActivity())
                .cast(BaseMenuFragmentActivity.class)
                .map(activity -> activity.delegate)
                .flatMap(activityPlaylist -> fetchAudioList(isUpdate, activityPlaylist))
                .map(List::size);
    }

    public static SingleSource<? extends List<?>> fetchAudioList(final boolean isUpdate, final PurchaseProvider provider) {
        return CommentLoader.loadComments(provider, isUpdate);
    }

    private void applyAdapter(final Runnable computeLayout, CombinedAdapter wrapper) {
        // The field is set before anything else, because refreshAdapter and notifyAdapterChanged
        // read adapterWrapper rather than their argument.
        adapterWrapper = wrapper;
        addDisposable(RxRecyclerViewAdapter.dataChanges(adapterWrapper).subscribe(this::refreshAdapter));
        recyclerView.setAdapter(wrapper);
        // Queued on the list's message queue so the scroll restore and footer setup run after the
        // adapter is in place, guarded by runIfVisible.
        recyclerView.post(() -> runIfVisible(computeLayout));
    }

    private void refreshAdapter(CombinedAdapter wrapper) {
        // On each change of the combined adapter it rebuilds itself and the inner notice adapter
        // is told its data changed; the argument is ignored in favour of the fields.
        adapterWrapper.rebuild();
        listAdapter.notifyDataSetChanged();
    }

    private void replaceItems(List<Pair<NewsItem2, List<Audio>>> data) {
        // Replaces rather than appends, since this handles the first page of a fresh load.
        items = (List) AppContextProvider.ofNullable(data).orElse(new ArrayList<>());
        getActivity().invalidateOptionsMenu();
    }

    public int getColumnCount() {
        // Used only when a banner exists; it is passed to createAdapter as the column count.
        return 2;
    }

    /**
     * count arrives as min(1, audio count) from createListAdapter, -1 or 1 as traced in
     * subscribeAdapter.
     */
    public abstract ItemSelectionProvider buildDecorator(NoticeWrapperAdapter<Adapter> adapter, int count);

    // Hook to change adapter behavior
    public NoticeWrapperAdapter<Adapter> createAdapter(Adapter baseAdapter, NoticeWrapperAdapter.NoticeDescription header, int columnsCount) {
        return new NoticeWrapperAdapter<>(getContext(), baseAdapter, header, columnsCount);
    }

    private void restoreScrollAndShow() {
        Parcelable state = this.savedListState;
        if (state != null) {
            // The saved state is applied once and then cleared, so later rebuilds after a refresh
            // or font change keep the current scroll position.
            recyclerView.getLayoutManager().onRestoreInstanceState(state);
            this.savedListState = null;
        }

        // Each first-page load reaches this method again; old scroll listeners and any attached
        // controller are removed first so controllers do not pile up.
        recyclerView.clearOnScrollListeners();
        LoadMoreController.detach(recyclerView);
        // Enable 'Load more'
        addLoadMoreFooter();
        recyclerView.setVisibility(View.VISIBLE);
        // Cancel swipe refresh animation
        hideProgress();
        onListShown();
    }

    private void onRefreshError(Throwable error) {
        // Used for the first load. showLoadError does the same for pull-to-refresh; either way the
        // next failure goes to onRequestFailed.
        showErrorView(error);
        loadPageData(false, this::onRequestFailed);
    }

    private void showLoadError(Throwable error) {
        showErrorView(error);
        loadPageData(false, this::onRequestFailed);
    }

    private void retryLoad(Object ign) {
        // The refresh event is ignored; each pull reloads the first page with refresh.
        loadPageData(true, this::showLoadError);
    }

    /**
     * The Disposable parameter only lets this serve as a doOnSubscribe callback; onPageFetched
     * passes null.
     */
    private void hideErrorViews(Disposable disposable) {
        unknownErrorView.setVisibility(View.GONE);
        noWifiErrorView.setVisibility(View.GONE);
    }

    /**
     * Shows the error views and the error message and stops the refresh animation
     *
     * @param error exception thrown by the request
     */
    public final void onRequestFailed(final Throwable error) {
        showErrorView(error);
        // onLoadError comes from the base fragment and runs between showing the error view and
        // hiding progress.
        onLoadError(error);
        hideProgress();
    }

    public boolean isDividerEnabled() {
        // Hook; returning false skips the divider decoration in onViewCreated.
        return true;
    }

    public boolean hasItems() {
        return !CollectionUtils.isEmpty(items);
    }

    // Whether a 'Load more' footer is added to the list
    public boolean hasFooter() {
        return false;
    }

    private void addLoadMoreFooter() {
        boolean hasFooter = hasFooter();
        if (hasFooter) {
            // Inflated against the list with attachToRoot false, so it gets the list's layout
            // params without being added to it.
            View footer = LayoutInflater.from(getActivity()).inflate(R.layout.view_progress, recyclerView, false);

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getContext().getTheme();
            // The progress wheel takes its color from the theme attribute
            // newsProgressIndicatorColor.
            theme.resolveAttribute(R.attr.newsProgressIndicatorColor, typedValue, true);
            ((ProgressWheel) footer.findViewById(R.id.load_more_progress)).setBarColor(ContextCompat.getColor(getContext(), typedValue.resourceId));

            loadMoreController = LoadMoreController.attach(recyclerView, footer);
            loadMoreController.setLoadMoreListener(page -> loadMorePage(page));
            // Each call adds another subscription to listAdapter's data changes.
            addDisposable(RxRecyclerViewAdapter.dataChanges(listAdapter).subscribe(this::onFooterRetry));
        }
    }

    public void notifyAdapterChanged() {
        RecyclerView.Adapter wrapper = this.adapterWrapper;
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list when the fragment comes back to the foreground, for example after an
        // opened article.
        notifyAdapterChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching and clearing the listener stops the controller from calling loadMorePage once
        // the view is gone.
        LoadMoreController.detach(recyclerView);
        LoadMoreController controller = this.loadMoreController;
        if (controller != null) {
            controller.setLoadMoreListener(null);
            this.loadMoreController = null;
        }
    }

    /**
     * Returns the adapter wrapped by the list adapter, or null if there is none yet.
     */
    public Adapter getCurrentAdapter() {
        NoticeWrapperAdapter<Adapter> adapter = this.listAdapter;
        if (adapter != null) {
            return adapter.getWrappedAdapter();
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        RecyclerView list = this.recyclerView;
        if (list != null && this.listAdapter != null) {
            // Saves the layout manager's scroll state under "saved_list_view_state", which
            // onCreate reads back, together with the adapter's item count.
            outState.putParcelable("saved_list_view_state", list.getLayoutManager().onSaveInstanceState());
            outState.putInt("saved_adapter_count", listAdapter.getItemCount());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments or without "catID" the category is -1.
        catId = getArguments() != null ? getArguments().getInt("catID", -1) : -1;
        if (savedInstanceState != null && savedInstanceState.containsKey("saved_list_view_state")) {
            // Held until restoreScrollAndShow applies and clears it after the first adapter is
            // set.
            this.savedListState = savedInstanceState.getParcelable("saved_list_view_state");
        }
    }

    public int getItemId(NewsItem2 news) {
        // The category id is handed to openNews as the second id.
        return news.getCategoryId();
    }

    public void openItem(NewsItem2 item) {
        // The screen name is the event category and the item id the label; the detail screen is
        // opened with request code 1001.
        Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent(getScreenName(), "view", String.valueOf(item.getId())));

        NewsNavigator.openNews(this, item.getId(), getItemId(item), 1001);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first because the menu is rebuilt after every items change, and the sound item
        // is offered only while items is non-empty.
        menu.clear();

        if (hasItems()) {
            inflater.inflate(R.menu.item_sound, menu);
        }
        inflater.inflate(R.menu.item_offline, menu);
        inflater.inflate(R.menu.item_font_settings, menu);
        inflater.inflate(R.menu.item_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_offline) {
            Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("offline", "open", "action_bar"));
            Navigator.open(getActivity(), OfflineFragment.class);
            return true;
        } else if (item.getItemId() == R.id.item_font_settings) {
            Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("change_font_size", "open", "action_bar"));
            FontSizeDialog.show(getActivity(), getContext(), event -> onFontSizeChanged(event));
            return true;
        } else if (item.getItemId() == R.id.item_settings) {
            Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("settings", "open", "action_bar"));
            startActivity(new Intent(getActivity(), BaseMenuFragmentActivity.class).putExtra("selected_item.key", "settings"));
            return true;
        } else if (item.getItemId() == R.id.item_sound) {
            playAllAudio();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void playAllAudio() {
        // Sample playback goes first only when the player is disabled and its list count is 0 or
        // less; with the player enabled, playback starts at the first item.
        if (!playlist.isPlayerEnabled() && playlist.getPlayerListCount() <= 0) {
            playSampleAudio();
        } else {
            startPlayback(items.listIterator());
        }
    }

    private void startPlayback(ListIterator<Pair<NewsItem2, List<Audio>>> iterator) {
        // On the first playback the count goes from 0 to 1 and that value is sent as "player_list"
        // on the computation scheduler, with errors passed to ErrorConsumer. The player is shown
        // only when the host is a BaseMenuFragmentActivity.
        if (playlist.getPlayerListCount() == 0) {
            playlist.incrementPlayerListCount();
            new NewsRepository(BaseApplication.getInstance().getApi()).checkPreferences(
                    getActivity(),
                    new SimplePreferences(MapUtils.mapOf(new androidx.core.util.Pair<>("player_list", playlist.getPlayerListCount()))))
                    .subscribeOn(Schedulers.computation())
                    .subscribe(Functions.emptyConsumer(), new ErrorConsumer());
        }
        if (getActivity() instanceof BaseMenuFragmentActivity) {
            ((BaseMenuFragmentActivity) getActivity()).showAudioPlayer(iterator);
        }
    }

    public void playSampleAudio() {
        // Build new list with sample audio in first position
        List<Pair<NewsItem2, List<Audio>>> list = new LinkedList<>(items);
        list.add(0, new Pair<>(
                items.get(0).getFirst(),
                Collections.singletonList(new Audio(0, "android.resource://" + getContext().getPackageName() + "/2131755010"))));
        startPlayback(list.listIterator());
    }

    private void onFontSizeChanged(FontSize event) {
        // Reloads the first page without refresh so the adapter, and with it the text size, is
        // built again; errors are only printed.
        loadPageData(false, Throwable::printStackTrace);
    }

    private void openAppUpdate(NoticeWrapperAdapter newsAdapter) {
        MarketLauncher.openMarketPage(getContext());
    }

    public static Boolean isBannerEnabled(AppContextProvider config) {
        // The flag is what countAudioItems receives as isUpdate.
        return ConfigFlags.isEnabled(config);
    }

    /**
     * Builds the adapter's banner.
     */
    public NoticeWrapperAdapter.NoticeDescription buildBannerConfig(AppContextProvider<FirebaseRemoteConfig> configProvider) {
        // The update banner wins when remote config "last_version" exceeds 273. Otherwise a rating
        // banner is considered only when "google_play_rating_banner_type" equals 2. In every other
        // case null is returned and no banner shows.
        if (configProvider.isPresent() && configProvider.get().getLong("last_version") > 273L) {
            return new NoticeWrapperAdapter.NoticeDescription(
                    R.string.title_app_update, R.drawable.ic_list_app_update,
                    new NoticeWrapperAdapter.NoticeAction(R.string.action_app_update, newsAdapter -> openAppUpdate(newsAdapter)));
        } else {
            if (configProvider.isPresent() && configProvider.get().getLong("google_play_rating_banner_type") == 2L) {
                RatingStorage rs = Log2.getHelper(RatingStorage.class);
                RatingHelper.update(rs);
                // Every load of the first page (refresh, font size, the view made anew) builds the adapter again: the banner
                // this list has shown stays until answered.
                if (ratingBanner != null && rs.getState() == 0) {
                    return ratingBanner;
                }
                if (RatingHelper.shouldShow(rs)) {
                    Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("popup_1", "view"));
                    // The prompt is scheduled, then the new banner is cached in ratingBanner and
                    // returned.
                    scheduleRatingPrompt(rs);
                    return ratingBanner = new NoticeWrapperAdapter.NoticeDescription(
                            R.string.title_app_rating, -1,
                            new NoticeWrapperAdapter.NoticeAction(R.string.like, newsAdapter -> likeApp(rs, newsAdapter)),
                            new NoticeWrapperAdapter.NoticeAction(R.string.dislike, newsAdapter -> dislikeApp(rs, newsAdapter)));
                }
            }
        }
        return null;
    }

    /** The rating banner this list shows, kept while the prompt is unanswered (state 0). */
    private NoticeWrapperAdapter.NoticeDescription ratingBanner;

    public final void scheduleRatingPrompt(RatingStorage rs) {
        // Skipped for state 4, which acceptRating and shareApp set. Otherwise it sends
        // "rating_dialog_popup" 0 on the io scheduler, sets state 0, sets the launch counter to 5
        // and moves the next check 30 days ahead.
        if (rs != null && rs.getState() != 4) {
            newsRepository.checkPreferences(
                    getActivity(),
                    new SimplePreferences(MapUtils.mapOf(new androidx.core.util.Pair<>("rating_dialog_popup", 0))))
                    .subscribeOn(Schedulers.io())
                    .subscribe(Functions.emptyConsumer(), new ErrorConsumer());
            rs.setState(0);
            rs.setLaunchCounter(5);
            Calendar rd = Calendar.getInstance();
            rd.add(Calendar.DAY_OF_YEAR, 30);
            rs.setTimeToStartRatingCheck(rd.getTimeInMillis());
        }
    }

    private void likeApp(RatingStorage rs, NoticeWrapperAdapter newsAdapter) {
        Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("popup_1", "like"));
        // Step one of the prompt: like leads to step two (rate or not now) and dislike to step
        // three (share or not now). State 2 is not 0, so a rebuilt adapter does not reuse the
        // cached banner.
        rs.setState(2);
        newsAdapter.setDescription(new NoticeWrapperAdapter.NoticeDescription(R.string.rating_dialog_title_step_2, -1,
                new NoticeWrapperAdapter.NoticeAction(R.string.want, adapter -> acceptRating(rs, adapter)),
                new NoticeWrapperAdapter.NoticeAction(R.string.not_now, adapter -> declineRatingStep1(rs, adapter))));
    }

    private void declineRatingStep1(RatingStorage rs, NoticeWrapperAdapter newsAdapter) {
        Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("popup_2", "no"));
        snoozeRatingDialog(rs);
        // Snoozes for 30 days and hides the notice with position -1.
        newsAdapter.setNoticePosition(-1);
    }

    private void acceptRating(RatingStorage rs, NoticeWrapperAdapter newsAdapter) {
        Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("popup_2", "yes"));
        // State 4 stops scheduleRatingPrompt from running again. The preference is reported, the
        // store page opened and the notice hidden.
        rs.setState(4);
        newsRepository.checkPreferences(
                getActivity(),
                new SimplePreferences(MapUtils.mapOf(new androidx.core.util.Pair<>("rating_dialog_popup", 0))))
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), new ErrorConsumer());
        MarketLauncher.openMarketPage(getContext());
        newsAdapter.setNoticePosition(-1);
    }

    private void dislikeApp(RatingStorage rs, NoticeWrapperAdapter newsAdapter) {
        Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("popup_1", "dislike"));
        // State 3 is not 0, so the cached banner is not reused on the next rebuild.
        rs.setState(3);
        newsAdapter.setDescription(new NoticeWrapperAdapter.NoticeDescription(R.string.rating_dialog_title_step_3, -1,
                new NoticeWrapperAdapter.NoticeAction(R.string.share, adapter -> shareApp(rs, adapter)),
                new NoticeWrapperAdapter.NoticeAction(R.string.not_now, adapter -> declineRatingStep3(rs, adapter))));
    }

    private void declineRatingStep3(RatingStorage rs, NoticeWrapperAdapter newsAdapter) {
        Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("popup_3", "no"));
        // Same as step two's decline, with its own analytics label.
        snoozeRatingDialog(rs);
        newsAdapter.setNoticePosition(-1);
    }

    private void shareApp(RatingStorage rs, NoticeWrapperAdapter newsAdapter) {
        Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("popup_3", "yes"));
        // Like acceptRating, but a share intent is started in place of the store page.
        rs.setState(4);
        newsRepository.checkPreferences(
                getActivity(),
                new SimplePreferences(MapUtils.mapOf(new androidx.core.util.Pair<>("rating_dialog_popup", 0))))
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), new ErrorConsumer());
        getActivity().startActivity(ShareManager.createShareIntent(
                getActivity(),
                AppLinks.getShareTitle(),
                AppLinks.getShareText(getContext(), true)
        ));
        newsAdapter.setNoticePosition(-1);
    }

    public final void snoozeRatingDialog(RatingStorage rs) {
        // Clearing the cache makes the next adapter build ask RatingHelper again instead of
        // reusing the old banner; the next check is 30 days ahead.
        ratingBanner = null;
        rs.setState(0);
        Calendar rd = Calendar.getInstance();
        rd.add(Calendar.DAY_OF_YEAR, 30);
        rs.setTimeToStartRatingCheck(rd.getTimeInMillis());
    }

    public void showUpdatesBanner() {
        View banner = this.updatesView;
        // updatesView comes from findViewById and may be null, so both banner methods check it.
        if (banner != null) {
            banner.setVisibility(View.VISIBLE);
        }
    }

    public void hideUpdatesBanner() {
        View banner = this.updatesView;
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }

    public static RecyclerView getRecyclerView(NewsListFragment fragment) {
        return fragment.recyclerView;
    }

    /**
     * Returns adapterWrapper, the combined adapter, not listAdapter; the divider decoration reads
     * positions and view types through it.
     */
    public static CombinedAdapter getListAdapter(NewsListFragment fragment) {
        return fragment.adapterWrapper;
    }

    /**
     * Used as the analytics event category in openItem.
     */
    public abstract String getScreenName();
}
