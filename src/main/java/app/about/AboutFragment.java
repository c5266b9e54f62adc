/*
 * Gives the base fragment the about layout and title. Once the view exists, it fills the title
 * field with the label that AppInfo.getOwnAppLabel returns for this fragment's context.
 */
package app.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.text.AppInfo;
import base.BaseFragment;
import by.dalviria.android.R;

/**
 * About screen: the application's name and version.
 */
public class AboutFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public int getTitleRes() {
        return R.string.menu_about;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText(AppInfo.getOwnAppLabel(requireContext(), true));
    }
}
