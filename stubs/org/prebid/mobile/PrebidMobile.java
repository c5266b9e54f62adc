// Stand-in for Prebid Mobile's PrebidMobile (not served here): keeps the Prebid settings; no auction is run, ads show as placeholders.
package org.prebid.mobile;

import android.content.Context;
import android.util.Log;

public final class PrebidMobile {
    private static Host host;
    private static String accountId;
    private static boolean shareGeoLocation;
    private static Context applicationContext;

    private PrebidMobile() {
    }

    public static void setPrebidServerHost(Host host) {
        PrebidMobile.host = host;
    }

    public static void setPrebidServerAccountId(String accountId) {
        PrebidMobile.accountId = accountId;
    }

    public static void setShareGeoLocation(boolean share) {
        shareGeoLocation = share;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
        Log.i("PrebidMobile", "Account " + accountId + " at " + (host == null ? null : host.getHostUrl())
                + ", share location " + shareGeoLocation + "; no auctions run here");
    }
}
