/*
 * Forwards ad settings to the base view with the fourth value replaced by screen width minus twice
 * the title padding.
 */
package app.news5

import adconfig.AdSettings
import androidx.fragment.app.FragmentActivity
import app.display.DisplayUtils
import by.dalviria.ad.view.AdView
import by.dalviria.android.R

internal class FeaturedAdView(activity: FragmentActivity?) : AdView(activity) {

    override fun applySettings(adData: AdSettings) {
        // The padding truncates before doubling: a 1080 px width with 24.5 px padding gives 1080 -
        // 48 = 1032.
        super.applySettings(
            AdSettings(
                adData.slot,
                adData.placement,
                adData.format,
                DisplayUtils.getDisplayMetrics(context).widthPixels -
                        2 * context.resources.getDimension(R.dimen.tut_padding_title).toInt(),
                -2,
                adData.scale,
                adData.extras
            )
        )
    }
}
