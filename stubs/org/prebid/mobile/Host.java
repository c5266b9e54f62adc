// Stand-in for Prebid Mobile's Host (not served here): the Prebid server to use.
package org.prebid.mobile;

public enum Host {
    CUSTOM;

    private String hostUrl;

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public String getHostUrl() {
        return hostUrl;
    }
}
