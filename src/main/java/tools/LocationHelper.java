/*
 * Picks the most recent last-known location across the enabled location providers.
 */
package tools;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;

import common.AppContextProvider;

public class LocationHelper {

    /**
     * The newest last known fix of all providers, if any.
     */
    @SuppressLint("MissingPermission")
    public static AppContextProvider<Location> getLastKnown(LocationManager locationManager) {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the greatest getTime; a provider without a fix is skipped, and on
            // equal times the earlier provider wins.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // best is still null here when no enabled provider has a fix.
        return AppContextProvider.ofNullable(best);
    }
}
