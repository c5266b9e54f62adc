/*
 * decode reads the same eight keys that encode writes. Any JSON error surfaces as an unchecked
 * IllegalArgumentException.
 */
package app.cookies;

import java.net.HttpCookie;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a cookie to a JSON string and reads it back, for keeping cookies in preferences.
 */
public class CookieSerializer {

    public String encode(HttpCookie cookie) {
        try {
            // Domain and path go in through putOpt, so a null one is left out; decode then reads
            // the missing key as null through optString.
            return new JSONObject()
                    .put("name", cookie.getName())
                    .put("value", cookie.getValue())
                    .putOpt("domain", cookie.getDomain())
                    .putOpt("path", cookie.getPath())
                    .put("maxAge", cookie.getMaxAge())
                    .put("secure", cookie.getSecure())
                    .put("httpOnly", cookie.isHttpOnly())
                    .put("version", cookie.getVersion())
                    .toString();
        } catch (JSONException e) {
            // Wraps the checked JSONException so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    public HttpCookie decode(String encoded) {
        try {
            JSONObject json = new JSONObject(encoded);
            HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
            cookie.setDomain(json.optString("domain", null));
            cookie.setPath(json.optString("path", null));
            // maxAge is read as a long, matching getMaxAge, so large ages are not cut down to an
            // int.
            cookie.setMaxAge(json.getLong("maxAge"));
            cookie.setSecure(json.getBoolean("secure"));
            cookie.setHttpOnly(json.getBoolean("httpOnly"));
            cookie.setVersion(json.getInt("version"));
            return cookie;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
