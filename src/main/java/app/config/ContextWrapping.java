/*
 * Builds a context whose resources use the language stored in the settings, leaving the given
 * context unchanged.
 */
package app.config;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

import settings.AppPreferences;

/**
 * Gives a context the app language chosen in the settings.
 */
public class ContextWrapping {

    public static Context wrap(AppPreferences settings, Context context) {
        Locale locale = new Locale(settings.getLanguage());
        // Only a copy is changed, so the passed context's configuration keeps its own locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
