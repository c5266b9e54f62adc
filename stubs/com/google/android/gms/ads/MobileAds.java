// Stand-in for Google Mobile Ads' MobileAds (not served here): there is no ad network, so initialising only notes that ads show as placeholders.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.i("MobileAds", "No ad network here; ads show as placeholders in " + context.getPackageName());
    }
}
