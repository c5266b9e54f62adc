/*
 * Lists the video autoplay choices as selectable options, each tied to an integer resource that is
 * stored in the app preferences as the video setting. isSelected compares that number with the
 * stored one, and apply(true) writes it.
 */
package video;

import options.SyncModeOption;

import android.content.Context;
import android.content.res.Resources;

import by.dalviria.android.R;

import app.debug.AppContext;

import settings.AppPreferences;

public enum AutoplayMode implements SyncModeOption {
    Always(R.integer.key_always, R.string.title_always, "Всегда"),
    OnlyOnWiFi(R.integer.key_only_on_wi_fi, R.string.only_on_wi_fi, "Только при wi-fi"),
    Never(R.integer.key_never, R.string.title_never, "Никогда");

    public final int prefValue;
    public final int titleResId;
    public final AppPreferences settings;
    public final String label;

    /**
     * Runs when the enum class is initialised, so AppContext.get() must already return a context;
     * each constant builds its own AppPreferences from it.
     */
    AutoplayMode(final int typeId, final int titleResId, String label) {
        Context context = AppContext.get();
        this.prefValue = context.getResources().getInteger(typeId);
        this.titleResId = titleResId;
        this.settings = new AppPreferences(context);
        this.label = label;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(this.titleResId);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public boolean isSelected() {
        // No constant counts as selected when the stored value matches none of the three resource
        // integers.
        return this.prefValue == this.settings.getVideoSettings();
    }

    @Override
    public int getValue() {
        return this.prefValue;
    }

    @Override
    public void apply(boolean apply) {
        // apply(false) leaves the setting untouched.
        if (apply) this.settings.setVideoSettings(this.prefValue);
    }
}
