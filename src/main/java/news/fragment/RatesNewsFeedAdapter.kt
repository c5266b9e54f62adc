/*
 * Extends the latest-news adapter with a currency rates row fixed at position 0. Item count, view
 * type and binding shift positions by one before reaching the superclass. The rates holder starts
 * loading rates as soon as it is created and skips empty results. It then fills the USD, EUR and
 * RUB cells on the main thread with a name, a rate and an up or down arrow.
 */
package news.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.channel.ChannelConfig
import app.news4.LatestNewsAdapter
import app.text.CollectionUtils
import app.text.Filter
import by.dalviria.ad.view.AdView
import by.dalviria.android.R
import by.dalviria.android.app.BaseApplication
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class RatesNewsFeedAdapter(context: Context, featuredAdView: AdView,
                                newsItems: List<NewsItem2>,
                                readNewsFilter: Filter<Int>,
                                onNewsItemClick: Consumer<NewsItem2>)
    : LatestNewsAdapter(context, featuredAdView, newsItems, readNewsFilter, onNewsItemClick) {

    // The rates row takes position 0, so news items are shifted down by one
    private fun getNewsPosition(position: Int): Int {
        // Example: positions 1 and 3 become news indices 0 and 2.
        return if (position > 0) {
            position - 1
        } else {
            position
        }
    }

    override fun getItemCount(): Int {
        // The rates row is counted even when there are no news items.
        return super.getItemCount() + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            // The RATES ordinal marks this row, and onCreateViewHolder checks for the same value
            // to build a RatesViewHolder.
            NewsItemType.RATES.ordinal
        } else {
            super.getItemViewType(getNewsPosition(position))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val originalPosition = getNewsPosition(position)
        super.onBindViewHolder(holder, originalPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == NewsItemType.RATES.ordinal) {
            // Uses the superclass's inflater and current theme, so the rates row matches the news
            // rows.
            val inflater = layoutsInflater
            val view = inflater.inflate(R.layout.list_item_rates, parent, currentTheme)
            RatesViewHolder(view);
        } else {
            super.onCreateViewHolder(parent, viewType);
        }
    }

    inner class RatesViewHolder internal constructor(item: View) : RecyclerView.ViewHolder(item) {

        /**
         * Rates are loaded once per created holder, on an io thread, with results delivered on the
         * main thread. The list must hold at least three entries, because indices 0 to 2 are read.
         * Errors only print a stack trace.
         */
        init {
            BaseApplication.getInstance().loadNbRates(false)
                .filter { value -> !CollectionUtils.isEmpty(value) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ rates ->
                    bindRateView(item.findViewById<View>(R.id.usd)!!, rates.get(0))
                    bindRateView(item.findViewById<View>(R.id.eur)!!, rates.get(1))
                    bindRateView(item.findViewById<View>(R.id.rub)!!, rates.get(2))
                }, { throwable -> throwable.printStackTrace() })
        }

        private fun bindRateView(view: View, rate: ChannelConfig) {
            val currencyTitleView = view.findViewById<TextView>(R.id.currency_title)!!
            currencyTitleView.text = rate.name

            val currencyRateView = view.findViewById<TextView>(R.id.currency_rate)!!
            // Shows the raw Double text; for example, 3.25 becomes "3.25" and 3.0 becomes "3.0".
            currencyRateView.text = java.lang.Double.toString(rate.primaryHandler.rate)

            val currencyArrowView = view.findViewById<ImageView>(R.id.currency_arrow)!!
            // A change of zero or below shows the down arrow.
            val arrowImage = if (rate.primaryHandler.change > 0) R.drawable.ic_rate_change_up else R.drawable.ic_rate_change_down
            currencyArrowView.setImageResource(arrowImage)
        }
    }

}
