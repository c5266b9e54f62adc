/*
 * Stores the server endpoint URLs and the endpoint auto-change flag in one private
 * SharedPreferences file, and serves them through the ServerConfig getters. Each getter opens that
 * file and returns the stored value or a built-in default, so the app has working endpoints before
 * any update call. The update methods write under the same key strings the getters read, so a key
 * must stay identical in both places or a written value is never seen.
 */
package by.melvono.core.server.http.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import by.melvono.core.service.api.TutByClientApi;

public class LocalServerConfig implements ServerConfig
{
    /**
     * Name of the preferences file; every read and write here opens it with MODE_PRIVATE, so all
     * methods share one store.
     */
    private static final String PREFERENCES_KEY = "ServerConfig";

    /**
     * Used only to open the preferences file, and kept for the whole life of this object.
     */
    private Context mContext;

    public LocalServerConfig(Context context)
    {
        mContext = context;
    }

    @Override
    public String getAdsUrl()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        return prefs.getString("adsUrl", "https://ads.newsportal.example/get.php");
    }

    @Override
    public String getCommentsUrl()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        return prefs.getString("commentsUrl", "https://forum.newsportal.example/callback.php4");
    }

    @Override
    public String getMainUrl()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        return prefs.getString("mainUrl", "https://www.newsportal.example");
    }

    @Override
    public String getProfilesUrl()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        return prefs.getString("profilesUrl", "https://profile.newsportal.example/api/android.php");
    }

    @Override
    public String getRootUrl()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Falls back to the first entry of TutByClientApi.ROOT_URLS, so that list must hold at
        // least one element whenever no root URL has been stored.
        return prefs.getString("rootUrl", TutByClientApi.ROOT_URLS.get(0));
    }

    @Override
    public String getTalksUrl()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        return prefs.getString("talksUrl", "https://chat.newsportal.example");
    }

    @Override
    public boolean isEndpointAutoChangeEnabled()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Stays false until setEndpointAutoChangeEnabled stores true.
        return prefs.getBoolean("isEndpointAutoChangeEnabled", false);
    }

    public void setEndpointAutoChangeEnabled(boolean isEnabled)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        // apply() changes the in-memory store at once and writes to disk in the background, so a
        // following isEndpointAutoChangeEnabled call already sees the new value.
        prefs.edit().putBoolean("isEndpointAutoChangeEnabled", isEnabled).apply();
    }

    public void updateAdsUrl(String url)
    {
        // TextUtils.isEmpty is true for both null and "", so such input leaves the old value in
        // place; a stored URL cannot be cleared through the update methods, and the getter then
        // keeps returning it rather than the default.
        if (!TextUtils.isEmpty(url))
        {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            prefs.edit().putString("adsUrl", url).apply();
        }
    }

    public void updateCommentsUrl(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            prefs.edit().putString("commentsUrl", url).apply();
        }
    }

    public void updateMainUrl(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            prefs.edit().putString("mainUrl", url).apply();
        }
    }

    public void updateProfilesUrl(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            prefs.edit().putString("profilesUrl", url).apply();
        }
    }

    public void updateRootUrl(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            prefs.edit().putString("rootUrl", url).apply();
        }
    }

    public void updateTalksUrl(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            prefs.edit().putString("talksUrl", url).apply();
        }
    }
}
