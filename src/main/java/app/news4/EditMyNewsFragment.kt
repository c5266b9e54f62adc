/*
 * Lets the user choose which news categories are visible. onViewCreated fetches categories off the
 * main thread, drops three ids and hands the rest to bindCategories, which shows them in a grid
 * where the title and action rows span the full width. The apply button is enabled only while the
 * selection is non-empty. Each click runs buildSaveChain, which writes the visibility flags back,
 * calls api.updateCategories and sends the selected ids as preferences. onSaved then resets the
 * notice and default selection mode and leaves, either by swapping in another fragment or by going
 * back in the activity.
 */
package app.news4

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.ErrorReporter
import app.text.Log2
import app.tracking.AnalyticsEvent
import app.tracking.ScreenEventTracker
import common.AppContextProvider
import by.melvono.core.data.categories.Category
import by.melvono.core.data.preferences.SimplePreferences
import by.dalviria.android.R
import news.base.BaseNewsActivity
import by.dalviria.android.app.BaseApplication
import settings.AppPreferences
import io.reactivex.Observable
import io.reactivex.ObservableSource
import com.jakewharton.rxbinding3.recyclerview.dataChanges
import app.core.dispatch.NewsRepository
import app.core.dispatch.TaskDispatch
import io.reactivex.schedulers.Schedulers
import base.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import com.jakewharton.rxbinding2.view.RxView

class EditMyNewsFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private val store = AppPreferences(BaseApplication.getInstance())

    override fun getTitle(): String {
        // When nested in a parent fragment, this screen shows no title of its own.
        return if (this.parentFragment != null) {
            ""
        } else {
            super.getTitle()
        }
    }

    override fun getTitleRes(): Int {
        return R.string.title_selected_categories
    }

    protected fun bindCategories(apply: View, items: List<Category>, actionPosition: Int) {
        val adapter = CategoryAdapter(items, actionPosition, BaseApplication.getInstance().settings.myNewsDefaults)
        val apiHelper = NewsRepository(api)
        // RxBinding emits once on subscription and after each adapter notification. The apply
        // button's state is therefore set at once and again after every toggle.
        val observable = adapter.dataChanges()
        addDisposable(
                observable.subscribe({ event ->
                    apply.isEnabled = adapter.selected.size >= 1
                }) { error: Throwable ->
                    Log2.getHelper(ErrorReporter::class.java).logError(error)
                })
        this.recyclerView.adapter = adapter
        // flatMap starts an independent save chain for each click. Chains from rapid clicks are
        // not cancelled and may run at the same time.
        val saveChain = RxView.clicks(apply).flatMap { o ->
            buildSaveChain(adapter, apiHelper, o)
        }
        addDisposable(saveChain.subscribe({ event ->
            onSaved(event)
        }, { error: Throwable ->
            Log2.getHelper(ErrorReporter::class.java).logError(error)
        }))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_my_news
    }

    override fun getNavigationLevel(): Int {
        return 1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Portrait uses 2 columns and landscape uses 3.
        val spanCount = if (this.activity!!.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 2 else 3
        // Puts the action row right after the first full row of categories. In portrait the title
        // is at 0, categories at 1 and 2, the action at 3, and the remaining categories from 4.
        val actionPosition = spanCount + 1
        this.recyclerView = view.findViewById<RecyclerView>(R.id.categories)!!
        val layoutManager = GridLayoutManager(activity, spanCount)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Only the title and action rows fill a whole row.
                return if (position != 0 && position != actionPosition) 1 else spanCount
            }
        })
        this.recyclerView.layoutManager = layoutManager
        val categoriesObservable = api.getCategories(false, false, TaskDispatch.createDispatchTask(System.currentTimeMillis()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        addDisposable(categoriesObservable.subscribe({ allCategories: List<Category> ->
            val apply: View = view.findViewById<View>(R.id.apply)!!
            val filteredCategories: MutableList<Category> = ArrayList()
            for (category in allCategories) {
                // Categories with these ids are never offered for selection.
                if (!(category.getId() == -3 || category.getId() == 50 || category.getId() == -4)) {
                    filteredCategories.add(category)
                }
            }
            this.bindCategories(apply, filteredCategories, actionPosition)
        }) { error ->                run {
            this.onLoadError(error)
        }
        })
    }

    private fun buildSaveChain(adapter: CategoryAdapter, apiHelper: NewsRepository, o: Any): ObservableSource<Any?> {
        // The snapshot is taken at click time on the main thread, so toggles made while the save
        // runs on the io scheduler do not change what this save writes.
        val selectedSnapshot = adapter.selected.toList()
        val saveObservable = Observable.create<List<Category>> { emitter ->
            val data: MutableList<Category> = ArrayList<Category>(adapter.categories.size)
            for (category in adapter.categories) {
                // Mutates the adapter's Category objects in place, so their visibility follows the
                // snapshot before updateCategories receives the full list.
                category.setIsVisible(selectedSnapshot.contains(category))
                data.add(category)
            }
            for (category in data) {
                if (category.isVisible) {
                    Log2.getHelper(ScreenEventTracker::class.java).trackEvent(AppContextProvider.empty(), AnalyticsEvent("my_news_settings", "on", category.getName("ru")), "firebase_analytics", "epica")
                }
            }
            api.updateCategories(data)
            emitter.onNext(selectedSnapshot)
        }
        return saveObservable.flatMapSingle { categories ->
            val categoryIds = categories.map { it.id }
            // onErrorReturn turns a failed preference call into false. onSaved still runs, and
            // that error does not end the click stream.
            apiHelper.checkPreferences(activity, SimplePreferences(mapOf("categories" to categoryIds, "my_news_popup" to 0))).onErrorReturn { false }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    private fun onSaved(ev: Any?) {
        this.store.resetEditMyNewsNotice()
        // In mode -1, CategoryAdapter preselects only visible categories, which now match the
        // saved choice.
        BaseApplication.getInstance().settings.setMyNewsDefaults(-1)
        val activity = activity
        if (activity is BaseNewsActivity) {
            activity.reloadCategories()
        }

        if (this.parentFragment != null) {
            // Inside a parent, this screen is replaced by LatestNewsFragment in the parent's
            // container instead of leaving the activity.
            this.parentFragment!!.childFragmentManager.beginTransaction().replace(R.id.parent, LatestNewsFragment()).commit()
        } else {
            val hostActivity = this.activity!!
            hostActivity.setResult(3)
            val backActivity = this.activity
            backActivity?.onBackPressed()
        }
    }
}
