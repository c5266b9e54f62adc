/*
 * Read-only set of endpoint URLs plus the auto-change flag, filled from preferences or from JSON
 * fields.
 */
package by.melvono.core.server.http.rest;

public interface ServerConfig
{
    String getAdsUrl();
    String getCommentsUrl();
    String getMainUrl();
    String getProfilesUrl();
    String getRootUrl();
    String getTalksUrl();
    boolean isEndpointAutoChangeEnabled();
}
