/*
 * Shows each NightModeOption as a checkable row bound to the stored night-mode setting. A tap on
 * the row flips the checkbox, and the checkbox's listener does the work: checking writes the
 * option's value and unchecking writes its flag. Either way the value goes to the server through
 * NewsRepository.checkPreferences on the io scheduler, into AppPreferences, and to the screen
 * tracker.
 */
package settings.nightmode;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.adapter.ListBackedAdapter;
import app.core.dispatch.NewsRepository;
import app.text.Log2;
import app.text.MapUtils;
import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import by.melvono.core.data.preferences.SimplePreferences;
import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;

import settings.AppPreferences;

import java.util.List;

import common.AppContextProvider;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.internal.functions.Functions;
import errors.ErrorConsumer;
import androidx.core.util.Pair;

public class NightModeAdapter extends ListBackedAdapter<NightModeOption> {

    public final Activity activity;
    public final AppPreferences settings;
    /**
     * Screen name passed to the tracker with each event.
     */
    public final String tag;
    public final NewsRepository saver;

    public NightModeAdapter(Activity activity, List<NightModeOption> list, AppPreferences settings, String tag) {
        super(list);
        this.activity = activity;
        this.settings = settings;
        this.tag = tag;
        saver = new NewsRepository(BaseApplication.getInstance().getApi());

    }

    /**
     * Flipping the checkbox fires its OnCheckedChangeListener, so a tap on the row takes the same
     * path as a tap on the box.
     */
    public static void toggle(final CheckBox checkBox, final View view) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    private void onNightModeChanged(NightModeOption nightModeOption, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The server write is fire-and-forget: success is ignored, failures go to
            // ErrorConsumer, and the local setting below is written without waiting.
            saver.checkPreferences(activity, new SimplePreferences(MapUtils.mapOf(
                    new Pair<>("night_mode", nightModeOption.getValue())
            ))).subscribeOn(Schedulers.io()).subscribe(Functions.emptyConsumer(), new ErrorConsumer());

            settings.setNightModeSettings(nightModeOption.getValue());

            Log2.getHelper(ScreenEventTracker.class)
                    .trackEvent(AppContextProvider.ofNullable(tag), new AnalyticsEvent("settings", "night_mode", "auto_on"));
        } else {
            saver.checkPreferences(activity, new SimplePreferences(MapUtils.mapOf(
                    new Pair<>("night_mode", nightModeOption.getFlag())
            ))).subscribeOn(Schedulers.io()).subscribe(Functions.emptyConsumer(), new ErrorConsumer());

            // Example: unchecking AUTO stores its flag 2 instead of its value 0.
            settings.setNightModeSettings(nightModeOption.getFlag());

            Log2.getHelper(ScreenEventTracker.class)
                    .trackEvent(AppContextProvider.ofNullable(tag), new AnalyticsEvent("settings", "night_mode", "auto_off"));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_checkable_preference, parent, false);
        final NightModeOption nightModeOption = getItem(position);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        view.setOnClickListener(v -> toggle(checkBox, v));
        ((TextView) view.findViewById(R.id.name)).setText(activity.getResources().getString(nightModeOption.getTitleRes()));
        // A missing setting reads as 0, so AUTO, whose value is 0, starts checked.
        checkBox.setChecked(settings.getNightModeSettings(0) == nightModeOption.getValue());
        // The listener is attached after setChecked, so setting the initial state triggers no
        // write.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked)
                -> onNightModeChanged(nightModeOption, buttonView, isChecked));
        return view;
    }
}
