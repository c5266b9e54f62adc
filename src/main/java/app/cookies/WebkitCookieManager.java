/*
 * Replaces the cookie handling of java.net.CookieManager with the WebView cookie manager, so HTTP
 * requests made through this handler and any WebView see the same cookies. get reads the WebView
 * cookie string for the URL and returns it as a "Cookie" request header. put copies every
 * Set-Cookie and Set-Cookie2 header value into the WebView manager and then flushes it to storage.
 * The store and policy given to the constructor go only to the superclass, and get and put never
 * consult them.
 */
package app.cookies;

import android.os.Build;
import android.webkit.CookieSyncManager;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * java.net.CookieManager that reads and writes cookies through the WebView cookie store.
 */

public class WebkitCookieManager extends CookieManager {

    public android.webkit.CookieManager webkitManager = null;

    public WebkitCookieManager(CookieStore store, CookiePolicy cookiePolicy) {
        super(store, cookiePolicy);
        // The process-wide WebView cookie manager is taken once and reused for every request.
        webkitManager = android.webkit.CookieManager.getInstance();
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        if ((uri == null) || (requestHeaders == null))
            throw new IllegalArgumentException("Argument is null");

        String url = uri.toString();
        Map<String, List<String>> map = new HashMap<String, List<String>>();

        /* Get cached webkit cookies for the url. */
        String webkitCookie = webkitManager.getCookie(url);

        /* Write the cookie string to the map */
        if (webkitCookie != null)
            map.put("Cookie", Arrays.asList(webkitCookie));

        // The map holds only a "Cookie" entry, and stays empty when the WebView has no cookie for
        // the URL. The request headers are checked for null but otherwise not read.
        return map;
    }

    @Override
    public CookieStore getCookieStore() {
        return super.getCookieStore();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        if ((uri == null) || (responseHeaders == null))
            return;

        String url = uri.toString();
        for (String headerKey : responseHeaders.keySet()) {
            // Header names are compared ignoring case, and the null key some header maps use for
            // the status line is skipped.
            if ((headerKey == null) || (!headerKey.equalsIgnoreCase("Set-Cookie2")
                    && !headerKey.equalsIgnoreCase("Set-Cookie")))
                continue;

            for (String headerValue : responseHeaders.get(headerKey))
                webkitManager.setCookie(url, headerValue);
        }

        // API 21 and later write through with flush(); older versions go through the deprecated
        // CookieSyncManager.sync().
        if (Build.VERSION.SDK_INT >= 21)
            webkitManager.flush();
        else
            CookieSyncManager.getInstance().sync();
    }

}
