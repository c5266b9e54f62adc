/*
 * Fragment that, when attached, hands its base class a context wrapped with the saved preferences
 * and set to the application's current theme resource.
 */
package by.dalviria.android.fragment

import android.content.Context
import base.BaseFragment
import by.dalviria.android.app.BaseApplication
import settings.AppPreferences
import app.config.ContextWrapping as ThemeHelper

class NewsMenuFragment : BaseFragment(){

    override fun onAttach(context: Context) {
        super.onAttach(ThemeHelper.wrap(AppPreferences(context), context).apply {
            setTheme(BaseApplication.getInstance().themeResId)
        })
    }
}
