/*
 * Base activity that hosts fragments in one container and keeps a custom Toolbar in step with the
 * current fragment. Fragments are found or created by a class-based tag, then committed into the
 * container either onto the back stack or after clearing it. Each commit, back-stack change and
 * fragment resume calls updateToolbar to reset the title, logo and navigation icon. The icon's
 * click either walks back or toggles the drawer, depending on the fragment's navigation level. All
 * dialogs share the tag "dialog", so only one is tracked at a time.
 */
package app.toolbar;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import by.dalviria.android.R;
import app.resources2.StringIds;
import app.text.BundleUtils;

import by.dalviria.shared.ui.widgets.Toolbar;

import presenter.Presenter;

import common.AppContextProvider;

import base.BaseFragment;

public abstract class ToolbarActivity extends AppCompatActivity implements Presenter {
    /**
     * These initializers call abstract methods during construction, before any subclass field is
     * set, so implementations must return values that do not depend on subclass state.
     */
    public final int contentLayoutId = getLayoutResId();
    public final int containerId = getContainerResId();
    public final Presenter presenter = getAppBarState();
    public Toolbar toolbar;

    public abstract int getContainerResId();

    public abstract Presenter getAppBarState();

    public abstract int getLayoutResId();

    public abstract int getToolbarResId();

    public abstract void onToggleDrawer();

    /**
     * Class.toString gives a string such as "class app.news.NewsFragment", so every instance of a
     * class shares one tag.
     */
    public static String classTag(Class<? extends BaseFragment> klass) {
        return klass.toString();
    }

    public static String fragmentTag(BaseFragment fragment) {
        return classTag(fragment.getClass());
    }

    private void refreshToolbar() {
        if (getCurrentFragment() != null) {
            updateToolbar(getCurrentFragment());
        }
    }

    private boolean handleMenuItem(MenuItem item) {
        return onMenuItemSelected(0, item);
    }

    private void onHomeClicked(boolean showBack, View view) {
        if (showBack) {
            navigateBack();
        } else {
            onToggleDrawer();
        }
    }

    public BaseFragment findOrCreateFragment(Class<? extends BaseFragment> klass, Bundle args) {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(classTag(klass));
        // An existing fragment is reused only when its arguments equal the requested ones;
        // otherwise a new instance is made with null arguments, which commitFragment later fills
        // from args.
        return (fragment == null || !BundleUtils.areBundlesEqual(fragment.getArguments(), args)) ? (BaseFragment) Fragment.instantiate(this, klass.getName(), null) : fragment;
    }

    public BaseFragment getCurrentFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(this.containerId);
    }

    public boolean hasToolbar() {
        return this.toolbar != null;
    }

    /**
     * This is true whenever the manager holds a fragment tagged "dialog", the same tag that
     * showDialogInManager uses.
     */
    public boolean isDialogShown() {
        return getSupportFragmentManager().findFragmentByTag("dialog") != null;
    }

    public void hideActionButtons() {
        this.toolbar.reset();
    }

    public void navigateBack() {
        BaseFragment fragment = getCurrentFragment();
        // The current fragment gets the first chance to consume back; if it declines, up
        // navigation is tried, and the system back runs only when that also fails.
        if (fragment == null || !fragment.onBackPressed()) {
            if (onNavigateUp()) {
                return;
            }
            onBackPressed();
        }
    }

    public void updateTitle(BaseFragment fragment) {
        if (fragment != null) {
            setToolbarTitle(fragment.getTitle(), fragment.getSubtitle());
        }
    }

    public void onDialogShown(DialogFragment dialog) {
        showDialogSized(dialog, 0, 0);
    }

    public void showDialogSized(DialogFragment fragment, int style, int theme) {
        showDialogInManager(getSupportFragmentManager(), fragment, style, theme);
    }

    public void showDialogInManager(FragmentManager manager, DialogFragment fragment, int style, int theme) {
        FragmentTransaction transaction = manager.beginTransaction();
        // An earlier dialog under the shared tag is found first and passed into the same
        // transaction that shows the new one.
        Fragment prev = manager.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        fragment.setStyle(style, theme);
        fragment.show(transaction, "dialog");
    }

    public void openFragmentForResult(AppContextProvider<Fragment> appContext, Class<? extends BaseFragment> next, Bundle args) {
        BaseFragment fragment = findOrCreateFragment(next, args);
        // prepareForDisplay runs again in commitFragment when the fragment is not visible, so on
        // that path it is called twice.
        fragment.prepareForDisplay();
        if (appContext.isPresent()) {
            // The target is set, with request code 0, only when the provider holds a fragment.
            fragment.setTargetFragment(appContext.get(), 0);
        }
        showFragment(fragment, false, args);
    }

    public void showFragment(BaseFragment fragment, boolean clearBackStack, Bundle args) {
        commitFragment(fragment, clearBackStack, args, this.containerId);
    }

    public void commitFragment(BaseFragment fragment, boolean clearBackStack, Bundle args, int container) {
        // A fragment that is already visible is left alone, with no transaction and no toolbar
        // update.
        if (!fragment.isVisible()) {
            FragmentManager manager = getSupportFragmentManager();
            fragment.prepareForDisplay();
            // Arguments are attached only to a fragment the manager does not hold yet, so a reused
            // fragment keeps its existing arguments.
            if (args != null && !manager.getFragments().contains(fragment)) {
                fragment.setArguments(args);
            }
            String tag = fragmentTag(fragment);
            FragmentTransaction trans = manager.beginTransaction();
            trans.replace(container, fragment, tag);
            // When clearBackStack is true, the manager call runs instead of recording the tag on
            // the transaction, so the two paths never both run.
            if (clearBackStack) {
                getSupportFragmentManager().popBackStack(null, 1);
            } else {
                trans.addToBackStack(tag);
            }
            trans.commit();
            if (hasToolbar()) {
                updateToolbar(fragment);
            }
        }
    }

    public final Toolbar getToolbar() {
        return this.toolbar;
    }

    public void updateToolbar(BaseFragment fragment) {
        if (hasToolbar()) {
            this.toolbar.reset();
            updateTitle(fragment);
            // Level 0 gets the menu icon and the drawer toggle; any level above 0, such as 1, gets
            // the back icon and navigateBack.
            boolean showBack = fragment.getNavigationLevel() > 0;
            TypedValue outValue = new TypedValue();
            int iconDescription;
            if (showBack) {
                getTheme().resolveAttribute(R.attr.tutAbBackButton, outValue, true);
                iconDescription = StringIds.tut_ic_ab_back;
            } else {
                getTheme().resolveAttribute(R.attr.tutAbMenuButton, outValue, true);
                iconDescription = StringIds.tut_ic_ab_menu;
            }
            this.toolbar.setLogo(fragment.getLogo());
            this.toolbar.setNavigationIcon(outValue.resourceId);
            this.toolbar.setNavigationContentDescription(iconDescription);
            // The choice is captured when the listener is set, so a click acts on the level seen
            // at this update.
            final boolean showBackIcon = showBack;
            this.toolbar.setHomeOnClickListener(view -> onHomeClicked(showBackIcon, view));
        }
    }

    public void setToolbarTitle(String title, String subtitle) {
        int titleStyle;
        this.toolbar.setTitle(title);
        this.toolbar.setSubtitle(subtitle);
        TypedValue typedValue = new TypedValue();
        // Without a subtitle the large title appearance is used, and with one the small appearance
        // is used.
        if (TextUtils.isEmpty(subtitle)) {
            getTheme().resolveAttribute(R.attr.tutAbTitleLarge, typedValue, true);
            titleStyle = typedValue.data;
        } else {
            getTheme().resolveAttribute(R.attr.tutAbTitleSmall, typedValue, true);
            titleStyle = typedValue.data;
        }
        TypedValue subtitleValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.subtitleTextStyle, subtitleValue, true);
        int subtitleStyle = subtitleValue.data;
        this.toolbar.setSubtitleTextAppearance(this, subtitleStyle);
        this.toolbar.setTitleTextAppearance(this, titleStyle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.contentLayoutId);
        // A toolbar id of 0 leaves toolbar null, so hasToolbar is false and the guarded toolbar
        // updates are skipped.
        if (getToolbarResId() != 0) {
            Toolbar toolbarView = (Toolbar) findViewById(getToolbarResId());
            this.toolbar = toolbarView;
            setSupportActionBar(toolbarView);
            // Each back-stack change re-syncs the toolbar to whatever fragment is now in the
            // container.
            getSupportFragmentManager().addOnBackStackChangedListener(() -> refreshToolbar());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (hasToolbar()) {
            this.toolbar.setOnMenuItemClickListener(menuItem -> handleMenuItem(menuItem));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item also triggers back here, and the item is still passed on to the
            // superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (hasToolbar() && getCurrentFragment() != null) {
            updateToolbar(getCurrentFragment());
        }
    }
}
