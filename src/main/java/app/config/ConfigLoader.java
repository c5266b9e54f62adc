/*
 * Wraps the remote config fetch in a Single. A failed fetch is reported as an empty provider
 * rather than as an error.
 */
package app.config;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import common.AppContextProvider;

import io.reactivex.Single;

/**
 * Fetches and activates the remote config; a failed fetch gives an empty provider.
 */
public class ConfigLoader {

    public static Single<AppContextProvider<FirebaseRemoteConfig>> load(Context context) {
        return Single.create(emitter -> {
            FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
            // Runnable::run as the executor runs the listener on whatever thread completes the
            // task.
            config.fetchAndActivate().addOnCompleteListener(Runnable::run, task ->
                    emitter.onSuccess(task.isSuccessful() ? AppContextProvider.of(config) : AppContextProvider.empty()));
        });
    }
}
