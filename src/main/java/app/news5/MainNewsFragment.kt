/*
 * Main news list screen that builds each page through a Single chain: it counts audio items, falls
 * back to -1 on error, then requests the page. After every fetched page it loads the featured ad
 * into one shared ad view, which onViewCreated creates and buildAdapter passes to NewsAdapter.
 * Clicks on ad links that parse to a news id open that item inside the app.
 */
package app.news5

import adlisteners.AdListener
import decoration.ItemSelectionProvider
import ads.AdRequest
import android.os.Bundle
import android.view.View
import app.core.dispatch.NewsRepository
import by.melvono.core.server.http.rest.LocalServerConfig
import by.dalviria.ad.view.AdView
import by.dalviria.android.R
import by.dalviria.android.activity.BaseMenuFragmentActivity
import by.dalviria.android.app.BaseApplication
import io.reactivex.Single
import navigation.NewsIdParser
import navigation.NewsNavigator
import news.fragment.NewsItem2
import news.fragment.NewsListFragment
import news.fragment.NoticeWrapperAdapter
import io.reactivex.functions.Consumer

class MainNewsFragment : NewsListFragment<NewsAdapter>() {

    /**
     * Assigned in onViewCreated; reading it earlier throws because it is lateinit.
     */
    private lateinit var featuredNews: AdView

    /**
     * Created with the fragment; its adsUrl is the endpoint for each featured ad request.
     */
    val serverConfig: LocalServerConfig = LocalServerConfig(BaseApplication.getInstance())

    override fun getLayoutId(): Int = R.layout.fragment_main_news

    /**
     * Returns 50 for any item, matching the first constant LoadNewsPageFunction sends.
     */
    override fun getItemId(item: NewsItem2?): Int = 50

    override fun hasFooter(): Boolean = true

    /**
     * categoryId and pageSize are not used here because LoadNewsPageFunction fixes both. The -1
     * from onErrorReturn makes its count non-positive, which sets the last categoryNewsList flag.
     */
    override fun loadPageObservable(
        apiHelper: NewsRepository,
        categoryId: Int,
        page: Int,
        pageSize: Int,
        reload: Boolean
    ): Single<List<NewsItem2>> = countAudioItems(true)
        .onErrorReturn { -1 }
        .flatMap(LoadNewsPageFunction(apiHelper, page, reload))

    override fun onPageFetched(newsItems: MutableList<NewsItem2>) {
        super.onPageFetched(newsItems)
        // This adds one subscription per fetched page, so an ad load starts on every page. With
        // the Int.MAX_VALUE from onErrorReturn, MinIntegerFunction yields the banner id resource, and its
        // string goes to loadAd.
        addDisposable(
            applySchedulers(
                countAudioItems(true)
                    .onErrorReturn { Int.MAX_VALUE }
                    .map(MinIntegerFunction)
                    .map { getString(it) }
            ).subscribe({
                // The request also tags the page as android_main.
                featuredNews.load(AdRequest(serverConfig.adsUrl), it, listOf(android.util.Pair("page", "android_main")))
            }, LogErrorFunction)
        )
    }

    override fun onItemsAssigned(items: MutableList<NewsItem2>) = (currentAdapter as NewsAdapter).addItems(items)

    /**
     * The position becomes AdPositionLookup's slot count, so a value of zero or below gives
     * selection type 0 at every position.
     */
    override fun buildDecorator(
        adapter: NoticeWrapperAdapter<NewsAdapter>,
        position: Int
    ): ItemSelectionProvider = AdPositionLookup(position)

    override fun getScreenName(): String = "main_news"

    /**
     * The click consumer routes item taps to openItem.
     */
    override fun buildAdapter(newsItems: MutableList<NewsItem2>): NewsAdapter = NewsAdapter(
        context,
        featuredNews,
        newsItems,
        (activity as BaseMenuFragmentActivity).readNewsChecker,
        Consumer<NewsItem2> { openItem(it) }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each view creation builds a fresh ad view and replaces the field.
        featuredNews = FeaturedAdView(activity).also {
            it.setAdSize(AdView.AdSize.FEATURED)
            it.setAdListener(AdListener())
            // The listener returns true only when a news id parses from the URL and that item is
            // opened.
            it.setUrlsLoader { url ->
                val newsId = NewsIdParser.parse(url)
                if (newsId.isPresent()) {
                    NewsNavigator.openNews(this@MainNewsFragment, newsId.get(), -1)
                    true
                } else {
                    false
                }
            }
        }
    }

    companion object
}
