/*
 * Hosts one settings fragment whose class arrives in the intent extra "settings_fragment", inside
 * the layout with a back arrow. The drawer toggle, the home button that finishes with RESULT_OK,
 * and the forwarding of openFragment to BaseMenuFragmentActivity behave as in the authorization
 * screen, but there is no account logic or screen tracking here.
 */
package by.dalviria.android.activity.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import news.base.BaseNewsActivity;
import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.shared.ui.menu.NoSelectionMenuItem;

import common.AppContextProvider;

import base.BaseFragment;

public class SimplePreferencesActivity extends BaseNewsActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_back;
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
        // Toggling the drawer navigates back instead.
        navigateBack();
    }

    @Override
    public void openFragment(Class<? extends BaseFragment> fragmentClass, Bundle args) {
        resetNavigation();
        onItemSelected(new NoSelectionMenuItem());

        Intent intent = new Intent(this, BaseMenuFragmentActivity.class);
        // The target screen reads the class and arguments from these two extras.
        intent.putExtra("fragment", fragmentClass);
        intent.putExtra("arguments", args);

        startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The settings screen to show is passed as a fragment class in the intent.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // The extra is cast to a raw Class without a check, and the application context is
            // passed rather than the activity, with no arguments.
            openFragmentForResult(AppContextProvider.empty(), ((Class) getIntent().getSerializableExtra("settings_fragment")), null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing with RESULT_OK lets a caller waiting for a result know the screen was closed
        // through the home button.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_OK);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
