/*
 * Shows a swipeable pager of articles centred on one opened article, with one page fragment active
 * at a time. reloadArticles runs an RxJava chain on a background executor and hands the item list
 * and start index to initPager on the main thread. The chain resolves the category, loads the
 * opened item, counts ad providers, loads the neighbouring items and fetches the full article.
 * setupPager installs the adapter and a page listener that sends each selection to showPage, which
 * swaps the active page fragment. The adapter is kept when the view is destroyed, so onViewCreated
 * reuses it instead of reloading; host and articlesActivity are set only between onAttach and
 * onDetach.
 */
package app.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import by.melvono.core.data.article.Article;
import by.melvono.core.data.categories.Category;
import by.melvono.core.utils.ErrorsUtils;
import by.melvono.core.utils.Runnables;
import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.activity.articles.ArticlesActivity;
import by.dalviria.android.app.BaseApplication;
import by.dalviria.android.ui.features.CustomViewPager;

import app.text.Log2;
import app.text.Strings;

import app.fontsize.FontSizeDialog;

import app.features.FeatureDialogFragment;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.SingleEmitter;
import io.reactivex.Single;

import tuple.ArticleBatch;
import model.PurchaseInfo;

import app.core.api.ApiClient;

import app.core.dispatch.NewsRepository;
import app.core.dispatch.TaskDispatch;


import news.NewsScreen;

import news.fragment.NewsItem2;

import offline.OfflineActivity;

import indexed.IndexedList;

import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import app.logging.ErrorReporter;

import common.AppContextProvider;

import navigation.Navigator;

import base.BaseFragment;

import app.purchase.PurchaseProvider;

import data.comments.CommentLoader;

import app.fontsize.FontSize;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import executors.AppExecutors;

public class ArticleFragment extends BaseFragment implements ApiClient, FeatureDialogFragment.Listener {

    /**
     * Static accessors used by the anonymous page listener in setupPager to reach this fragment's
     * pager and page switching.
     */
    public static void selectPage(ArticleFragment fragment, int position) {
        fragment.showPage(position);
    }

    public static CustomViewPager getPager(ArticleFragment fragment) {
        return fragment.pager;
    }

    /**
     * Page fragment last activated by showPage; null before the first page is shown and after
     * onDestroyView, which makes back and up handling fall through.
     */
    public app.news.article.ArticleFragment currentArticle;
    /**
     * Holds the second enum constant until onCreateView or a font dialog reads the stored index
     * from settings; getExecutor returns it.
     */
    public FontSize fontSize = FontSize.values()[1];
    public CustomViewPager pager;
    public int articleId;
    public int categoryId;
    public String categoryName = "";

    public ArticlesActivity articlesActivity;

    public ArticlePageAdapter adapter;
    public NewsRepository articleRepository;
    public NewsScreen host;
    public String language;

    private void setCategoryId(Integer catId) {
        this.categoryId = catId;
    }

    /**
     * A category id of -1 means it is unknown. The article is then fetched, and its rubric id both
     * replaces the categoryId field and continues down the chain, so later steps that read the
     * field see the resolved value. Any other id passes through unchanged.
     */
    private Single<Integer> resolveCategory(Integer catId) {
        if (catId == -1) {
            return getApi().getArticle(articleId)
                    .map(Article::getRubricid)
                    .doOnSuccess(this::setCategoryId);
        } else {
            return Single.just(catId);
        }
    }

    /**
     * Joins the items before, the current item and the items after, in that order. With five items
     * on each side the list has eleven entries and the current item at index 5. The raw casts
     * assume both sides emit lists.
     */
    public final List mergeAround(Object before, Object current, Object after) {
        List articles = new ArrayList<>((List) before);
        articles.add(current);
        articles.addAll((List) after);
        return articles;
    }

    public static void logAdsReceived(ErrorReporter reporter, Integer numAds) {
        reporter.log("ads info received");
    }

    public static void logBatchReceived(ErrorReporter reporter, List<NewsItem2> items) {
        reporter.log("batch received");
    }

    /**
     * Picks the repository query by categoryId. Category -3 pages by the item's position; -4, 50
     * and other ids page by date, and other ids also pass the category. Each branch asks for
     * offsets -5 and 5 around the item and zips the three parts through mergeAround. The boolean
     * passed is true when numAds is 0 or -1, for example -1 after the ad lookup timed out.
     */
    private Single<List<NewsItem2>> loadNewsBatch(NewsItem2 initialArticle, Integer numAds) {
        if (categoryId == -3) {
            Single before = articleRepository.loadFavouriteRange(initialArticle.getPosition(),
                    -5, !(numAds > 0));
            Single current = Single.just(initialArticle);
            Single after = articleRepository.loadFavouriteRange(initialArticle.getPosition(),
                    5, !(numAds > 0));

            return Single.zip(before, current, after, this::mergeAround);
        }
        if (categoryId == -4) {
            Single before = articleRepository.loadReadRange(initialArticle.getDate(), -5);
            Single current = Single.just(initialArticle);
            Single after = articleRepository.loadReadRange(initialArticle.getDate(), 5);

            return Single.zip(before, current, after, this::mergeAround);
        } else if (categoryId == 50) {
            Single before = articleRepository.loadRangeByDate(initialArticle.getDate(),
                    -5, !(numAds > 0));
            Single current = Single.just(initialArticle);
            Single after = articleRepository.loadRangeByDate(initialArticle.getDate(),
                    5, !(numAds > 0));

            return Single.zip(before, current, after, this::mergeAround);
        } else {
            Single before = articleRepository.loadCategoryRange(categoryId, initialArticle.getDate(),
                    -5, !(numAds > 0));
            Single current = Single.just(initialArticle);
            Single after = articleRepository.loadCategoryRange(categoryId, initialArticle.getDate(),
                    5, !(numAds > 0));

            return Single.zip(before, current, after, this::mergeAround);
        }
    }


    public static void logNewsReceived(ErrorReporter reporter, NewsItem2 article) {
        reporter.log("news received");
    }

    /**
     * Turns a missing opened item into an error, so the chain ends in onLoadError rather than
     * building a pager without it.
     */
    public static NewsItem2 requireArticle(NewsItem2 nullableArticle) {
        if (nullableArticle == null) {
            throw new RuntimeException("Opened article is null");
        }

        return nullableArticle;
    }

    /**
     * indexOf compares with equals, so the opened item must be in the batch; if it is not, the
     * index is -1.
     */
    public static IndexedList<NewsItem2> wrapWithIndex(NewsItem2 initialArticle,
                                                      List<NewsItem2> batch) {
        return new IndexedList<>(batch, batch.indexOf(initialArticle));
    }

    public static void logCategoryReceived(ErrorReporter reporter, Integer categoryId) {
        reporter.log("category id received");
    }

    /**
     * The hosting activity is emitted and cast to ArticlesActivity, its ad providers are loaded
     * through toObservable, and the size of that list becomes numAds. A bad cast or the 5 second
     * timeout goes to handleError. Any failure in this part, including one from toObservable, is
     * replaced by -1, so ad trouble does not stop the article from loading.
     */
    private Single<IndexedList<NewsItem2>> loadNewsPage(ErrorReporter reporter, NewsItem2 initialArticle) {
        return Single.create(this::emitArticles)
                .cast(ArticlesActivity.class)
                .map(ArticlesActivity::getAdProviders)
                .timeout(5, TimeUnit.SECONDS)
                .doOnError(this::handleError)
                .flatMap(ArticleFragment::toObservable)
                .map(List::size)
                .onErrorResumeNext(Single.just(-1))
                .doOnSuccess((numAds -> logAdsReceived(reporter, numAds)))
                .flatMap(numAds -> loadNewsBatch(initialArticle, numAds))
                .doOnSuccess((items -> logBatchReceived(reporter, items)))
                .map((items) -> wrapWithIndex(initialArticle, items));
    }

    public static void logSucceed(ErrorReporter reporter, ArticleBatch batch) {
        reporter.log("succeed");
    }

    /**
     * The batch's first element is the item list and its second is the start index, as
     * combineWithArticle builds them; the fetched article itself is not used here.
     */
    private void onNewsLoaded(ArticleBatch batch) {
        initPager((List<NewsItem2>) batch.first(), (Integer) batch.second());
    }

    public static ArticleBatch combineWithArticle(IndexedList<NewsItem2> indexed, Article article) {
        return new ArticleBatch(indexed.items, indexed.index, article);
    }

    /**
     * Fetches the opened article again to complete the batch; a failure here fails the whole load.
     */
    private Single<ArticleBatch> loadArticle(IndexedList<NewsItem2> indexed) {
        return getApi()
                .getArticle(articleId)
                .map((article -> combineWithArticle(indexed, article)));
    }

    private void retryLoad() {
        showProgress();
        reloadArticles();
    }

    /**
     * Any IOException, including lost connection, shows the offline message with retryLoad as its
     * action. Client HTTP errors show a plain error, and other errors show nothing on the host. In
     * every case the ids and category name are logged, and onLoadError(Throwable) hides the
     * progress and reports the error.
     */
    private void onLoadError(ErrorReporter reporter, Throwable e) {
        if (e instanceof IOException) {
            host.showOfflineError(AppContextProvider.of((Runnable) this::retryLoad));
        } else if (ErrorsUtils.isClientHttpException(e)) {
            host.showError(AppContextProvider.empty());
        }

        reporter.log("newsId = " + AppContextProvider.ofNullable(articleId).orElse(-1) +
                " categoryId = " + categoryId +
                " category name = " + AppContextProvider.ofNullable(categoryName).orElse("unknown"));

        onLoadError(e);
    }

    private void setCategoryName(Category category) {
        categoryName = category.getName(BaseApplication.getInstance().getSettings().getLanguage());
    }

    /**
     * Category -3 loads the last news entry for the article id; any other category looks the entry
     * up by the resolved categoryId field.
     */
    private Single<NewsItem2> loadCategoryArticles(Integer catId, Category category) {
        if (catId == -3) {
            return articleRepository.loadLastNewsEntry(articleId, BaseApplication.getInstance().getSettings().getLanguage());
        } else {
            return articleRepository.articleEntry(categoryId, articleId, BaseApplication.getInstance().getSettings().getLanguage());
        }
    }

    /**
     * The category request supplies the name shown as the pager title, and its success starts
     * loading the opened item.
     */
    private Single<NewsItem2> loadCategory(Integer catId) {
        return getApi()
                .getCategoryById(catId, TaskDispatch.createDispatchTask(System.currentTimeMillis()))
                .doOnSuccess(this::setCategoryName)
                .flatMap((category -> loadCategoryArticles(catId, category)));
    }

    /**
     * Emits only while the subscriber is still active, so a disposed load delivers nothing.
     */
    private void emitArticles(SingleEmitter emitter) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(getBaseActivity());
        }
    }

    public static Single<List<PurchaseInfo>> toObservable(PurchaseProvider params) {
        return CommentLoader.loadComments(params, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement NewsScreen and be an ArticlesActivity, or these casts throw. A
        // new repository is built on each attach.
        host = (NewsScreen) context;
        articlesActivity = (ArticlesActivity) context;

        articleRepository = new NewsRepository(getApi());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped on detach. showPage and the error handlers use host, so they depend on running
        // while the fragment is attached.
        host = null;
        articlesActivity = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pager_article;
    }

    @Override
    public int getTitleRes() {
        return R.string.title_news;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // A missing argument reads as 0 for the ids and null for the language.
        articleId = requireArguments().getInt("id");
        categoryId = requireArguments().getInt("category_id");
        language = requireArguments().getString("language");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.item_offline, menu);
        inflater.inflate(R.menu.item_font_settings, menu);
        inflater.inflate(R.menu.item_settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The stored setting is used as an ordinal of FontSize, so it must lie within the enum's
        // range.
        fontSize = FontSize.values()[BaseApplication.getInstance().getSettings().getShrift()];
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = (CustomViewPager) view.findViewById(R.id.pager);

        // An existing adapter means the items were loaded before the view was recreated, so it is
        // reattached at the new pager's current item; otherwise a fresh load starts.
        if (adapter != null) {
            setupPager(adapter, pager.getCurrentItem());
        } else {
            showProgress();

            reloadArticles();
        }
    }

    /**
     * Each step feeds the next: category id, then the opened item, then the neighbour list with
     * its index, then the batch. The subscription is registered through addDisposable; success
     * goes to onNewsLoaded and any error goes to onLoadError with the reporter.
     */
    public final void reloadArticles() {
        ErrorReporter reporter = Log2.getHelper(ErrorReporter.class);

        addDisposable(Single.just(categoryId)
                .flatMap(this::resolveCategory)
                .doOnSuccess((categoryId) -> logCategoryReceived(reporter, categoryId))
                .flatMap(this::loadCategory)
                .doOnSuccess((initialArticle) -> logNewsReceived(reporter, initialArticle))
                .map(ArticleFragment::requireArticle)
                .flatMap((article) -> loadNewsPage(reporter, article))
                .flatMap(this::loadArticle)
                .subscribeOn(Schedulers.from(AppExecutors.background))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess((batch) -> logSucceed(reporter, batch))
                .subscribe((batch) -> onNewsLoaded(batch), (err) -> {
                    onLoadError(reporter, err);
                }));
    }

    public final void initPager(List<NewsItem2> items, int position) {
        // A load can finish after the fragment has left its activity. In that case no adapter is
        // built, but the progress view is still hidden.
        if (isAdded()) {
            ArticlePageAdapter pageAdapter = new ArticlePageAdapter(getChildFragmentManager(),
                    language,
                    categoryName,
                    getTag(),
                    items,
                    position);
            setupPager(pageAdapter, position);
        }
        hideProgress();
    }

    /**
     * The adapter is stored first because showPage reads the field. The listener is set before
     * setCurrentItem, so moving to a non-zero start position activates that page.
     */
    public final void setupPager(ArticlePageAdapter pageAdapter, int position) {
        adapter = pageAdapter;
        pager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                CustomViewPager pager = getPager(ArticleFragment.this);
                switch (state) {
                    case 0: // idle
                        pager.scrollBy(1, 0);
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("ArticleFragment", "initCurrentArticle " + position);
                selectPage(ArticleFragment.this, position);
            }
        });
        pager.setAdapter(adapter);
        pager.setCurrentItem(position, false);
        // Page 0 is activated directly here; other start positions rely on onPageSelected from the
        // move above.
        if (position == 0) {
            Log.d("ArticleFragment", "initCurrentArticle " + position);
            showPage(position);
        }
        pager.requestLayout();
        Log2.getHelper(ErrorReporter.class).log("pager set");
    }

    /**
     * startUpdate and finishUpdate bracket instantiateItem, as the pager adapter protocol expects.
     * The previous page is deactivated and a swipe event with the new position's article id is
     * tracked, so the first activation, which has no previous page, logs no swipe. Calling this
     * again for the same position, as the font dialogs do, reactivates that page and still logs a
     * swipe.
     */
    public final void showPage(int position) {
        host.hideLoading();
        adapter.startUpdate(pager);
        if (currentArticle != null) {
            currentArticle.deactivateArticle();
            Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(),
                    new AnalyticsEvent("swipe_switch_news", "view", String.valueOf(adapter.getArticleIdAt(position))));
        }
        currentArticle = (app.news.article.ArticleFragment) adapter.instantiateItem(pager, position);
        Log2.getHelper(ErrorReporter.class).log("activate current article");
        currentArticle.activateArticle();
        adapter.finishUpdate(pager);
    }

    @Override
    public boolean onBackPressed() {
        if (currentArticle != null) {
            return currentArticle.onBackPressed();
        }

        return super.onBackPressed();
    }

    @Override
    public boolean onUpPressed() {
        // Up is always consumed. When the current page does not handle it, the article view is
        // closed through the activity; with no current page nothing happens.
        if (currentArticle != null && !currentArticle.onUpPressed()) {
            articlesActivity.setArticleOpen(false);
        }

        return true;
    }

    public void handleError(Throwable error) {
        // Client HTTP errors and connect or unknown-host failures are not sent to the error
        // reporter; every other error is.
        if (!ErrorsUtils.isClientHttpException(error) && !(error instanceof ConnectException) && !(error instanceof UnknownHostException)) {
            Log2.getHelper(ErrorReporter.class).logError(error);
        }
    }

    @Override
    public void onLoadError(Throwable error) {
        hideProgress();

        handleError(error);
    }

    @Override
    public int getNavigationLevel() {
        return 1;
    }

    @Override
    public FontSize getExecutor() {
        return fontSize;
    }

    /**
     * Share strings come from the activity when it is an ArticlesActivity. A throw there is
     * logged, and in any other case an Observable holding a no-op runnable is returned.
     */
    @Override
    public Observable<Runnable> enqueueTask(String TAG_DATA_SOURCE, String tag) {
        try {
            if (getActivity() instanceof ArticlesActivity)
                return ((ArticlesActivity) getActivity()).loadShareStrings(TAG_DATA_SOURCE, tag);
        } catch (Throwable e) {
            Log2.getHelper(ErrorReporter.class).logError(e);
        }

        return Observable.just(Runnables.empty());
    }

    @Override
    public AppContextProvider<String> getAnalyticsScreen() {
        return AppContextProvider.of("Articles");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_offline) {
            Log2.getHelper(ScreenEventTracker.class).trackEvent(
                    getAnalyticsScreen(),
                    new AnalyticsEvent("offline", "open", "action_bar")
            );

            Navigator.start(requireActivity(), OfflineActivity.class);
            return true;
        } else if (item.getItemId() == android.R.id.home && getActivity() instanceof ArticlesActivity) {
            ((ArticlesActivity) getActivity()).setArticleOpen(false);
            return true;
        } else if (item.getItemId() == R.id.item_font_settings) {
            Log2.getHelper(ScreenEventTracker.class).trackEvent(
                    getAnalyticsScreen(),
                    new AnalyticsEvent("change_font_size", "open", "action_bar")
            );

            // When the dialog reports back, the size is reread from settings and the current page
            // is shown again so it picks up the new size. Without an adapter there is no page to
            // refresh.
            FontSizeDialog.show(requireActivity(), requireContext(), fontSizeType -> {
                fontSize = FontSize.values()[BaseApplication.getInstance().getSettings().getShrift()];
                if (adapter != null) {
                    showPage(pager.getCurrentItem());
                }
            });

            return true;
        } else if (item.getItemId() == R.id.item_settings) {
            Log2.getHelper(ScreenEventTracker.class).trackEvent(
                    getAnalyticsScreen(),
                    new AnalyticsEvent("settings", "open", "action_bar")
            );

            startActivity(new Intent(getActivity(), BaseMenuFragmentActivity.class).putExtra("selected_item.key", "settings"));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // The adapter survives view destruction so onViewCreated can reuse it; only its timer
        // stops, and the reference to the active page is dropped.
        if (adapter != null) {
            adapter.stopTimer();
        }
        currentArticle = null;
        super.onDestroyView();
    }

    @Override
    public int getRootViewId() {
        return R.id.root;
    }

    @Override
    public void resolve(String key) {
        // Handles the "font_size" key the same way as the font menu item; other keys are ignored.
        if (Strings.areEqual(key, "font_size")) {
            FontSizeDialog.show(requireActivity(), requireContext(), fontSizeType -> {
                fontSize = FontSize.values()[BaseApplication.getInstance().getSettings().getShrift()];
                showPage(pager.getCurrentItem());
            });
        }
    }
}
