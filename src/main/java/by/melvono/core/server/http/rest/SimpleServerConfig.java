/*
 * Holds a server configuration as plain fields that the getters return unchanged. Parsers
 * registers no adapter for this class, so a Gson built there fills it by reflection, matching each
 * hyphenated JSON key in @SerializedName to its field.
 */
package by.melvono.core.server.http.rest;

import com.google.gson.annotations.SerializedName;

public class SimpleServerConfig implements ServerConfig
{
    /**
     * A key absent from the JSON leaves its String field null, so callers get null rather than a
     * default, unlike LocalServerConfig.
     */
    @SerializedName("ads-url")
    private String mAdsUrl;

    @SerializedName("comments-url")
    private String mCommentsUrl;

    @SerializedName("main-url")
    private String mMainUrl;

    @SerializedName("profiles-url")
    private String mProfilesUrl;

    @SerializedName("root-url")
    private String mRootUrl;

    @SerializedName("talks-url")
    private String mTalksUrl;

    /**
     * Left false when the JSON has no such key.
     */
    @SerializedName("is-endpoint-auto-change-enabled")
    private boolean mIsEndpointAutoChangeEnabled;

    @Override
    public String getAdsUrl()
    {
        return mAdsUrl;
    }

    @Override
    public String getCommentsUrl()
    {
        return mCommentsUrl;
    }

    @Override
    public String getMainUrl()
    {
        return mMainUrl;
    }

    @Override
    public String getProfilesUrl()
    {
        return mProfilesUrl;
    }

    @Override
    public String getRootUrl()
    {
        return mRootUrl;
    }

    @Override
    public String getTalksUrl()
    {
        return mTalksUrl;
    }

    @Override
    public boolean isEndpointAutoChangeEnabled()
    {
        return mIsEndpointAutoChangeEnabled;
    }
}
