/*
 * Shows the user's favourite news in a list that reloads on every resume and shows an empty view
 * when nothing comes back. The data comes from the fragment's own NewsRepository, and a failed
 * load is logged and treated as an empty list. The delete menu item puts the adapter into mode 1
 * and asks the hosting BaseNewsActivity for confirm and cancel buttons. Confirming sends the
 * selected ids to deleteFavorites and reloads once that emits. Both confirm and cancel hide the
 * buttons and set mode 2.
 */
package app.favorites

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core.dispatch.NewsRepository
import app.logging.ErrorReporter
import app.news.SelectableNewsAdapter
import app.text.CollectionUtils
import app.text.Log2
import by.dalviria.android.R
import errors.ErrorConsumer
import common.AppContextProvider
import io.reactivex.Single
import news.base.BaseNewsActivity
import news.fragment.NewsItem2
import news.fragment.NewsListFragment
import news.fragment.NoticeWrapperAdapter
import decoration.ItemSelectionProvider

class FavoritesFragment : NewsListFragment<SelectableNewsAdapter>() {

    /**
     * Created in onCreate; loadPageObservable and onDeleteConfirmed dereference it with !!, so
     * neither may run before onCreate.
     */
    var apiHelper: NewsRepository? = null

    /**
     * Found in onViewCreated; onPageFetched dereferences both views with !!, so a page may only be
     * delivered once the view exists.
     */
    var emptyView: View? = null
    var list: RecyclerView? = null

    override fun getTitleRes() = R.string.menu_favorites

    override fun getLayoutId() = R.layout.fragment_favorites_news

    override fun getScreenName() = "Favorites"

    override fun getRootViewId() = R.id.indicator

    override fun getNavigationLevel() = 1

    override fun getAnalyticsScreen(): AppContextProvider<String> = AppContextProvider.of("Favorites")

    /**
     * The decorator reports selection type 0 and no ad position for every position.
     */
    override fun buildDecorator(adapter: NoticeWrapperAdapter<SelectableNewsAdapter>, parentId: Int) =
        NoOpCallbacks()

    /**
     * The { false } argument returns false whatever it gets; item clicks go through
     * handleItemClick to openItem.
     */
    override fun buildAdapter(newsItems: MutableList<NewsItem2>): SelectableNewsAdapter =
        SelectableNewsAdapter(newsItems, { false }) { handleItemClick(it) }

    private fun handleItemClick(newsItem: NewsItem2) {
        openItem(newsItem)
    }

    /**
     * page, pageSize, parentId and forceRefresh are ignored, so each call returns the whole
     * favourites list as one result.
     */
    override fun loadPageObservable(
        apiHelper: NewsRepository,
        page: Int,
        pageSize: Int,
        parentId: Int,
        forceRefresh: Boolean
    ): Single<List<NewsItem2>> {
        // Favorites come from this fragment's own repository, not the one passed in
        return this.apiHelper!!.favoriteNews(activity)
            .onErrorReturn { emptyOnError(it) }
    }

    /**
     * Swapping a failure for an empty list sends a failed load down the empty branch of
     * onPageFetched, so the empty view is shown rather than an error.
     */
    private fun emptyOnError(throwable: Throwable): List<NewsItem2> {
        Log2.getHelper(
            ErrorReporter::class.java
        ).logError(throwable)
        return emptyList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        apiHelper = NewsRepository(getApi())
        // Without this call onCreateOptionsMenu is never invoked, and the delete item does not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = view.findViewById(R.id.empty_view)
        list = view.findViewById(R.id.list)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.item_delete, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // If the adapter does not exist yet, the tap is still consumed (true is returned) but
        // nothing happens.
        return if (item.itemId == R.id.item_delete) {
            if (currentAdapter != null) {
                setAdapterMode(1)
                val activity = activity
                if (activity is BaseNewsActivity) {
                    // The confirm callback goes to onDeleteConfirmed and the cancel callback to
                    // onDeleteCancelled.
                    activity.setActionButtons(titleRes, R.string.title_delete,
                        { onDeleteConfirmed(it) }
                    ) { onDeleteCancelled(it) }
                }
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPageFetched(newsItems: MutableList<NewsItem2>) {
        // An empty page hides the list and stops the progress indicator here, because
        // super.onPageFetched is skipped on this branch; a non-empty page shows the list again
        // before the base class handles it.
        if (CollectionUtils.isEmpty(newsItems)) {
            emptyView!!.visibility = View.VISIBLE
            list!!.visibility = View.GONE
            hideProgress()
        } else {
            emptyView!!.visibility = View.GONE
            list!!.visibility = View.VISIBLE
            super.onPageFetched(newsItems)
        }
    }

    override fun onItemsAssigned(items: List<NewsItem2>) {
        (currentAdapter as SelectableNewsAdapter).addItems(items)
    }

    override fun onResume() {
        super.onResume()
        // Reloads with forceRefresh false each time the screen resumes, so it also runs after
        // returning from other screens.
        loadPageData(false, ErrorConsumer())
    }

    private fun onDeleteCancelled(view: View) {
        (currentAdapter as SelectableNewsAdapter).selectedItems.clear()
        setAdapterMode(2)
        val activity = activity
        if (activity is BaseNewsActivity) {
            activity.hideActionButtons()
        }
    }

    private fun onDeleteConfirmed(view: View) {
        val repository = apiHelper!!
        val items = (currentAdapter as SelectableNewsAdapter).selectedItems
        // The ids are copied before items.clear(), because clear empties the same selectedItems
        // collection; clearing first would send an empty list to deleteFavorites.
        val values = items.map { it.id }
        items.clear()
        // The list is reloaded once the store has dropped the items.
        addDisposable(repository.deleteFavorites(activity, values.toMutableList())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ _ -> loadPageData(false, ErrorConsumer()) }, ErrorConsumer()))
        // The buttons are hidden and mode 2 restored at once, without waiting for the delete; if
        // deleteFavorites fails, the error goes to ErrorConsumer and no reload happens.
        val activity = activity
        if (activity is BaseNewsActivity) {
            activity.hideActionButtons()
        }
        setAdapterMode(2)
    }

    fun setAdapterMode(selectionMode: Int) {
        // Requires currentAdapter to be a SelectableNewsAdapter, otherwise the cast throws; if
        // list is null, the mode is set but nothing rebinds.
        val adapter = currentAdapter as SelectableNewsAdapter
        adapter.selectionMode = selectionMode
        // Re-setting the same adapter makes the list rebind in the new mode
        val adapter2: RecyclerView.Adapter<*>? = list?.adapter
        list?.adapter = adapter2
    }

    class NoOpCallbacks : ItemSelectionProvider {
        override fun getSelectionType(position: Int): Int {
            return 0
        }

        override fun isAdPosition(position: Int): Boolean {
            return false
        }
    }
}
