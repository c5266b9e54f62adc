package flags;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import common.AppContextProvider;

public final class ConfigFlags {

    /**
     * Ads in lists are on when the remote config is absent or allows them.
     */
    public static Boolean isEnabled(AppContextProvider<FirebaseRemoteConfig> config) {
        return !config.isPresent() || config.get().getBoolean("has_ads_in_list");
    }
}
