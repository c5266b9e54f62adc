package by.melvono.core.server.http.rest;

import xb.c_2;

public class SimpleServerConfig implements ServerConfig
{
    @c_2("ads-url")
    private String mAdsUrl;

    @c_2("comments-url")
    private String mCommentsUrl;

    @c_2("main-url")
    private String mMainUrl;

    @c_2("profiles-url")
    private String mProfilesUrl;

    @c_2("root-url")
    private String mRootUrl;

    @c_2("talks-url")
    private String mTalksUrl;

    @c_2("is-endpoint-auto-change-enabled")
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
