/*
 * Shows the signed-in login on its layout and offers a logout button; when no account is found as
 * the view is created, it logs out at once. Logging out pops the back stack, clears every stored
 * account and, inside AuthorizationActivity, switches to the login screen.
 */
package app.auth;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import by.dalviria.android.R;
import by.dalviria.android.activity.authorization.AuthorizationActivity;

import base.BaseFragment;

import settings.AccountHelper;

public class AuthorizationFragment extends BaseFragment {
    public TextView loginNameView;

    @Override
    public int getTitleRes() {
        return R.string.authorization;
    }

    @Override
    public int getNavigationLevel() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_autorized;
    }

    private void onLogoutClick(View view) {
        logout();
    }

    /**
     * popBackStack only schedules the pop, so account removal runs before the pop takes effect;
     * the login fragment is shown only when the host activity is an AuthorizationActivity.
     */
    public void logout() {
        getActivity().getSupportFragmentManager().popBackStack();
        AccountHelper.removeAllAccounts(getActivity());
        if (getActivity() instanceof AuthorizationActivity) {
            ((AuthorizationActivity)getActivity()).showLoginFragment();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginNameView = (TextView)view.findViewById(R.id.login_name);
        view.findViewById(R.id.logout).setOnClickListener(this::onLogoutClick);

        if (AccountHelper.getAccount(AccountManager.get(getContext())) != null) {
            loginNameView.setText(AccountHelper.getLogin(getContext()));
        } else {
            logout();
        }
    }
}
