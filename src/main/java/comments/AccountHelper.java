/*
 * Wraps the Android AccountManager for a single account type. The constructor caches the first
 * account of that type, and the getters read that account's name and user-data entries. Login
 * state is checked through settings.AccountHelper, not through the cached account. The static
 * helpers either run a callback at once for a logged-in user, or open the registration screen and
 * run it after an account event reports a login. requestLogin removes the cached account, choosing
 * the removal call by API level, and then calls the consumer.
 */
package comments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import app.auth.AuthorizationFragment;
import app.auth.RegistrationFragment;

import news.base.BaseNewsActivity;

import base.BaseFragment;

import androidx.core.util.Consumer;

public class AccountHelper {

	public interface Callback {

		void onComplete();
	}

	public Context context;
	public Account account;
	public AccountManager accountManager;

	public AccountHelper(Context context) {
		this.context = context;

		accountManager = AccountManager.get(context);
		// accountManager must be set before this call because findAccount queries it; account
		// stays null when no account of the type exists.
		findAccount();
	}

	public String getLogin() {
		return account != null ? account.name : null;
	}

	/**
	 * Reads user data from the account cached at construction or by the last findAccount call, so
	 * call findAccount again if accounts may have changed.
	 */
	public String getCookie() {
		return accountManager.getUserData(account, "by.dalviria.android.USER_DATA_COOKIE2");
	}

	public String getTutUid() {
		return accountManager.getUserData(account, "by.dalviria.android.TUTUID");
	}

	public boolean isAuthorized() {
		// Does not look at the cached account field, so it can disagree with getLogin.
		return settings.AccountHelper.isLoggedIn(context);
	}

	public static void runAuthorized(final BaseFragment fragment, final Callback callback) {
		// The keyboard is hidden on both branches, before any callback or login screen.
		fragment.getBaseActivity().hideKeyboardFromFocus();
		if (settings.AccountHelper.isLoggedIn(fragment.getContext())) {
			callback.onComplete();
		} else {
			launchLogin(fragment, callback);
		}
	}

	@SuppressLint("NewApi")
	public void requestLogin(Activity activity, final Consumer<Void> callback) {
		// The overload taking an Activity exists from API 22 and its future yields a Bundle; older
		// devices use the overload whose future yields a Boolean.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			accountManager.removeAccount(account, activity, future -> finishRemoveAccount(callback, future), null);
		} else {
			accountManager.removeAccount(account, future -> finishRemoveAccountLegacy(callback, future), null);
		}
	}

	public final Account findAccount() {
		// Reset first so that an account removed since the last lookup is not kept when the query
		// returns nothing.
		account = null;
		final Account[] accounts = accountManager.getAccountsByType("by.dalviria.android.news");
		if (accounts.length > 0) {
			account = accounts[0];
		}
		return account;
	}

	public static void launchLogin(final BaseFragment fragment, final Callback callback) {
		// Leaves the login screens once an account event arrives and the user is logged in
		final BaseNewsActivity.EventCallback listener = args -> {
			// Events whose first argument is not an AccountManager, or that arrive while still
			// logged out, are ignored, so the login screen stays open until a login succeeds.
			if (args.length > 0 && args[0] instanceof AccountManager && settings.AccountHelper.isLoggedIn(fragment.getContext())) {
				fragment.getActivity().getSupportFragmentManager().popBackStackImmediate();
				if (callback != null) {
					callback.onComplete();
				}
			}
		};
		// The same listener is registered for both fragments, so finishing in either one completes
		// the flow.
		fragment.getBaseActivity().registerListener(RegistrationFragment.class, fragment, listener);
		fragment.getBaseActivity().registerListener(AuthorizationFragment.class, fragment, listener);
		fragment.getBaseActivity().replaceFragment(new RegistrationFragment());
	}

	public static void finishRemoveAccount(final Consumer<Void> callback, AccountManagerFuture<Bundle> accountManagerFuture) {
		// The future's result is not read; the consumer runs once removal finishes, whatever the
		// outcome.
		callback.accept(null);
	}

	public static void finishRemoveAccountLegacy(final Consumer<Void> callback, AccountManagerFuture<Boolean> accountManagerFuture) {
		callback.accept(null);
	}
}
