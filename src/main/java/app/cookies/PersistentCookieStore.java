/*
 * Keeps cookies in a map from storage URI to cookie set and mirrors every entry into a private
 * SharedPreferences file named "cookieStore", so they survive restarts. Each stored key is the
 * storage URI, a '|' and the cookie name, and each value is the CookieSerializer encoding of that
 * cookie. The constructor rebuilds the map from preferences. add, remove and removeAll then change
 * the map and the preferences together, and lookups drop expired cookies as they go. The public
 * methods are synchronized on the store, so callers on several threads share one consistent map.
 */
package app.cookies;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Cookie store kept in SharedPreferences under keys of the form "uri|cookieName".
public class PersistentCookieStore implements CookieStore {

    public static final String TAG = "a";

    /**
     * Keys are storage URIs built by uriForCookie, so all cookies for one domain and path share a
     * set. The map is replaced as a whole by loadFromPrefs.
     */
    public Map<URI, Set<HttpCookie>> cookies;

    public SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookieStore", Context.MODE_PRIVATE);
        // Loading happens here, so the map is never null by the time any CookieStore method runs.
        loadFromPrefs();
    }

    public final void clearPrefs() {
        prefs.edit().clear().apply();
    }

    // Builds the storage URI from the cookie's own domain and path, if it has a domain.
    public static URI uriForCookie(URI uri, HttpCookie cookie) {
        // A cookie with no domain is filed under the request URI unchanged.
        if (cookie.getDomain() != null) {
            String host = cookie.getDomain();
            // A leading dot is dropped, so a domain of ".example.com" is stored with host
            // "example.com".
            if (host.charAt(0) == '.')
                host = host.substring(1);

            try {
                // A missing scheme defaults to "http" and a missing path to "/". The query is
                // always null, so two requests that differ only in query land under the same key.
                return new URI(
                        uri.getScheme() == null ? "http" : uri.getScheme(),
                        host,
                        cookie.getPath() == null ? "/" : cookie.getPath(),
                        null);

            } catch (URISyntaxException e) {
                // If the URI cannot be built, the warning is logged and the request URI is used
                // instead.
                Log.w(TAG, e);
            }
        }

        return uri;
    }

    public final boolean domainMatches(String domain, String host) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        uri = uriForCookie(uri, cookie);
        Set<HttpCookie> currentCookies = cookies.get(uri);
        if (currentCookies == null) {
            currentCookies = new HashSet<HttpCookie>();
            cookies.put(uri, currentCookies);
        }

        // HttpCookie equality compares name, domain and path. Removing first makes the new cookie
        // object, with its new value and expiry, replace an equal one instead of being ignored by
        // the set.
        currentCookies.remove(cookie);
        currentCookies.add(cookie);
        // The preference key is uri|name, so a later cookie with the same name under the same URI
        // overwrites the saved value.
        saveToPrefs(uri, cookie);
    }

    public final boolean pathMatches(String domain, String host) {
        // Despite the parameter names, the first argument is the stored path and the second is the
        // request path. With stored "/news", "/news/a" matches through the third test and "/newsx"
        // does not; with stored "/news/", any request path starting with it matches.
        return host.equals(domain)
                || (host.startsWith(domain) && domain.charAt(domain.length() - 1) == '/')
                || (host.startsWith(domain) && host.substring(domain.length()).charAt(0) == '/');
    }

    public final List<HttpCookie> cookiesFor(URI uri) {
        Set<HttpCookie> cookies = new HashSet<HttpCookie>();
        // Every stored key is checked, so the cost grows with the number of distinct storage URIs.
        for (URI cookieStoreUri : this.cookies.keySet()) {
            if (domainMatches(cookieStoreUri.getHost(), uri.getHost())
                    && pathMatches(cookieStoreUri.getPath(), uri.getPath())) {

                cookies.addAll(this.cookies.get(cookieStoreUri));
            }
        }

        // Expired cookies are collected apart because they can be dropped from the result set only
        // through the iterator while it is being walked.
        List<HttpCookie> expired = new ArrayList<>();
        for (Iterator<HttpCookie> it = cookies.iterator(); it.hasNext(); ) {
            HttpCookie cookie = it.next();
            if (cookie.hasExpired()) {
                expired.add(cookie);
                it.remove();
            }
        }

        if (!expired.isEmpty()) {
            for (Map.Entry<URI, Set<HttpCookie>> entry : this.cookies.entrySet()) {
                URI cookieStoreUri = entry.getKey();
                if (!domainMatches(cookieStoreUri.getHost(), uri.getHost())
                        || !pathMatches(cookieStoreUri.getPath(), uri.getPath()))
                    continue;

                List<HttpCookie> gone = new ArrayList<>();
                for (HttpCookie cookie : expired) {
                    if (entry.getValue().remove(cookie))
                        gone.add(cookie);
                }
                if (!gone.isEmpty())
                    removeExpiredFromPrefs(cookieStoreUri, gone);
            }
        }

        return new ArrayList<HttpCookie>(cookies);
    }

    public final void loadFromPrefs() {

        cookies = new HashMap<URI, Set<HttpCookie>>();

        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // The limit of 2 means only the first '|' separates the URI from the cookie name.
            String[] key = entry.getKey().split("\\|", 2);
            try {
                URI uri = new URI(key[0]);
                // The stored value is cast to String, so every entry in this preferences file must
                // be a string.
                HttpCookie cookie = new CookieSerializer().decode((String) entry.getValue());

                Set<HttpCookie> currentCookies = cookies.get(uri);
                if (currentCookies == null) {
                    currentCookies = new HashSet<HttpCookie>();
                    cookies.put(uri, currentCookies);
                }

                currentCookies.add(cookie);

            } catch (URISyntaxException e) {
                Log.w(TAG, e);
            }
        }
    }

    public final void removeFromPrefs(URI uri, HttpCookie cookie) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(uri.toString() + "|" + cookie.getName());
        editor.apply();
    }

    @Override
    public synchronized  List<HttpCookie> get(URI uri) {
        return cookiesFor(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> list = new ArrayList<>();
        // Each stored URI is looked up on its own, so a cookie whose key also matches another
        // stored URI appears once per match.
        for (URI uri : cookies.keySet())
            list.addAll(cookiesFor(uri));

        return list;
    }

    @Override
    public synchronized List<URI> getURIs() {
        return new ArrayList<URI>(cookies.keySet());
    }

    public final void removeExpiredFromPrefs(URI uri, List<HttpCookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (HttpCookie cookie : cookies)
            editor.remove(uri.toString() + "|" + cookie.getName());

        editor.apply();
    }

    public final void saveToPrefs(URI uri, HttpCookie cookie) {
        SharedPreferences.Editor editor = prefs.edit();
        String encodedCookie = new CookieSerializer().encode(cookie);
        editor.putString(uri.toString() + "|" + cookie.getName(), encodedCookie);
        editor.apply();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        Set<HttpCookie> currentCookies = cookies.get(uri);
        // The URI is used as given, not passed through uriForCookie, so it must already be a
        // storage key, such as one returned by getURIs, for anything to be found.
        boolean removed = (currentCookies != null) && currentCookies.remove(cookie);
        if (removed)
            removeFromPrefs(uri, cookie);

        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        // Both the memory map and the whole preferences file are emptied, and the result is always
        // true.
        cookies.clear();
        clearPrefs();
        return true;
    }

}
