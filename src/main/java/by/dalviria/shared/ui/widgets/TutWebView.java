/*
 * A web view that reports, once per load cycle, when its content first grows by more than 100 in
 * height, by posting a listener call after a configurable delay. invalidate compares each new
 * content height with the last one seen, and reset clears that state so the report can fire again.
 * It also runs JavaScript posted onto the view's queue and keeps the chrome client for API levels
 * below 26.
 */
package by.dalviria.shared.ui.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class TutWebView extends WebView {

    public int lastContentHeight;

    public boolean contentShown;
    public ContentShownListener contentShownListener;
    // Kept locally because getWebChromeClient() exists only from API 26.
    public WebChromeClient fallbackChromeClient;
    public int delay = 1000;

    public TutWebView(Context context) {
        super(context);
    }

    public TutWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void logDebug(String msg) {
        Log.d("TutWebView", msg);
    }

    /**
     * Evaluates the statement with a javascript: prefix and logs the result; if evaluateJavascript
     * throws IllegalStateException, the same text is loaded as a javascript: URL instead.
     */
    private void runJavascript(String javascriptStatement) {
        try {
            evaluateJavascript("javascript:" + javascriptStatement, v -> {
                logDebug(v);
            });
        } catch (IllegalStateException e) {
            loadUrl("javascript:" + javascriptStatement);
        }
    }

    /**
     * Posting defers the call to the view's message queue, so it runs on the UI thread after
     * pending work.
     */
    public void executeJs(final String jsStatement) {
        post(() -> runJavascript(jsStatement));
    }

    public boolean hasContent() {
        return contentShown;
    }

    @Override
    public void destroy() {
        super.destroy();
        contentShownListener = null;
    }

    /**
     * The delay is in milliseconds, 1000 unless changed by setOnLoadedListener; nothing is posted
     * when no listener is set.
     */
    public final void notifyContentShown() {
        if (contentShownListener != null) {
            postDelayed(contentShownListener::onContentShown, delay);
        }
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        if (Build.VERSION.SDK_INT >= 26) {
            return super.getWebChromeClient();
        } else {
            return fallbackChromeClient;
        }
    }

    public void pauseContent() {
        executeJs("document.querySelectorAll('video,audio').forEach(function(media){media.pause();});");
    }

    public void reset() {
        contentShown = false;
        lastContentHeight = 0;
    }

    public void setOnLoadedListener(ContentShownListener contentShownListener, int delay) {
        this.contentShownListener = contentShownListener;
        this.delay = delay;
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // Example: prev 0 and next 350 gives a jump of 350, which is above 100, so that call marks
        // the content shown and notifies; later jumps do nothing until reset.
        int prev = lastContentHeight;
        int next = getContentHeight();

        lastContentHeight = next;
        // A jump of more than 100 in content height counts as the content being shown.
        if (next - prev > 100 && !contentShown) {
            contentShown = true;
            notifyContentShown();
        }
    }

    public void setOnContentShownListener(ContentShownListener listener) {
        contentShownListener = listener;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        if (Build.VERSION.SDK_INT < 26) {
            fallbackChromeClient = client;
        }
    }

    public interface ContentShownListener {
        void onContentShown();
    }
}
