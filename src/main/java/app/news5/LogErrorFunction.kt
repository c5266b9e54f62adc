/*
 * Error callback that logs the throwable at debug level under AdLoader.
 */
package app.news5

import android.util.Log

internal object LogErrorFunction : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Log.d("AdLoader", "error", it)
    }
}
