/*
 * Binds three notification switches to the settings object reached through
 * BaseApplication.getInstance().getSettings(). Each constant pairs a title resource, a description
 * resource, a label, and a reader/writer pair of the static methods below. isSelected and getValue
 * call the reader on every call, so the enum caches nothing and always reflects the current
 * setting. apply pushes a new value through the writer.
 */
package app.settings2;

import android.content.res.Resources;

import androidx.core.util.Consumer;
import androidx.core.util.Supplier;
import options.SyncModeOption;

import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;

public enum NotificationSetting implements SyncModeOption {
    /**
     * A descriptionRes of 0 marks a constant with no description; of the three, only QUITE_HOURS
     * has one.
     */
    WITH_SOUND(R.string.with_sound, 0, "Звук", NotificationSetting::readSound, NotificationSetting::writeSound),
    WITH_VIBRATION(R.string.with_vibration, 0, "Вибрация", NotificationSetting::readVibration, NotificationSetting::writeVibration),
    QUITE_HOURS(R.string.quite_hours, R.string.quite_hours_description, "Тихие часы", NotificationSetting::readQuietHours, NotificationSetting::writeQuietHours);

    public final int descriptionRes;
    public final String label;
    public final Supplier<Boolean> reader;
    public final int titleRes;
    public final Consumer<Boolean> writer;

    /**
     * Builds a new array on each call, listing the constants in declaration order, so callers may
     * change it freely.
     */
    public static NotificationSetting[] allValues() {
        return new NotificationSetting[]{WITH_SOUND, WITH_VIBRATION, QUITE_HOURS};
    }

    public static Boolean readSound() {
        return BaseApplication.getInstance().getSettings().isSoundEnabled();
    }

    public static void writeSound(Boolean enabled) {
        BaseApplication.getInstance().getSettings().setSoundEnabled(enabled);
    }

    public static Boolean readVibration() {
        return BaseApplication.getInstance().getSettings().isVibrationEnabled();
    }

    public static void writeVibration(Boolean value) {
        BaseApplication.getInstance().getSettings().setVibrationEnabled(value);
    }

    public static Boolean readQuietHours() {
        return BaseApplication.getInstance().getSettings().isQuietHoursEnabled();
    }

    public static void writeQuietHours(Boolean value) {
        BaseApplication.getInstance().getSettings().setQuietHoursEnabled(value);
    }

    NotificationSetting(int titleRes, int descriptionRes, String label, Supplier<Boolean> reader, Consumer<Boolean> writer) {
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.label = label;
        this.reader = reader;
        this.writer = writer;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public boolean isSelected() {
        // The reader returns a boxed Boolean; booleanValue() unboxes it, so a null from the
        // settings throws NullPointerException here.
        return this.reader.get().booleanValue();
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(this.titleRes);
    }

    @Override
    public int getValue() {
        // Maps the live state to 1 when enabled and 0 otherwise, reading the setting again through
        // isSelected.
        return isSelected() ? 1 : 0;
    }

    @Override
    public void apply(boolean enabled) {
        // The primitive is autoboxed to Boolean for the Consumer and written straight through to
        // the settings.
        this.writer.accept(enabled);
    }
}
