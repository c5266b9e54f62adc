/*
 * Account authenticator backed by AccountManager. addAccount answers with an intent for
 * AuthorizationActivity, which carries the caller's response so that activity can report back.
 * Editing properties, getting tokens and updating credentials throw UnsupportedOperationException.
 * confirmCredentials and getAuthTokenLabel return null, and hasFeatures answers false.
 */
package authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import by.dalviria.android.activity.authorization.AuthorizationActivity;

/**
 * The authenticator of the app's accounts: adding an account opens the login screen; accounts
 * keep no password or token, only the user data the login stores.
 */
public class AuthenticatorWrapper extends AbstractAccountAuthenticator {
    /**
     * Used to build the intent that opens the authorization screen.
     */
    public final Context context;

    public AuthenticatorWrapper(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        final Intent intent = new Intent(context, AuthorizationActivity.class);
        // The response rides in the intent so the activity can later deliver the result or
        // cancellation to whoever asked AccountManager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        // A result holding KEY_INTENT tells AccountManager to launch this intent instead of
        // treating the bundle as a finished answer.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        final Bundle result = new Bundle();
        // Every feature query gets false, so callers filtering accounts by feature find none of
        // this type.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
