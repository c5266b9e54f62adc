/*
 * Night-mode settings screen. A SwitchView header turns night mode on or off, and below it a
 * NightModeAdapter lists the AUTO option only while the switch is on. Turning the switch on stores
 * AUTO's value and turning it off stores NEVER's value; each value is sent to the server through
 * NewsRepository on the io scheduler, saved in AppPreferences and tracked. The list is then
 * rebuilt so its checkbox reads the new setting.
 */
package settings.nightmode;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.core.dispatch.NewsRepository;
import app.text.Log2;
import app.text.MapUtils;
import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import by.melvono.core.data.preferences.SimplePreferences;
import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;
import by.dalviria.android.fragment.preferences.SwitchView;

import settings.AppPreferences;

import base.BaseFragment;

import java.util.Collections;

import common.AppContextProvider;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.internal.functions.Functions;
import errors.ErrorConsumer;
import androidx.core.util.Pair;

public class NightModeFragment extends BaseFragment {

    public ListView listView;
    public AppPreferences settings;

    @Override
    public int getTitleRes() {
        return R.string.title_night_mode;
    }

    @Override
    public int getNavigationLevel() {
        return 1;
    }

    @Override
    public AppContextProvider<String> getAnalyticsScreen() {
        return AppContextProvider.of("SettingsNightMode");
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed: the host activity gets result code 3 and finishes.
        getActivity().setResult(3);
        getActivity().finish();
        return true;
    }


    /**
     * Builds a new adapter on each call, so the AUTO row rereads the stored setting; passing false
     * empties the list.
     */
    public final void updateAdapter(boolean checked) {
        if (checked) {
            // The tag matches this screen's analytics name, so the adapter's events are reported
            // under the same screen.
            listView.setAdapter(new NightModeAdapter(getActivity(), Collections.singletonList(NightModeOption.AUTO), settings, "SettingsNightMode"));
        } else {
            listView.setAdapter(null);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_night_mode_settings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        settings = new AppPreferences(getActivity());
        final NewsRepository saver = new NewsRepository(BaseApplication.getInstance().getApi());

        final SwitchView switchView = new SwitchView(getContext());
        // The switch is on unless the stored value equals NEVER's 1. A missing setting defaults to
        // AUTO's 0 and so shows on, and a stored 2 also shows on.
        switchView.setChecked(settings.getNightModeSettings(NightModeOption.AUTO.getValue()) !=
                NightModeOption.NEVER.getValue());

        switchView.setText(getResources().getString(R.string.title_night_mode));
        listView.addHeaderView(switchView);
        // The list matches the initial switch state before the listener is attached, so opening
        // the screen writes nothing.
        updateAdapter(switchView.isToggleChecked());
        switchView.setCheckedChangedListener(isChecked -> applyNightMode(saver, isChecked));

    }

    private void applyNightMode(NewsRepository saver, boolean isChecked) {
        if (isChecked) {
            saver.checkPreferences(getActivity(), new SimplePreferences(MapUtils.mapOf(
                    new Pair<>("night_mode", NightModeOption.AUTO.getValue())
            ))).subscribeOn(Schedulers.io()).subscribe(Functions.emptyConsumer(), new ErrorConsumer());

            settings.setNightModeSettings(NightModeOption.AUTO.getValue());

            Log2.getHelper(ScreenEventTracker.class)
                    .trackEvent(getAnalyticsScreen(), new AnalyticsEvent("settings", "night_mode", "on"));
        } else {
            saver.checkPreferences(getActivity(), new SimplePreferences(MapUtils.mapOf(
                    new Pair<>("night_mode", NightModeOption.NEVER.getValue())
            ))).subscribeOn(Schedulers.io()).subscribe(Functions.emptyConsumer(), new ErrorConsumer());

            settings.setNightModeSettings(NightModeOption.NEVER.getValue());

            Log2.getHelper(ScreenEventTracker.class)
                    .trackEvent(getAnalyticsScreen(), new AnalyticsEvent("settings", "night_mode", "off"));
        }
        // Runs after the setting is saved, so turning the switch on shows the AUTO row checked,
        // because the stored 0 matches AUTO's value.
        updateAdapter(isChecked);
    }
}
