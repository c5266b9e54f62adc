/*
 * Stores and reads app-wide settings, counters and one-shot flags as key/value pairs in a single
 * private SharedPreferences file, opened by name on every call from the held context. Getters pass
 * a default that is returned while a key has never been written. Setters and counters write
 * through an editor with apply(), which updates the in-memory values at once and saves to disk in
 * the background. Some getters have side effects or derived defaults, and the notice methods share
 * a times/frequency key pair per notice id that shouldShowNotice counts down.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.text.Strings;
import launcher.Launchers;

import java.util.Locale;

/**
 * Настройки любые
 */
public class AppPreferences implements NotificationSettings {

    /**
     * Every method looks up the preferences file through this context each time it runs.
     */
    public Context context;

    public AppPreferences(Context context)
    {
        this.context = context;
    }

    /**
     * Returns 0 until setPicturesAvailability writes the same picturesAvailability_V2 key.
     */
    public int getPicturesAvailability() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getInt("picturesAvailability_V2", 0);
    }

    /**
     * Read here and by incrementPlayedArticlesCount, which adds one to this value; 0 when never
     * written.
     */
    public int getPlayedArticlesCount() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getInt("played_articles_count", 0);
    }

    public int getPlayerListCount() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getInt("played_news_list_count", 0);
    }

    /**
     * Defaults to 0, so an install that never called setPreviousAppVersionCode reads 0.
     */
    public int getPreviousAppVersionCode() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getInt("previousAppVersionCode", 0);
    }

    public String getRegion() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Returns an empty string rather than null when no region is stored.
        return preferences.getString("region", "");
    }

    public int getStepToStartRatingDialog() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getInt("stepToStartRatingDialog", 0);
    }

    /**
     * Paired with setTimeToStartRatingCheck and reached through RatingAdapter; 0 when never set.
     */
    public long getTimeToStartRatingCheck() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getLong("timeToStartRatingCheck", 0l);
    }

    /**
     * Returns null while setUserId has never run, so callers must handle a missing id.
     */
    public String getUserId() {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return settings.getString("user_id", null);
    }

    /**
     * Defaults to 1 rather than 0 when no video setting has been saved.
     */
    public int getVideoSettings() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getInt("videoSettings", 1);
    }

    /**
     * Has a side effect: when the edit_my_news times key is absent it writes the reset values
     * (times -1, frequency 1) and returns false, so the first call returns false and every later
     * call returns true.
     */
    public boolean isMyNewsConfigured() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        if (!preferences.contains("notice_edit_my_news_times")) {
            resetEditMyNewsNotice();
            return false;
        }
        return true;
    }

    public boolean isNightModePopupShown() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getBoolean("night_mode_shown", false);
    }

    public boolean isNotificationsHelpShown() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getBoolean("notifications_shown", false);
    }

    /**
     * Reads the player_news_list_popup_shown key, so the result is false until that key is stored
     * as true.
     */
    public boolean isPlayerEnabled() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getBoolean("player_news_list_popup_shown", false);
    }

    /**
     * Counts down a per-notice counter under notice_<id>_times and decides from
     * notice_<id>_frequency whether this call shows the notice. Nothing is written and false is
     * returned while the times key is absent. Example with times 3 and frequency 2: successive
     * calls read 3, 2, 1, 0 and store 2, 1, 0, -1, returning false, true, false, true, then false
     * from then on.
     */
    public boolean shouldShowNotice(String noticeId) {
        String timesKey = String.format("notice_%s_times", noticeId);
        String frequencyKey = String.format("notice_%s_frequency", noticeId);
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        if (preferences.contains(timesKey)) {
            // счётчик уменьшается при каждом вызове, показ - когда он кратен частоте
            int times = preferences.getInt(timesKey, 1);
            // A negative counter ends the sequence; returning before the write keeps the stored
            // value from dropping further.
            if (times < 0)
                return false;
            // The decremented value is stored before the test, so the modulo below uses the value
            // read at the start of this call.
            preferences.edit().putInt(timesKey, times - 1).apply();
            // When the frequency key is missing the divisor is 1, so every non-negative count
            // shows the notice.
            if (times % preferences.getInt(frequencyKey, 1) == 0)
                return true;
        }
        return false;
    }

    public void enableEditMyNewsNotice() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Rewrites times as times*2+1 and frequency as frequency*2, each from its current value
        // with default 0. From the reset values (-1, 1) this gives times -1 and frequency 2, so
        // the counter stays negative; from times 1 and frequency 1 it gives 3 and 2.
        preferences.edit().putInt("notice_" + "edit_my_news" + "_times", preferences.getInt("notice_" + "edit_my_news" + "_times", 0) * 2 + 1).apply();
        preferences.edit().putInt("notice_" + "edit_my_news" + "_frequency", preferences.getInt("notice_" + "edit_my_news" + "_frequency", 0) * 2).apply();
    }

    public void setNightModePopupDelay(int delay) {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Stores under delay_before_show_night_mode_banner, the key getNightModePopupDelay reads
        // with default 30.
        preferences.edit().putInt("delay_before_show_night_mode_banner", delay).apply();
    }

    public void setNightModePopupShown() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("night_mode_shown", true).apply();
    }

    public void setNotificationsHelpShown() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("notifications_shown", true).apply();
    }

    public void setUserId(String cookie) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // The argument is stored under user_id regardless of its parameter name, and is what
        // getUserId returns.
        settings.edit().putString("user_id", cookie).apply();
    }

    public void resetEditMyNewsNotice() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Setting the counter to -1 makes shouldShowNotice return false for edit_my_news, and the
        // frequency goes back to 1; isMyNewsConfigured calls this on its first run.
        preferences.edit().putInt("notice_" + "edit_my_news" + "_times", -1).apply();
        preferences.edit().putInt("notice_" + "edit_my_news" + "_frequency", 1).apply();
    }

    public void setActivationStep(int step) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        settings.edit().putInt("activationStep", step).apply();
    }

    public void setCodeAuth(String step) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        settings.edit().putString("codeAuth", step).apply();
    }

    public void setCategoriesUpdateTime(long categoriesUpdateTime) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        settings.edit().putLong("categoriesUpdateTime", categoriesUpdateTime).apply();
    }

    public void setShrift(int value) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        settings.edit().putInt("shrift", value).apply();
    }

    public void setSoundEnabled(boolean value) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        settings.edit().putBoolean("isEnabledNotificationSound", value).apply();
    }

    public void setVibrationEnabled(boolean value) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        settings.edit().putBoolean("isEnabledNotificationVibration", value).apply();
    }

    /**
     * Notification flags default to true, so sound, vibration, notifications and quiet hours all
     * count as on until explicitly turned off.
     */
    @Override
    public boolean isVibrationEnabled() {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return settings.getBoolean("isEnabledNotificationVibration", true);
    }

    public void setNotificationsEnabled(boolean value) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        settings.edit().putBoolean("isNotification", value).apply();
    }

    @Override
    public boolean isNotificationEnabled() {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return settings.getBoolean("isNotification", true);
    }

    public void setQuietHoursEnabled(boolean value) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Writes isQuitHoursEnabled, the same spelling isQuietHoursEnabled reads; both must keep
        // that key for the setting to round-trip.
        settings.edit().putBoolean("isQuitHoursEnabled", value).apply();
    }

    @Override
    public String getLanguage() {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // With no stored language the default comes from the device locale: be when its language
        // code is be, otherwise ru. A value saved by setLanguage takes precedence once written.
        return settings.getString("language_settings", Strings.areEqual("be", Locale.getDefault().getLanguage()) ? "be" : "ru");
    }

    public void setLanguage(String string) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        settings.edit().putString("language_settings", string).apply();
    }

    @Override
    public boolean isQuietHoursEnabled() {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return settings.getBoolean("isQuitHoursEnabled", true);
    }

    public void setLastNewsUpdate(long time) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        settings.edit().putLong("lastNewsUpdate", time).apply();
    }

    @Override
    public boolean isSoundEnabled() {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return settings.getBoolean("isEnabledNotificationSound", true);
    }

    public void setLaunchCounter(int value) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        settings.edit().putInt("launchCounter", value).apply();
    }

    public void increaseNotLoadedNewsCount() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Reads the count with default 0 and writes it plus one as two separate steps, so the
        // first call stores 1.
        preferences.edit().putInt("not_loaded_news_count", preferences.getInt("not_loaded_news_count", 0) + 1).apply();
    }

    public void setNightModeSettings(int value) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        settings.edit().putInt("nightModeSettings", value).apply();
    }

    public void increaseNotReadedNewsCount() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Same read-plus-one pattern, on not_readed_news_count.
        preferences.edit().putInt("not_readed_news_count", preferences.getInt("not_readed_news_count", 0) + 1).apply();
    }

    public void setOfflineModeSettings(int value) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        settings.edit().putInt("offlineModeSettings", value).apply();
    }

    public void increaseOpenedNewsCount() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Same read-plus-one pattern, on opened_news_count.
        preferences.edit().putInt("opened_news_count", preferences.getInt("opened_news_count", 0) + 1).apply();
    }

    public void setPicturesAvailability(int count) {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        preferences.edit().putInt("picturesAvailability_V2", count).apply();
    }

    public void incrementPlayedArticlesCount() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Builds the new value from getPlayedArticlesCount, which reads the same file with default
        // 0, so the first call stores 1.
        preferences.edit().putInt("played_articles_count", this.getPlayedArticlesCount() + 1).apply();
    }

    public void setPreviousAppVersionCode(int code) {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        preferences.edit().putInt("previousAppVersionCode", code).apply();
    }

    public void incrementPlayerListCount() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Same pattern through getPlayerListCount on played_news_list_count.
        preferences.edit().putInt("played_news_list_count", this.getPlayerListCount() + 1).apply();
    }

    public void setStepToStartRatingDialog(int step) {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        preferences.edit().putInt("stepToStartRatingDialog", step).apply();
    }

    public void setMyNewsDefaults(int id) {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Overwrites my_news_defaults only while the stored value is not -1; an unset key reads as
        // 1, so the first call writes. Once -1 has been stored, by passing -1 here, later ids are
        // ignored.
        if (preferences.getInt("my_news_defaults", 1) != -1)
            preferences.edit().putInt("my_news_defaults", id).apply();
    }

    public void setTimeToStartRatingCheck(long time) {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        preferences.edit().putLong("timeToStartRatingCheck", time).apply();
    }

    public int getActivationStep() {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Returns 3 when no activation step has been stored.
        return settings.getInt("activationStep", 3);
    }

    public void setVideoSettings(int value) {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        preferences.edit().putInt("videoSettings", value).apply();
    }

    public long getCategoriesUpdateTime() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getLong("categoriesUpdateTime", 0l);
    }

    public int getNightModePopupDelay() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Returns 30 until setNightModePopupDelay stores a value.
        return preferences.getInt("delay_before_show_night_mode_banner", 30);
    }

    public int getShrift() {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return settings.getInt("shrift", 1);
    }

    public long getLastNewsUpdate() {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // -1 signals that setLastNewsUpdate has never run, since any stored time is returned
        // unchanged.
        return settings.getLong("lastNewsUpdate", -1);
    }

    /**
     * Uses 5 as the default; RatingAdapter reads the launch counter through this overload.
     */
    public int getLaunchCounter() {
        return this.getLaunchCounter(5);
    }

    public int getLaunchCounter(int value) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return settings.getInt("launchCounter", value);
    }

    public String getLauncher() {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // The default is the id of the first launcher from Launchers.getAll(); Java evaluates that
        // argument before the lookup, so getAll runs on every call even when a launcher is stored.
        return settings.getString("launcher", Launchers.getAll().get(0).getId());
    }

    public int getMyNewsDefaults() {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return settings.getInt("my_news_defaults", 1);
    }

    /**
     * The caller supplies the value returned while nightModeSettings is unset.
     */
    public int getNightModeSettings(int value) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return settings.getInt("nightModeSettings", value);
    }

    public int getNotLoadedNewsCount() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getInt("not_loaded_news_count", 0);
    }

    public int getNotReadedNewsCount() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getInt("not_readed_news_count", 0);
    }

    public int getOfflineModeSettings() {
        // Delegates with a default of 0.
        return this.getOfflineModeSettings(0);
    }

    public int getOfflineModeSettings(int value) {
        SharedPreferences settings = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return settings.getInt("offlineModeSettings", value);
    }

    public int getOpenedNewsCount() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getInt("opened_news_count", 0);
    }

    public int getOfflinePopupCount() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        return preferences.getInt("offline_popup_count", 0);
    }

    public void markOfflinePopupShown() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Adds one to what getOfflinePopupCount returns, so the count is 1 after the first shown
        // popup.
        preferences.edit().putInt("offline_popup_count", getOfflinePopupCount() + 1).apply();
    }

    public int getOfflineLaunchCount() {
        SharedPreferences preferences = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Returns 0 until offline_launch_count has been written.
        return preferences.getInt("offline_launch_count", 0);
    }
}
