/*
 * Offers three selectable modes, each tied to an integer preference value read from resources when
 * the constant is built and to a title string resource. Whether a mode is selected is read from,
 * and written to, the single integer that AppPreferences exposes through getPicturesAvailability
 * and setPicturesAvailability. Constructing the constants calls AppContext.get(), so that must
 * return a usable context when the enum is first touched.
 */
package app.settings;

import options.SyncModeOption;

import android.content.Context;
import android.content.res.Resources;

import by.dalviria.android.R;

import app.debug.AppContext;

import settings.AppPreferences;

public enum AutoUpdateMode implements SyncModeOption {
    /* Add constants to #allModes() methods if needed */
    Always(R.integer.key_always, R.string.title_always, "Всегда"),
    OnlyOnWiFi(R.integer.key_only_on_wi_fi, R.string.only_on_wi_fi, "Только при wi-fi"),
    Never(R.integer.key_never, R.string.title_never, "Никогда");


    /**
     * Returns a new array on each call, in declaration order, so callers may change it without
     * affecting other callers.
     */
    public static AutoUpdateMode[] allModes() {
        return new AutoUpdateMode[]{
                Always,
                OnlyOnWiFi,
                Never
        };
    }

    public final int prefValue;
    public final int titleResId;
    public final AppPreferences settings;
    public final String label;
    AutoUpdateMode(final int typeId, final int titleResId, String string) {
        Context context = AppContext.get();
        // The stored value comes from an integer resource, not the ordinal, so reordering
        // constants leaves saved settings valid.
        this.prefValue = context.getResources().getInteger(typeId);
        this.titleResId = titleResId;
        settings = new AppPreferences(context);
        label = string;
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
        // If two resources ever held the same integer, both constants would report selected.
        return this.prefValue == this.settings.getPicturesAvailability();
    }

    @Override
    public int getValue() {
        return this.prefValue;
    }

    @Override
    public void apply(boolean apply) {
        // A false argument changes nothing; deselecting is only done by applying another mode.
        if (apply) this.settings.setPicturesAvailability(this.prefValue);
    }

    public int getTitleRes() {
        return titleResId;
    }
}
