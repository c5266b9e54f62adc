/*
 * Exposes onSuccess to WebView JavaScript; this base version throws, so callers need an override.
 */
package app.settings3

import android.webkit.JavascriptInterface
import annotations.NameAnnotation

@NameAnnotation(name = "PhoneVerifiedAppListener")
open class PhoneVerifiedAppListener {
    @JavascriptInterface
    open fun onSuccess() {
        throw RuntimeException("not implemented")
    }
}
