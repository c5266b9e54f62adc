package app.news;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import flags.ConfigFlags;
import widget.AdWidget;
import adlisteners.AdListener;
import by.dalviria.ad.view.AdView;
import app.debug.AppContext;
import app.logging.ErrorReporter;
import app.news4.EditMyNewsFragment;
import app.news5.MainNewsFragment;
import app.text.CollectionUtils;
import app.text.Log2;
import args.BundleBuilder;
import by.melvono.core.data.categories.Category;
import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.app.BaseApplication;
import by.dalviria.android.fragment.news.data.article.ads.AdItem;
import by.dalviria.shared.ui.menu.ActionMenuItem;
import by.dalviria.shared.ui.menu.SimpleMenuItem;
import by.dalviria.shared.widget.TutSwipeRefreshLayout;
import by.dalviria.shared.widget.tabs.SlidingTabLayout;

import admanager.AdSize;

import data.comments.CommentLoader;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import executors.AppExecutors;
import base.BaseFragment;
import io.reactivex.SingleSource;
import io.reactivex.Single;
import app.config.ConfigLoader;
import menu.MenuCallbacks;
import news.base.BaseNewsActivity;
import app.purchase.PurchaseProvider;
import app.core.dispatch.TaskDispatch;
import ui.TabColorizer;
import common.AppContextProvider;
import androidx.core.util.Supplier;
import widget.ContentWidget;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Shows news categories as tabs over a ViewPager. It loads the remote config and category list in
 * the background, then builds a NewsPagerAdapter once the list is not empty. categoryIndex carries
 * the chosen page across arguments, saved state and later category events, and is applied when the
 * pager is set up. Each page selection tells the host activity's menu which category is showing.
 * The remote config's "list_ad_type" value picks the view factory and banner widgets used for list
 * ads, and a separate 320x50 banner fills or hides the bottom ad slot.
 */
public class NewsFragment extends BaseFragment {

    public NewsPagerAdapter pagerAdapter;
    public SlidingTabLayout tabLayout;
    public ViewPager viewPager;
    public TutSwipeRefreshLayout swipeRefresh;

    /**
     * Set by onRemoteConfigLoaded; it stays null until the first remote config load reaches that
     * callback.
     */
    public AppContextProvider<FirebaseRemoteConfig> remoteConfig;

    /**
     * -1 means no category has been requested. The value survives rotation through
     * onSaveInstanceState.
     */
    public int categoryIndex = -1;

    public Supplier<View> adViewFactory;

    public ContentWidget adView;
    public AdItem bottomAd;

    /**
     * 2 selects AdContainerView list ads with no banner widgets; any other value selects AdItem
     * views plus one 300x250 banner.
     */
    public int adViewType = 1;

    public BaseNewsActivity activityCallback;

    public MenuCallbacks<?> menuHost;

    public List<ContentWidget> adViews;

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The menu is updated on every page change, including changes made by selectPage.
            showCategoryMenu(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public Supplier<View> getAdViewFactory() {
        return adViewFactory;
    }

    public final Single<Integer> findCategoryIndex(int categoryId) {

        // The current time goes into the dispatch task. For visible category ids [50, -3, 7],
        // asking for 7 yields 2, and an id not in the list yields -1.
        return getApi()
                .getVisibleCategories(TaskDispatch.createDispatchTask(System.currentTimeMillis()))
                .map(categories -> CollectionUtils.indexOfFirst(categories, category -> category.getId() == categoryId))
                .map(index -> index.orElse(-1));
    }

    public AppContextProvider<FirebaseRemoteConfig> getRemoteConfig() {
        return remoteConfig;
    }

    public List<ContentWidget> getAdViews() {
        return adViews;
    }

    @Override
    public int getNavigationLevel() {
        return -1;
    }

    @Override
    public int getRootViewId() {
        return R.id.root;
    }

    @Override
    public void onLoadError(Throwable throwable) {
        super.onLoadError(throwable);

        // The refresh layout is shown again after a failed load, so the user can pull to retry
        // loadCategories.
        swipeRefresh.setVisibility(View.VISIBLE);
        swipeRefresh.stopRefreshing();
    }

    // Selects the requested category now, or remembers it until the pager has an adapter.
    @Override
    public void restoreState(Bundle arguments) {
        if (arguments != null && arguments.containsKey("category_index")) {
            int index = arguments.getInt("category_index");
            if (viewPager != null && viewPager.getAdapter() != null) {
                selectPage(index);
            } else {
                // The index is only remembered here; setupPager applies it when the adapter
                // arrives.
                categoryIndex = index;
            }
        }
    }

    @Override
    public int getLogo() {
        final TypedValue typedValue = new TypedValue();
        // The third argument resolves references, so the result is the drawable resource id behind
        // the theme attribute.
        requireActivity().getTheme().resolveAttribute(R.attr.newsLogoNavbar, typedValue, true);
        return typedValue.resourceId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Hosts that are not BaseNewsActivity leave activityCallback and menuHost null. The
        // activity must also implement MenuCallbacks for the cast to succeed.
        if (context instanceof BaseNewsActivity) {

            activityCallback = (BaseNewsActivity) context;
            menuHost = (MenuCallbacks<?>) context;

            // Events registered under MainNewsFragment reach this fragment as an Object array and
            // are handled by handleCategoryEvent.
            activityCallback.registerListener(MainNewsFragment.class, this,
                    (Object[] params) -> handleCategoryEvent(params)
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {

            // Saved state takes priority, and arguments are read only on a fresh creation.
            if (savedInstanceState.containsKey("category_index"))
                categoryIndex = savedInstanceState.getInt("category_index");
            adViewType = savedInstanceState.getInt("list_ad_view", 1);
            // Rebuilds the ad view factory and banner widgets for the restored type before the
            // view exists.
            setAdViewType(adViewType);
        } else {
            if (getArguments() != null && getArguments().containsKey("category_index")) {
                categoryIndex = getArguments().getInt("category_index");
            }
        }
    }

    @Override
    public void onDestroyView() {

        // Every list ad widget is destroyed when the view goes away; setAdViewType builds new ones
        // on the next load.
        if (adViews != null)
            for (ContentWidget adView : adViews)
                adView.destroy();

        // The adapter's timer is stopped before the adapter is detached from the pager.
        if (pagerAdapter != null)
            pagerAdapter.stopTimer();
        try {
            // Detaching the adapter lets the pager drop its page fragments. Any failure is logged
            // rather than thrown, so the steps that follow still run.
            viewPager.setAdapter(null);
        } catch (Throwable ex) {
            Log2.getHelper(ErrorReporter.class).log("in " + getClass().getSimpleName() + " throw exception: " + ex.getMessage());
        }

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration made in onAttach and drops the references to the host activity.
        if (activityCallback != null)
            activityCallback.unregisterListener(MainNewsFragment.class, this);
        activityCallback = null;
        menuHost = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A missing bundle is replaced so the two values below can always be written.
        if (outState == null)
            outState = new Bundle();

        outState.putInt("category_index", categoryIndex);
        outState.putInt("list_ad_view", adViewType);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager);

        swipeRefresh = (TutSwipeRefreshLayout) view.findViewById(R.id.swipe);
        // Pulling to refresh repeats the full category and ad loading sequence.
        swipeRefresh.setOnRefreshListener(() -> NewsFragment.this.loadCategories());

        bottomAd = (AdItem) view.findViewById(R.id.bottom_ad_view);

        // The progress indicator stays up until onCategoryListReady or onCategoryLoadError hides
        // it.
        showProgress();
        loadCategories();
    }

    public final void loadCategories() {
        // The sequence starts from the remote config and then calls onRemoteConfigLoaded and
        // fetchVisibleCategories. An empty category list is tested for and answered with an
        // IllegalStateException. The list or the error then reaches onCategoryListReady or
        // onCategoryLoadError, and finally setupPager or onLoadError. The work is scheduled on
        // AppExecutors.background, while onRemoteConfigLoaded runs on the main thread.
        addDisposable(
                ConfigLoader
                        .load(getContext())
                        .onErrorReturnItem(AppContextProvider.empty())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnSuccess(this::onRemoteConfigLoaded)
                        .observeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))
                        .flatMap(this::fetchVisibleCategories)
                        .filter((List<Category> cats) -> !CollectionUtils.isEmpty(cats))
                        .switchIfEmpty(Single.error(new IllegalStateException("There is no categories")))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnSuccess(this::onCategoryListReady)
                        .doOnError(this::onCategoryLoadError)
                        .subscribe(this::setupPager, this::onLoadError));
    }

    private SingleSource<List<Category>> fetchVisibleCategories(AppContextProvider<FirebaseRemoteConfig> remoteConfig) {
        // The remote config argument is ignored; the visible categories are fetched with a
        // dispatch task stamped with the current time.
        return getApi().getVisibleCategories(TaskDispatch.createDispatchTask(System.currentTimeMillis()));
    }

    private void onRemoteConfigLoaded(AppContextProvider<FirebaseRemoteConfig> config) {

        remoteConfig = config;
        if (!isAdded())
            return;
        // The long value is cast to int to serve as the ad view type. When no config is present,
        // the default type 1 is used.
        if (config.isPresent())
            setAdViewType((int) config.get().getLong("list_ad_type"));
        else
            setAdViewType(1);

        // Runs on every category load, so each refresh builds a new bottom banner widget.
        loadBannerAd();
    }

    public final void loadBannerAd() {

        AdSize cfg = new AdSize("YOUR_AD_PLACEMENT_ID_320x50", 320, 50);
        if (adView != null)
            adView.destroy();
        adView = new AdWidget(cfg, "/YOUR_NETWORK_CODE/example_app_320x50", AppContext.get());

        // The remote config is tested with isConfigured, and that result goes to loadAdsIfAllowed.
        // A resulting count hides the bottom ad slot, and an error loads the fallback banner into
        // it instead.
        addDisposable(
                applySchedulers(
                        ConfigLoader.load(requireContext())
                                .map(NewsFragment::isConfigured)
                                .flatMap(this::loadAdsIfAllowed)
                ).subscribe(
                        this::hideBottomAd,
                        this::loadFallbackAd
                )
        );
    }

    private void onCategoryListReady(List<Category> categories) {
        hideProgress();
    }

    private void onCategoryLoadError(Throwable throwable) {
        hideProgress();
    }

    private void hideBottomAd(Integer packSize) {
        // The count is not used; any value leads to the slot being hidden.
        bottomAd.setVisibility(View.GONE);
    }

    private void loadFallbackAd(Throwable err) {

        // The banner is loaded with no extra targeting; once a view arrives it is placed into the
        // bottom ad slot.
        adView.load(Collections.emptyMap(), new AdListener() {
            @Override
            public void onAdLoaded(View view) {
                super.onAdLoaded(view);
                bottomAd.addAdView(view);
            }
        });
    }

    public final void setAdViewType(int adViewType) {
        this.adViewType = adViewType;

        if (adViewType == 2) {
            adViewFactory = () -> createAdView();
            // Type 2 uses an empty immutable list, so onDestroyView has no widgets to destroy.
            adViews = Collections.emptyList();
        } else {
            adViewFactory = () -> createAdItemView();
            AdSize cfg = new AdSize("YOUR_AD_PLACEMENT_ID_300x250", 300, 250);
            adViews = Arrays.asList(new AdWidget(cfg, "/YOUR_NETWORK_CODE/example_app_300x250", AppContext.get()));
        }
    }

    private View createAdView() {
        return new AdView(getContext());
    }

    private View createAdItemView() {
        return new AdItem(getContext());
    }

    public final void setupPager(List<Category> categories) {
        // The result can arrive after the fragment has left its activity, and the views and child
        // fragment manager are touched only while it is added.
        if (isAdded()) {
            swipeRefresh.setVisibility(View.GONE);
            swipeRefresh.stopRefreshing();

            // A new adapter is created for each load, because the category list may have changed.
            pagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), categories);
            viewPager.setAdapter(pagerAdapter);

            tabLayout.setCustomTabColorizer(new TabColorizer(getContext()));
            tabLayout.setCustomTabView(R.layout.sliding_tab, R.id.title);
            tabLayout.setViewPager(viewPager);
            // With categoryIndex at -1, ViewPager clamps the position to the first page while the
            // field itself stays -1.
            selectPage(categoryIndex);
            viewPager.requestLayout();
        }
    }

    public Single<Integer> loadAdsIfAllowed(boolean eventsCount) {

        // The host activity must be a BaseMenuFragmentActivity. Its delegate and the boolean are
        // passed to loadAdsFor, and List::size turns the loaded list into the Integer count.
        return Single.just(getBaseActivity())
                .cast(BaseMenuFragmentActivity.class)
                .map(BaseMenuFragmentActivity::getPresenter)
                .flatMap(provider -> loadAdsFor(eventsCount, provider))
                .map(List::size);
    }

    private static SingleSource<List<model.PurchaseInfo>> loadAdsFor(boolean eventsCount, PurchaseProvider provider) {
        return CommentLoader.loadComments(provider, eventsCount);
    }

    private static Boolean isConfigured(AppContextProvider<FirebaseRemoteConfig> removeConfigProvider) {
        return ConfigFlags.isEnabled(removeConfigProvider);
    }

    public final void selectPage(int position) {
        // The field is updated even when the page is already showing, so saved state records the
        // latest request.
        categoryIndex = position;
        // Switching pages without animation jumps straight to the page and avoids scrolling
        // through the tabs in between.
        if (position != viewPager.getCurrentItem())
            viewPager.setCurrentItem(position, false);
    }

    private void handleCategoryEvent(Object[] params) {
        // Only a first parameter of type Integer is used, and it is a category id, not a page
        // position.
        if (params.length > 0) {
            Object arg = params[0];
            if (arg instanceof Integer) {
                selectCategory(((Integer) arg).intValue());
            }
        }
    }

    public final void selectCategory(int catId) {
        // The id is turned into a page index in the background. An id that is not found gives -1,
        // which is still passed to selectPage.
        addDisposable(
                findCategoryIndex(catId)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::selectPage, Throwable::printStackTrace)
        );
    }

    public final void showCategoryMenu(int position) {
        // getCategory returns null for negative positions, and then no menu item is sent.
        Category category = pagerAdapter.getCategory(position);
        if (category != null && menuHost != null) {
            String lang = BaseApplication.getInstance().getSettings().getLanguage();
            // The latest-news page gets an action item that opens EditMyNewsFragment. Every other
            // page gets a plain item whose title is padded with five spaces. Both carry the
            // position so the menu can reopen this fragment on the same page.
            if (NewsPagerAdapter.LATEST_NEWS_CATEGORY == category.getId()) {
                menuHost.onItemSelected(new ActionMenuItem(R.drawable.ic_news_menu_edit, category.getName(lang), NewsFragment.class,
                        new BundleBuilder().putInt("category_index", position).build(),
                        EditMyNewsFragment.class, "open_my_news_settings", category.getName(lang)));
            } else {

                menuHost.onItemSelected(new SimpleMenuItem("     " + category.getName(lang), NewsFragment.class,
                        new BundleBuilder().putInt("category_index", position).build(), category.getName(lang)));
            }
        }
    }
}
