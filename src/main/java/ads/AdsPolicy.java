package ads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import common.AppContextProvider;

/**
 * Which article ads the remote config allows; without a config they are allowed.
 */
public class AdsPolicy {

	public static Boolean isArticleAdsEnabled(AppContextProvider config) {
		return !config.isPresent() || ((FirebaseRemoteConfig) config.get()).getBoolean("is_article_ads_enabled");
	}

	public static Boolean isTopAdEnabled(AppContextProvider config) {
		return !config.isPresent() || ((FirebaseRemoteConfig) config.get()).getBoolean("is_top_ad_enabled");
	}
}
