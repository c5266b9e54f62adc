package app.news5

import by.dalviria.android.R
import kotlin.math.min

internal object MinIntegerFunction : (Int) -> Int {
    /**
     * An input of Int.MAX_VALUE always yields the resource id itself.
     */
    override fun invoke(integer: Int): Int = min(R.string.tut_ad_featured_news_banner_id, integer)
}
