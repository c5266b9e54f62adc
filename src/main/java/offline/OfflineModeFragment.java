/*
 * Offline setting screen: a switch stored through the preferred count, and a button that opens
 * OfflineActivity.
 */
package offline;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import base.BaseFragment;
import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;
import navigation.Navigator;

/**
 * Offline mode setting: whether news are kept for reading without a connection, with a shortcut
 * to load the archive now.
 */
public class OfflineModeFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_offline_mode;
    }

    @Override
    public int getTitleRes() {
        return R.string.title_offline_mode;
    }

    @Override
    public int getNavigationLevel() {
        return 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CompoundButton offlineSwitch = view.findViewById(R.id.offline_switch);
        // Any non-zero stored count shows the switch as on.
        offlineSwitch.setChecked(BaseApplication.getInstance().getPreferredCount() != 0);
        // The listener is attached after setChecked so the initial value writes nothing. Toggling
        // stores only 1 or 0, so a stored 5 becomes 1 after off and on.
        offlineSwitch.setOnCheckedChangeListener((button, checked) -> BaseApplication.getInstance().setPreferredCount(checked ? 1 : 0));
        // Starts OfflineActivity as a separate activity instead of a fragment in this host.
        view.findViewById(R.id.apply).setOnClickListener(v -> Navigator.start(getActivity(), OfflineActivity.class));
    }
}
