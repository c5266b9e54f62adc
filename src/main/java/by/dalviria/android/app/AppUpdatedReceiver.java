/*
 * Reacts to the package-replaced broadcast by adjusting the private "app.BaseApplication__Config"
 * preferences. It drops the "isOffLine" key, seeds default counters only where a key is missing,
 * and resets the root URL for installs whose stored version code is old. The notice defaults
 * depend on an asynchronous hidden-categories request, so applyNoticeDefaults writes them later
 * and only when that request succeeds.
 */
package by.dalviria.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import by.melvono.core.server.http.rest.LocalServerConfig;
import by.melvono.core.service.api.TutByClientApi;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

import app.text.CollectionUtils;

public class AppUpdatedReceiver extends BroadcastReceiver {

    // Migrates stored configuration after the app has been updated.
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this action is handled; getAction() must not be null here, or equals throws.
        if(intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {

            SharedPreferences config = BaseApplication.getInstance().getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);

            if(config.contains("isOffLine")) {
                config.edit().remove("isOffLine").apply();
            }

            if(!config.contains("notice_edit_my_news_times")) {
                // On failure the error is only printed, so the notice key stays absent and the
                // request is tried again on the next update.
                BaseApplication.getInstance().getApi().getHiddenCategories().subscribeOn(Schedulers.io()).subscribe(hiddenCategories -> {
                    applyNoticeDefaults(config, hiddenCategories);
                }, Throwable::printStackTrace);
            }

            // Each default is written only when its key is absent, so values set earlier survive
            // repeated updates.
            if(!config.contains("news_count_to_show_widgets_popup")) {
                config.edit()
                        .putInt("news_count_to_show_widgets_popup", 20)
                        .apply();
            }

            if (!config.contains("app_starts_count")) {
                config.edit().putInt("app_starts_count", 10).apply();
            }

            // A missing previousAppVersionCode reads as 0, so it also resets rootUrl: 0 or 238
            // resets it to the first of ROOT_URLS, while 239 keeps it.
            if (config.getInt("previousAppVersionCode", 0) <= 238) {
                new LocalServerConfig(context).updateRootUrl(TutByClientApi.ROOT_URLS.get(0));
            }
        }
    }

    /**
     * With no hidden categories the notice counters are 29 and 3. Otherwise they are 24 and 5, and
     * my_news_defaults becomes -1. Each value is written through its own editor.
     */
    public static void applyNoticeDefaults(SharedPreferences settings, List hiddenCategories) {
        if(CollectionUtils.isEmpty(hiddenCategories)) {
            settings.edit().putInt("notice_edit_my_news_times", 29).apply();
            settings.edit().putInt("notice_edit_my_news_frequency", 3).apply();
        } else {
            settings.edit().putInt("notice_edit_my_news_times", 24).apply();
            settings.edit().putInt("notice_edit_my_news_frequency", 5).apply();
            settings.edit().putInt("my_news_defaults", -1).apply();
        }
    }
}
