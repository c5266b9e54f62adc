/*
 * Runs a text search over news and lists the matches. The query typed into the EditText is
 * searched across the ids of every category, and page 0 of the result is built through the
 * repository into a NewsAdapter. A search starts only when Enter or D-pad center goes down in the
 * field, and an empty query loads nothing. A result with no items shows the empty view in place of
 * the list. Back and clear buttons are bound through RxView click streams kept with the base
 * fragment's disposables, and the keyboard follows the field's focus.
 */
package by.dalviria.android.fragment.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.news.NewsAdapter;

import news.base.BaseNewsActivity;

import by.melvono.core.data.categories.Category;
import by.melvono.core.utils.Utils;
import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;

import decoration.ItemSelectionProvider;

import io.reactivex.SingleSource;
import io.reactivex.Observable;
import io.reactivex.Single;

import news.fragment.NewsItem2;
import news.fragment.NewsListFragment;
import news.fragment.NoticeWrapperAdapter;

import io.reactivex.functions.Consumer;

import app.core.dispatch.NewsRepository;
import app.core.dispatch.TaskDispatch;

import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import app.text.CollectionUtils;
import utils.KeyboardUtils;
import app.text.Log2;

import java.util.List;

import com.jakewharton.rxbinding2.view.RxView;

public class SearchNewsFragment extends NewsListFragment<NewsAdapter> implements View.OnKeyListener {

    public View emptyView;
    public RecyclerView recyclerView2;
    public EditText searchEditText;
    public NewsRepository presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // filterNews pages results through this field rather than the presenter argument of
        // loadPageObservable, so it must exist before the first search; onCreate runs before
        // onViewCreated.
        presenter = new NewsRepository(getApi());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching both listeners stops key and focus callbacks from reaching the fragment once
        // its view is gone; the keyboard is then hidden explicitly.
        searchEditText.setOnKeyListener(null);
        searchEditText.setOnFocusChangeListener(null);

        KeyboardUtils.hide(getActivity(), searchEditText);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled, so one press of Enter starts one search rather than one per
        // down and up event.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    showProgress();

                    // Errors are only printed. If the query is empty, loadPageData hides the
                    // progress shown just above.
                    loadPageData(false, Throwable::printStackTrace);

                    getBaseActivity().onSearchStarted();

                    // Analytics gets a search event carrying the query text, but only when
                    // something was typed.
                    if (!TextUtils.isEmpty(searchEditText.getText())) {
                        Log2.getHelper(ScreenEventTracker.class)
                                .trackEvent(getAnalyticsScreen(), new AnalyticsEvent("search", "search",
                                        searchEditText.getText().toString()));
                    }
                    // Consumes the key. Other keys and all key-up events fall through to false so
                    // the field handles them normally.
                    return true;
                default:
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // loadPageData, onPageFetched and clearSearch read these fields, so they are filled before
        // the base class's onViewCreated runs.
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView2 = (RecyclerView) view.findViewById(R.id.list);
        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        searchEditText.setOnFocusChangeListener(this::onSearchFocusChanged);
        searchEditText.setOnKeyListener(this);

        super.onViewCreated(view, savedInstanceState);
        // Back clicks are mapped to the host activity, cast to BaseNewsActivity and used to open
        // its menu; the subscription is handed to addDisposable.
        addDisposable(RxView.clicks(view.findViewById(R.id.back))
               .map(this::getHostActivity)
               .cast(BaseNewsActivity.class)
               .subscribe(BaseNewsActivity::showMenu)
    );
        addDisposable(RxView.clicks(view.findViewById(R.id.clear))
                .subscribe(this::clearSearch)
        );
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_news;
    }

    @Override
    public int getTitleRes() {
        return R.string.tutle_search_results;
    }

    @Override
    public void onPageFetched(List<NewsItem2> items) {
        // For an empty page the base handler is skipped, so progress has to be hidden here.
        // Otherwise the list is made visible and the base class takes the page.
        if (CollectionUtils.isEmpty(items)) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView2.setVisibility(View.GONE);
            hideProgress();
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView2.setVisibility(View.VISIBLE);
            super.onPageFetched(items);
        }
    }

    @Override
    public void onItemsAssigned(List<NewsItem2> pageItems) {
        // Appends the page to the adapter already in use instead of replacing its data.
        NewsAdapter adapter = (NewsAdapter) getCurrentAdapter();
        adapter.addItems(pageItems);
    }

    @Override
    public void loadPageData(boolean showScroll, Consumer<Throwable> onError) {
        // A blank query never reaches the API. Progress is hidden because onKey shows it before
        // calling here.
        if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
            super.loadPageData(showScroll, onError);
        } else {
            hideProgress();
        }
    }

    @Override
    public ItemSelectionProvider buildDecorator(NoticeWrapperAdapter<NewsAdapter> newsAdapter, int orientation) {
        // The decorator reports no ad positions and selection type 0 for every row.
        return new ItemSelectionProvider() {
            @Override
            public boolean isAdPosition(int position) {
                return false;
            }

            @Override
            public int getSelectionType(int position) {
                return 0;
            }
        };
    }

    @Override
    public int getRootViewId() {
        return R.id.indicator_content;
    }

    @Override
    public String getScreenName() {
        return "search";
    }

    @Override
    public NewsAdapter buildAdapter(List<NewsItem2> data) {
        NewsAdapter adapter = new NewsAdapter(data,
                getActivity() instanceof BaseMenuFragmentActivity ? ((BaseMenuFragmentActivity) getActivity()).getReadNewsChecker() : id -> false, true, this::openItem, false) {
            @Override
            public String formatDate(final Context c, NewsItem2 item) {
                // Search results show the full date format for each item; the context argument is
                // ignored.
                return Utils.dateFormatFull(item.getDate());
            }
        };
        return adapter;
    }

    /**
     * Fetches all categories, passing the two false flags and a dispatch task stamped with the
     * current time, reduces them to a list of ids, then searches the term across that list.
     */
    private SingleSource<List> loadCategories(final String searchTerm) {
        return getApi().getCategories(false, false,
                TaskDispatch.createDispatchTask(System.currentTimeMillis()))
                .flatMapObservable(Observable::fromIterable)
                .map(Category::getId)
                .toList()
                .flatMap(list -> searchInCategories(searchTerm, list));
    }

    private SingleSource searchInCategories(final String searchTerm, List ids) {
        return getApi().search(ids, searchTerm);
    }

    private SingleSource filterNews(List list) {
        // Always requests page 0 of the search result.
        return presenter.newsPage(list, 0);
    }

    @Override
    public Single<List<NewsItem2>> loadPageObservable(NewsRepository presenter, int pageSize, int pageIndex,
                                                   int categoryId, boolean forceRefresh) {

        // The query text is read when this is called, then goes through loadCategories and
        // filterNews. Each load is therefore a category fetch, a search and a page-0 request, in
        // that order.
        return Single.just(searchEditText.getText().toString())
                                         .flatMap(this::loadCategories)
                                         .flatMap(this::filterNews);
    }

    public void focusSearch() {
        searchEditText.requestFocus();
        KeyboardUtils.show(getActivity(), searchEditText);
    }

    private FragmentActivity getHostActivity(Object aVoid) {
        return getActivity();
    }

    /**
     * Clearing drops the adapter and hides the empty view, leaving neither results nor a
     * no-results message on screen.
     */
    private void clearSearch(Object v) {
        searchEditText.setText("");
        recyclerView2.setAdapter(null);
        emptyView.setVisibility(View.GONE);
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            // On gaining focus the cursor moves to the end of any existing query before the
            // keyboard opens.
            searchEditText.setSelection(searchEditText.getText().length());
            KeyboardUtils.show(getActivity(), searchEditText);
        } else {
            KeyboardUtils.hide(getActivity(), searchEditText);
        }
    }
}
