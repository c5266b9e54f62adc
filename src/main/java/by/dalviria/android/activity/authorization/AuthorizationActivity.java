/*
 * Chooses between a login screen and an account screen, depending on whether AccountManager holds
 * any account of type "by.dalviria.android.news", and switches between them as the fragments report
 * changes. onCreate registers accountListener with both LoginFragment and AuthorizationFragment,
 * and onDestroy unregisters it from both, so events reach the activity only while it is alive. The
 * first fragment is chosen by checkAccounts, which stores the first result in hasNewsAccount and
 * replaces the container content. Requests to open any other fragment leave this screen and go to
 * a new BaseMenuFragmentActivity.
 */
package by.dalviria.android.activity.authorization;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.auth.AuthorizationFragment;
import app.auth.LoginFragment;
import news.base.BaseNewsActivity;
import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.shared.ui.menu.NoSelectionMenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;

import base.BaseFragment;

import app.tracking.ScreenEventTracker;

import app.text.Log2;

public class AuthorizationActivity extends BaseNewsActivity {

    // Rebuilds the screen when one of the fragments reports an account change.
    public BaseNewsActivity.EventCallback accountListener = new BaseNewsActivity.EventCallback() {
        @Override
        public void onEvent(Object... args) {
            // An event with no arguments, or whose first argument is not an AccountManager, is
            // ignored.
            if (args.length > 0 && args[0] instanceof AccountManager) {
                getSupportFragmentManager().popBackStack();
                checkAccounts(((AccountManager) args[0]));
                // checkAccounts has already swapped the fragment for the current account state
                // before the activity is rebuilt.
                recreate();
            }
        }
    };

    /**
     * A boxed Boolean, so null means no check has happened yet; after the first checkAccounts call
     * it keeps that first answer.
     */
    public Boolean hasNewsAccount;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_authorization;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    public int getAppBarId() {
        return R.id.app_bar;
    }

    @Override
    public int getDrawerLayoutId() {
        return R.id.drawerLayout;
    }

    @Override
    public int getContainerResId() {
        return R.id.primaryLayout;
    }

    @Override
    public int getSelectedGroup() {
        return -1;
    }

    @Override
    public void onToggleDrawer() {
        // The drawer toggle acts as a back action on this screen instead of opening a drawer.
        navigateBack();
    }

    // Only the first check decides whether an account was present.
    public final void initHasNewsAccount(boolean account) {
        if (hasNewsAccount == null) {
            hasNewsAccount = account;
        }
    }

    public void checkAccounts(final AccountManager accountManager) {
        // Any account of this type counts: one or more accounts shows AuthorizationFragment, and
        // zero shows LoginFragment.
        Account[] accounts = accountManager.getAccountsByType("by.dalviria.android.news");
        if (accounts.length > 0) {
            initHasNewsAccount(true);
            showNewsFragment();
        } else {
            initHasNewsAccount(false);
            showLoginFragment();
        }
    }

    public void showLoginFragment() {
        // The activity's own intent extras are passed on to LoginFragment; with no intent or no
        // extras the fragment gets null arguments.
        android.os.Bundle args = getIntent() != null ? getIntent().getExtras() : null;
        showFragment(findOrCreateFragment(LoginFragment.class, args), args);
    }

    public final void showNewsFragment() {
        showFragment(findOrCreateFragment(AuthorizationFragment.class, null), null);
    }

    @Override
    public void openFragment(Class<? extends BaseFragment> fragmentClass, Bundle args) {
        // Navigation is reset and a no-selection menu item is marked before leaving; the target
        // class and arguments travel under the extras "fragment" and "arguments".
        resetNavigation();
        onItemSelected(new NoSelectionMenuItem());

        Intent intent = new Intent(this, BaseMenuFragmentActivity.class);
        intent.putExtra("fragment", fragmentClass);
        intent.putExtra("arguments", args);

        startActivity(intent);
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerListener(LoginFragment.class, this, accountListener);
        registerListener(AuthorizationFragment.class, this, accountListener);

        // The account check, and with it the first fragment, runs only when n0() returns zero.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            checkAccounts(AccountManager.get(this));
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the two registrations made in onCreate.
        unregisterListener(AuthorizationFragment.class, accountListener);
        unregisterListener(LoginFragment.class, accountListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen with RESULT_OK instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_OK);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so the analytics start and stop calls stay
        // balanced.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        // No tracker names are given, so the registered ScreenEventTracker chooses where this
        // screen view goes.
        Log2.getHelper(ScreenEventTracker.class).trackScreen(this, "SettingsAuthorization");
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
