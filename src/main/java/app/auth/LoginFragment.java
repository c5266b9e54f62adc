/*
 * Takes a login and password and sends them to the client API through the base fragment's
 * scheduler and disposable helpers. On success it writes an account with login, cookie and user id
 * to AccountManager. Success and failure both hide the progress shown at the start. Failure and
 * blank input both show the same failed-login toast.
 */
package app.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import by.dalviria.android.R;
import by.melvono.core.data.auth.AuthorizationResult;

import base.BaseFragment;

/**
 * Signs in through the server and stores the account with the user data the rest of the app
 * reads; then tells the listeners registered under this fragment's class.
 */
public class LoginFragment extends BaseFragment {
    public EditText loginView;
    public EditText passwordView;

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
        return R.layout.fragment_login;
    }

    @Override
    public int getRootViewId() {
        return R.id.progress;
    }

    private void onSignInClick(View view) {
        // Only the login is trimmed; the password is sent exactly as typed.
        final String login = loginView.getText().toString().trim();
        final String password = passwordView.getText().toString();
        // Blank input is refused before any request, with no progress shown.
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            Toast.makeText(getContext(), R.string.error_login_failed, Toast.LENGTH_LONG).show();
            return;
        }
        showProgress();
        // Registered with addDisposable; the result goes to onAuthorized and any error to
        // onAuthorizationError.
        addDisposable(applySchedulers(getApi().getTutByClientApi().authorize(login, password))
                .subscribe(this::onAuthorized, this::onAuthorizationError));
    }

    public void onAuthorized(AuthorizationResult result) {
        hideProgress();
        final AccountManager accountManager = AccountManager.get(getContext());
        final Bundle userData = new Bundle();
        userData.putString("by.dalviria.android.USER_DATA_LOGIN", result.getProfile().getLogin());
        userData.putString("by.dalviria.android.USER_DATA_COOKIE", result.getCookie());
        userData.putString("by.dalviria.android.USER_DATA_COOKIE2", result.getCookie());
        userData.putString("by.dalviria.android.TUTUID", result.getProfile().getUserId());
        // The account gets no password; login, cookie and user id live only in the user data
        // bundle.
        accountManager.addAccountExplicitly(new Account(result.getProfile().getLogin(), "by.dalviria.android.news"), null, userData);
        // getClass gives the runtime class, so a RegistrationFragment notifies listeners
        // registered under RegistrationFragment, not LoginFragment; the AccountManager is the
        // payload.
        getBaseActivity().notifyListeners(getClass(), accountManager);
    }

    public void onAuthorizationError(Throwable error) {
        hideProgress();
        Toast.makeText(getContext(), R.string.error_login_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginView = view.findViewById(R.id.login);
        passwordView = view.findViewById(R.id.password);
        view.findViewById(R.id.sign_in).setOnClickListener(this::onSignInClick);
    }
}
