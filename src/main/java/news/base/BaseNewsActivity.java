/*
 * Base activity for the news screens. It owns the navigation drawer with its menu and search
 * fragments, builds the menu from fixed entries plus the loaded categories, and swaps content
 * fragments in one container, naming each back-stack entry after the fragment's tag. onStart sets
 * the started flag, reloads categories and subscribes to city changes. Category results go through
 * setCategories and then rebuildMenu, which can also open a screen requested through intent
 * extras. The subscriptions field is created in onCreate and every addSubscription call relies on
 * it, while onStop and onSaveInstanceState call clear() on it.
 */
package news.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.appbar.AppBarLayout;

import by.melvono.core.data.categories.Category;
import by.melvono.core.data.city.City;
import by.melvono.core.data.preferences.SimplePreferences;
import by.melvono.core.utils.ErrorsUtils;
import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;
import by.dalviria.android.fragment.features.NewFeature;
import by.dalviria.android.fragment.search.SearchNewsFragment;
import by.dalviria.shared.ui.menu.ActionMenuItem;
import by.dalviria.shared.ui.menu.CustomMenuItem;
import by.dalviria.shared.ui.menu.DividerMenuItem;
import by.dalviria.shared.ui.menu.GroupMenuItem;
import by.dalviria.shared.ui.menu.ItemInfo;
import by.dalviria.shared.ui.menu.SimpleMenuItem;

import app.about.AboutFragment;
import base.BaseFragment;
import args.BundleBuilder;
import args.FragmentArgs;
import app.config.ContextWrapping;
import app.core.dispatch.NewsRepository;
import app.core.dispatch.TaskDispatch;
import executors.AppExecutors;
import app.favorites.FavoritesFragment;
import app.features.FeatureDialogFragment;
import app.fragment.BackPressHandler;
import app.fragment.StatefulFragment;
import app.logging.ErrorReporter;
import app.news4.EditMyNewsFragment;
import app.navigation.FragmentTags;
import app.news.NewsFragment;
import presenter.Presenter;
import app.reporter.ReporterFragment;
import errors.ErrorConsumer;
import app.settings3.SettingsFragment;
import app.text.BundleUtils;
import app.text.Log2;
import app.text.MapUtils;
import app.text.Strings;
import app.toolbar.ToolbarActivity;

import menu.MenuCallbacks;
import menu.MenuFragment;


import notifications.NotificationsFragment;

import settings.AppPreferences;
import settings.nightmode.NightModeFragment;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class BaseNewsActivity extends ToolbarActivity implements StatefulFragment.Listener, MenuCallbacks<BaseFragment>, FeatureDialogFragment.Listener {
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Keyed by class, so each class has at most one entry: registering a second listener for the
     * same class replaces the first.
     */
    public HashMap<Class<?>, ListenerEntry> listeners = new HashMap<>();
    public DrawerLayout drawerLayout;
    public MenuFragment menuFragment;
    public SearchNewsFragment searchFragment;
    public AppBarLayout appBarLayout;

    public List<Category> categories = new ArrayList<>();
    /**
     * Created in onCreate before any addSubscription call; addSubscription refuses new items while
     * this is null or while isDisposed() reports true.
     */
    public io.reactivex.disposables.CompositeDisposable subscriptions;

    /**
     * Only one handler at a time, and onActivityResult forwards a result to it only when its
     * requestCode matches.
     */
    public ActivityResultHandler activityResultHandler;
    /**
     * Set in markStarted and cleared in markStopped; category results and menu rebuilds are
     * ignored while it is false.
     */
    public boolean started;
    /**
     * Time before which further client HTTP errors show no toast; zero means no toast has been
     * shown yet.
     */
    public long nextErrorToastTime;

    /**
     * Stores the part of the popup delay that has not yet passed, never below zero. Example:
     * originalDelay 30 and 12 seconds since initialTime stores 18; after 40 seconds it stores 0.
     */
    public static void updateCountdown(AppPreferences settings, int originalDelay, long initialTime) {
        int elapsed = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - initialTime);
        settings.setNightModePopupDelay(Math.max(originalDelay - elapsed, 0));
    }

    @Override
    public boolean isDialogShown() {
        return super.isDialogShown();
    }

    @Override
    public Presenter getAppBarState() {
        return null;
    }

    /**
     * Shows the night mode help feature, marks it as shown and sends a preference check under the
     * "night_mode_popup" key with value 0. The "night_mode" key passed to NewFeature is the one
     * resolve later maps to NightModeFragment.
     */
    private void showNightModePopup(AppPreferences settings, NewsRepository repository, Long l) {
        if (!isDialogShown()) {
            showFeature(new NewFeature(R.attr.newsHelpNightMode, R.string.title_help_night_mode, 0, R.string.title_configure, "night_mode", "popup_night_mode"));
            settings.setNightModePopupShown();

            Map<String, Integer> tree = MapUtils.mapOf(new androidx.core.util.Pair<>("night_mode_popup", 0));

            repository.checkPreferences(this, new SimplePreferences(tree))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), new ErrorConsumer());
        }
    }

    public final Maybe<List<Category>> loadCategories() {
        // Results arriving while the activity is stopped are dropped
        return BaseApplication.getInstance().getApi().getVisibleCategories(TaskDispatch.createDispatchTask(System.currentTimeMillis())).filter(this::isStarted);
    }

    /**
     * Limits the error toast to client HTTP errors, at most one per two-minute window; other
     * errors are ignored here.
     */
    public void onLoadError(Throwable e) {
        if (ErrorsUtils.isClientHttpException(e) && (nextErrorToastTime == 0 || SystemClock.elapsedRealtime() - nextErrorToastTime > 0L)) {
            // 120 × 1000 = 120000 ms. Example: an error at time 5000 sets the next allowed time to
            // 125000, and every client error before that is ignored.
            nextErrorToastTime = SystemClock.elapsedRealtime() + (120L * 1000L);
            runOnUiThread(this::showErrorToast);
        }
    }

    private void showErrorToast() {
        Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the UI to a neutral state: the drawer is closed and the app bar is fully expanded.
     */
    public void resetNavigation() {
        closeDrawer();
        expandAppBar();
    }

    /**
     * Pops synchronously so the back-stack count and top fragment read below already reflect the
     * pop.
     */
    public void navigateBack() {
        getSupportFragmentManager().popBackStackImmediate();
        // Popping the last entry leaves no content fragment, so the activity finishes instead of
        // showing an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            // Moves the menu selection to the item matching the fragment that is now on top, so
            // drawer highlighting follows back navigation.
            BaseFragment fragment = getTopFragment();
            ItemInfo itemInfo = findMenuItem(getMenuItems(), fragment.getClass(), fragment.getArguments());
            if (itemInfo != null) {
                menuFragment.selectItem(itemInfo);
            }
        }
    }

    /**
     * Used as the filter in loadCategories; it ignores the list and checks only the started flag
     * at the moment the result arrives.
     */
    private boolean isStarted(List<Category> obj) {
        return started;
    }

    private void onCityChanged(City city) {
        reloadCategories();
    }

    /**
     * The chain stores the categories with setCategories before rebuildMenu runs, so getMenuItems
     * inside rebuildMenu already sees the new list. The result is tied to the subscriptions field
     * through addSubscription.
     */
    public void reloadCategories() {
        invalidateOptionsMenu();
        addSubscription(loadCategories().subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(this::setCategories).subscribe(this::rebuildMenu, new ErrorConsumer()));
    }

    private void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * A fragment requested through the "fragment" and "arguments" intent extras is opened here,
     * because category menu items only exist once categories have loaded.
     */
    private void rebuildMenu(List<Category> categories) {
        if (started) {
            menuFragment.refresh();
            if (getIntent().hasExtra("fragment")) {
                Class<? extends BaseFragment> clazz = (Class<? extends BaseFragment>) getIntent().getSerializableExtra("fragment");
                Bundle bundle = getIntent().getBundleExtra("arguments");
                ItemInfo itemInfo = findMenuItem(getMenuItems(), clazz, bundle);
                // The extras are removed only when a matching item is found. Otherwise they stay
                // for a later rebuild, for example after a city change brings the matching
                // category.
                if (itemInfo != null) {
                    getIntent().removeExtra("fragment");
                    getIntent().removeExtra("arguments");
                    menuFragment.selectAndOpen(itemInfo);
                }
            }
        } else {
            Log2.getHelper(ErrorReporter.class).logError(new IllegalStateException("rebuild menu is called from inactive activity"));
        }
    }

    /**
     * The target object is stored so that unregisterListener can match it by identity.
     */
    public void registerListener(Class<?> clazz, Object obj, EventCallback eventCallback) {
        listeners.put(clazz, new ListenerEntry(obj, eventCallback));
    }

    /**
     * Runs only on API 33 and later, and requests the notification permission only when it is not
     * already granted.
     */
    public final void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2);
            }
        }
    }

    /**
     * Does nothing on layouts without a drawer, leaving menuFragment, searchFragment and
     * drawerToggle null. Code that uses them, such as toggleDrawer, showSearch and onBackPressed,
     * assumes a drawer layout.
     */
    public final void setupDrawer() {
        if (drawerLayout != null) {
            menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu);
            searchFragment = (SearchNewsFragment) getSupportFragmentManager().findFragmentById(R.id.search);
            // The search fragment starts hidden; showSearch and showMenu later switch between it
            // and the menu.
            getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();

            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
        }
    }

    /**
     * Passing -1 for either title keeps the current text of that label; the listeners are always
     * replaced.
     */
    public void setActionButtons(int apply, int rightTitle, View.OnClickListener onApplyListener, View.OnClickListener onResetListener) {
        getToolbar().setActionListeners(onApplyListener, onResetListener);
        if (rightTitle != -1) {
            ((TextView) getToolbar().findViewById(R.id.actions).findViewById(R.id.applyTitle)).setText(getText(rightTitle));
        }
        if (apply != -1) {
            ((TextView) getToolbar().findViewById(R.id.actions).findViewById(R.id.actionsTitle)).setText(getText(apply));
        }
    }

    /**
     * Bundle contents become intent extras, so the started activity reads them from its own
     * intent. A null bundle starts it with no extras.
     */
    public void startActivityWithExtras(Class<? extends BaseNewsActivity> cls, Bundle bundle, int i) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, i);
    }

    public abstract int getDrawerLayoutId();

    public abstract int getAppBarId();

    @Override
    public void onToggleDrawer() {
        toggleDrawer();
    }

    public void expandAppBar() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, true);
        }
    }

    /**
     * A fragment that is already added is not re-committed; only a StatefulFragment gets the new
     * bundle through restoreState. A new fragment is committed under a tag that also names its
     * back-stack entry, which getFragmentAt relies on to find it again.
     */
    public synchronized void showFragment(BaseFragment fragment, Bundle bundle) {
        invalidateOptionsMenu();
        if (fragment.isAdded()) {
            if (fragment instanceof StatefulFragment) {
                StatefulFragment statefulFragment = (StatefulFragment) fragment;
                statefulFragment.restoreState(bundle);
            }
        } else {
            // The fallback tag is built the same way as in findOrCreateFragment, so a later
            // request with the same class and arguments finds this fragment by tag.
            String tag = fragment.getTag();
            if (tag == null) {
                tag = FragmentTags.buildTag(fragment.getClass(), bundle);
            }
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.replace(getContainerResId(), fragment, tag);
            beginTransaction.addToBackStack(tag);
            beginTransaction.commit();
        }
    }

    /**
     * The banner style is resolved from the current theme, so the dialog follows the light or dark
     * theme.
     */
    public void showFeatureDialog(Fragment fragment, NewFeature feature) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.newsNoActionBarBannerStyle, typedValue, true);
        DialogFragment dialog = FragmentArgs.withArguments(new FeatureDialogFragment(), new BundleBuilder().put("feature.key", feature).build());
        try {
            // With a fragment, the dialog targets it with request code 3 and is shown in that
            // fragment's manager; without one it is shown through the activity.
            if (fragment != null) {
                dialog.setTargetFragment(fragment, 3);
                showDialogInManager(fragment.getFragmentManager(), dialog, 1, typedValue.resourceId);
            } else {
                showDialogSized(dialog, 1, typedValue.resourceId);
            }
        } catch (Throwable e) {
            Log2.getHelper(ErrorReporter.class).logError(e);
        }
    }

    public void showFeature(NewFeature feature) {
        showFeatureDialog(null, feature);
    }

    @Override
    public void onDialogShown(DialogFragment dialogFragment) {
        super.onDialogShown(dialogFragment);
    }

    /**
     * Swaps the drawer contents from menu to search and focuses the search field. onBackPressed
     * reverses the swap while search is visible.
     */
    public void showSearch() {
        getSupportFragmentManager().beginTransaction().show(searchFragment).hide(menuFragment).commit();
        searchFragment.focusSearch();
    }

    /**
     * Does nothing while the toggle shows something other than the drawer indicator, so the menu
     * key and the toolbar button cannot open the drawer then.
     */
    public final void toggleDrawer() {
        if (drawerToggle.isDrawerIndicatorEnabled()) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * An entry is removed only when both the class and the target object match, compared by
     * identity, so a listener registered later for the same class by another object is kept.
     */
    public void unregisterListener(Class<?> clazz, Object obj) {
        Iterator<Class<?>> cls = listeners.keySet().iterator();
        while (cls.hasNext()) {
            Class<?> next = cls.next();
            if (next.equals(clazz) && listeners.get(next).target == obj) {
                cls.remove();
            }
        }
    }

    /**
     * Once subscriptions is missing or isDisposed() reports true, an incoming item is not stored: dispose() is
     * called on it and the call is logged, so nothing is left untracked.
     */
    public void addSubscription(io.reactivex.disposables.Disposable disposable) {
        if (subscriptions == null || subscriptions.isDisposed()) {
            disposable.dispose();
            Log2.getHelper(ErrorReporter.class).logError(new IllegalStateException("unsubscribeOnStop is called from inactive activity"));
            return;
        }
        subscriptions.add(disposable);
    }

    /**
     * Each activity's base context is wrapped using the app preferences before anything else reads
     * it.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(ContextWrapping.wrap(new AppPreferences(context), context));
    }

    /**
     * Resources always come from the base context, so the wrapped context set in attachBaseContext
     * supplies them.
     */
    @Override
    public Resources getResources() {
        return getBaseContext().getResources();
    }

    @Override
    public void onItemSelected(ItemInfo itemInfo) {
        menuFragment.selectAndOpen(itemInfo);
    }

    public void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void openFragment(Class<? extends BaseFragment> cls, Bundle bundle) {
        showFragment(findOrCreateFragment(cls, bundle), bundle);
    }

    /**
     * started is set before reloadCategories so the isStarted filter in loadCategories and the
     * check in rebuildMenu let the new result through.
     */
    public final void markStarted() {
        started = true;
        reloadCategories();
    }

    /**
     * Builds a new list on every call: fixed entries, a divider, one entry per loaded category in
     * list order, then About. Until categories load, only the fixed entries and About are present.
     */
    @Override
    public List<ItemInfo> getMenuItems() {
        List<ItemInfo> items = new LinkedList<>();
        items.add(new CustomMenuItem("search", SearchNewsFragment.class, R.layout.news_list_item_menu_search));
        // The main entry uses category_index 0, the same arguments as the first category entry, so
        // findMenuItem returns this earlier entry for that case.
        items.add(new SimpleMenuItem(R.drawable.ic_news_menu_main, getString(R.string.menu_news), NewsFragment.class, new BundleBuilder().putInt("category_index", 0).build(), "main"));
        items.add(new SimpleMenuItem(R.drawable.ic_news_menu_bookmark, getString(R.string.menu_favorites), FavoritesFragment.class, "favorites"));
        items.add(new SimpleMenuItem(R.drawable.ic_news_menu_mail, getString(R.string.menu_send_news), ReporterFragment.class, "reporter"));
        items.add(new SimpleMenuItem(R.drawable.ic_news_menu_settings, getString(R.string.menu_settings), SettingsFragment.class, "settings"));
        items.add(new DividerMenuItem());
        String language = BaseApplication.getInstance().getSettings().getLanguage();
        // Category names are read in the language from the app settings. Each index comes from
        // indexOf, which gives the first equal element; the third category gets category_index 2.
        for (Category category : categories) {
            // Categories with id -3 get an action entry that also carries EditMyNewsFragment; all
            // others are plain entries.
            if (category.getId() == -3) {
                items.add(new ActionMenuItem(R.drawable.ic_news_menu_edit, category.getName(language), NewsFragment.class, new BundleBuilder().putInt("category_index", categories.indexOf(category)).build(), EditMyNewsFragment.class, "open_my_news_settings", category.getName(language)));
            } else {
                items.add(new SimpleMenuItem(category.getName(language), NewsFragment.class, new BundleBuilder().putInt("category_index", categories.indexOf(category)).build(), category.getName(language)));
            }
        }
        items.add(new SimpleMenuItem(getString(R.string.menu_about), AboutFragment.class, "about"));
        return items;
    }

    /**
     * Uses the fragment's own tag, or its simple class name, as both the transaction tag and the
     * back-stack name.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        String tag = fragment.getTag();
        if (tag == null) {
            tag = fragment.getClass().getSimpleName();
        }
        // A fragment being removed is replaced by a new instance of its class with "1" added to
        // the tag, for example "NewsFragment" becomes "NewsFragment1". If instantiation fails, the
        // old fragment object is used.
        if (fragment.isRemoving()) {
            tag = tag + "1";
            try {
                fragment = (Fragment) fragment.getClass().newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // An already added or visible fragment is only shown, with no new back-stack entry.
        if (fragment.isVisible() || fragment.isAdded()) {
            beginTransaction.show(fragment);
            beginTransaction.commit();
            return;
        }
        beginTransaction.replace(getContainerResId(), fragment, tag);
        beginTransaction.addToBackStack(tag);
        beginTransaction.commit();
    }

    public final void markStopped() {
        started = false;
    }

    /**
     * Each matching entry receives obj as the single element of the callback's varargs.
     */
    public void notifyListeners(Class<?> clazz, Object obj) {
        if (listeners != null) {
            for (Map.Entry<Class<?>, ListenerEntry> next : listeners.entrySet()) {
                if (clazz.equals(next.getKey())) {
                    next.getValue().dispatch(obj);
                }
            }
        }
    }

    /**
     * The tag from FragmentTags.buildTag identifies a class together with its arguments, so
     * different arguments yield different fragments.
     */
    public BaseFragment findOrCreateFragment(Class<? extends BaseFragment> cls, Bundle bundle) {
        String tag = FragmentTags.buildTag(cls, bundle);
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        // A new fragment is created through the FragmentFactory and gets the bundle as its
        // arguments; it is not committed here.
        if (baseFragment == null) {
            BaseFragment newFragment = (BaseFragment) getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), cls.getName());
            newFragment.setArguments(bundle);
            return newFragment;
        }
        // Flag 0 pops every entry above the one named tag while keeping that entry, so the
        // existing fragment becomes the top of the back stack again.
        getSupportFragmentManager().popBackStack(tag, 0);
        return baseFragment;
    }

    /**
     * Depth-first search that also looks into group items. Custom items match on fragment class
     * alone; simple items need the class and equal arguments. Returns null when nothing matches.
     */
    public final ItemInfo findMenuItem(List<ItemInfo> list, Class<? extends BaseFragment> cls, Bundle bundle) {
        for (ItemInfo itemInfo : list) {
            if (itemInfo instanceof GroupMenuItem) {
                ItemInfo findMenuItem = findMenuItem(((GroupMenuItem) itemInfo).getItems(), cls, bundle);
                if (findMenuItem != null) {
                    return findMenuItem;
                }
            } else if (itemInfo instanceof CustomMenuItem && ((CustomMenuItem) itemInfo).getFragmentClass().equals(cls)) {
                return itemInfo;
            } else if (itemInfo instanceof SimpleMenuItem) {
                SimpleMenuItem simpleMenuItem = (SimpleMenuItem) itemInfo;
                if (simpleMenuItem.getFragmentClass().equals(cls) && BundleUtils.areBundlesEqual(simpleMenuItem.getArguments(), bundle)) {
                    return itemInfo;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the back stack is empty, because getFragmentAt rejects index -1.
     */
    public BaseFragment getTopFragment() {
        return getFragmentAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
    }

    /**
     * The result reaches the handler before super.onActivityResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ActivityResultHandler resultHandler = activityResultHandler;
        if (resultHandler != null && resultHandler.requestCode == requestCode) {
            resultHandler.handleResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Order matters: visible search returns to the menu first, then an open drawer closes, and
     * only then is the content fragment consulted.
     */
    @Override
    public void onBackPressed() {
        if (searchFragment.isVisible()) {
            showMenu();
            return;
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        } else {
            BaseFragment fragment = getTopFragment();
            // Navigates back only when there is no top fragment or when a top fragment that is a
            // BackPressHandler returns false from its own onBackPressed.
            if (fragment == null || (fragment instanceof BackPressHandler && !((BackPressHandler) fragment).onBackPressed())) {
                navigateBack();
                return;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(configuration);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that views inflated during creation use
        // it.
        setTheme(BaseApplication.getInstance().getThemeResId());
        super.onCreate(savedInstanceState);
        // Must exist before the addSubscription calls below, which would otherwise reject their
        // subscriptions.
        subscriptions = new io.reactivex.disposables.CompositeDisposable();
        drawerLayout = findViewById(getDrawerLayoutId());
        appBarLayout = findViewById(getAppBarId());
        NewsRepository repository = new NewsRepository(BaseApplication.getInstance().getApi());
        setupDrawer();
        // The "menu_item" extra is removed so it is read only once per intent.
        if (getIntent().hasExtra("menu_item")) {
            String extra = getIntent().getStringExtra("menu_item");
            getIntent().removeExtra("menu_item");
            "subscriptions".equals(extra);
        }
        if (getToolbarResId() > 0 && Build.VERSION.SDK_INT < 21) {
            ((AppBarLayout.LayoutParams) getToolbar().getLayoutParams()).setScrollFlags(0);
        }
        AppPreferences settings = new AppPreferences(this);
        // The popup is scheduled only when it has not been shown yet and the app uses the dark
        // theme.
        if (!(settings.isNightModePopupShown() || BaseApplication.getInstance().getThemeResId() != R.style.Theme_NewsTutBy_Dark)) {
            int countdown = settings.getNightModePopupDelay();
            long currentTimeMillis = System.currentTimeMillis();
            // The delay is the remaining seconds from settings; updateCountdown saves how much of
            // it is left, measured from the time captured here.
            addSubscription(Single.timer(countdown, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnDispose(() -> updateCountdown(settings, countdown, currentTimeMillis)).subscribe(l -> showNightModePopup(settings, repository, l), Throwable::printStackTrace));
        }
        // The notifications help is shown once, only when the intent asks for it with "show_help",
        // and is marked as shown before anything else runs.
        if (!settings.isNotificationsHelpShown() && getIntent().getBooleanExtra("show_help", false)) {
            settings.setNotificationsHelpShown();

            Map<String, Integer> tree = MapUtils.mapOf(new androidx.core.util.Pair<>("notifications_popup", 0));
            repository.checkPreferences(this, new SimplePreferences(tree))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), new ErrorConsumer());

            showFeature(new NewFeature(R.attr.newsHelpNotifications, R.string.title_help_notifications, 0, R.string.title_try, "notifications", "popup_notifications"));
        }
        requestNotificationPermission();
    }

    @Override
    public void onDestroy() {
        if (drawerLayout != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
        drawerLayout = null;
        menuFragment = null;
        searchFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Always reports the key as consumed; the menu key toggles the drawer only when the
        // superclass did not handle it.
        boolean result = super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_MENU && !result) {
            toggleDrawer();
        }
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log2.getHelper(ErrorReporter.class).log(new IllegalStateException(getClass().getName() + " : low memory detected").toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 16908332) {
            toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Saved extras replace the intent's current extras, so pending "fragment" and "arguments"
     * extras survive recreation.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Bundle savedArguments = savedInstanceState.getBundle("arguments.state");
        if (savedArguments != null) {
            getIntent().replaceExtras(savedArguments);
        }
    }

    /**
     * If the theme the app currently selects differs from the theme attribute resolved here, the
     * activity is recreated to apply it.
     */
    @Override
    public void onResume() {
        super.onResume();
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.newsThemeId, value, true);
        if (BaseApplication.getInstance().getThemeResId() == R.style.Theme_NewsTutBy_Light && R.integer.theme_id_light != value.resourceId) {
            recreate();
        } else if (BaseApplication.getInstance().getThemeResId() == R.style.Theme_NewsTutBy_Dark && R.integer.theme_id_dark != value.resourceId) {
            recreate();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            outState.putBundle("arguments.state", extras);
        }
        // clear() is also called on subscriptions here, on top of the call in onStop.
        subscriptions.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs before the city subscription is added, so categories reload as soon as the activity
        // is started.
        markStarted();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // Each city change reloads categories and rebuilds the menu; the subscription is added to
        // the subscriptions field.
        addSubscription(BaseApplication.getInstance().observeCity().subscribe(city -> onCityChanged(city), new ErrorConsumer()));
    }

    /**
     * started is cleared first, so category results that arrive during or after stopping are
     * filtered out.
     */
    @Override
    public void onStop() {
        super.onStop();
        markStopped();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        if (this.subscriptions != null && !this.subscriptions.isDisposed()) {
            this.subscriptions.clear();
        }
    }

    public BaseApplication getApp() {
        return (BaseApplication) getApplication();
    }

    /**
     * Maps feature keys to screens: "night_mode" and "notifications" match the keys given to
     * NewFeature in this class. Any other key does nothing.
     */
    @Override
    public void resolve(String str) {
        if (Strings.areEqual(str, "night_mode")) {
            Navigator.open(this, NightModeFragment.class);
        } else if (Strings.areEqual(str, "notifications")) {
            Navigator.open(this, NotificationsFragment.class);
        }
    }

    /**
     * Resolves a back-stack entry to its fragment through the entry name, which showFragment sets
     * equal to the fragment tag. Out-of-range indexes return null.
     */
    public BaseFragment getFragmentAt(int i) {
        if (i >= 0 && i < getSupportFragmentManager().getBackStackEntryCount()) {
            String name = getSupportFragmentManager().getBackStackEntryAt(i).getName();
            return (BaseFragment) getSupportFragmentManager().findFragmentByTag(name);
        }
        return null;
    }

    @Override
    public void setTitle(int i) {
        if (hasToolbar() && i != -1) {
            setToolbarTitle(getString(i), "");
        }
    }

    /**
     * getReferrer exists only from API 22 on; on older versions, or when there is no referrer, the
     * result is "unknown".
     */
    public String getReferrerOrUnknown() {
        if (Build.VERSION.SDK_INT >= 22 && getReferrer() != null) {
            return super.getReferrer().toString();
        }
        return "unknown";
    }

    public void hideKeyboardFromFocus() {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            hideKeyboard(focusView);
        }
    }

    public void onSearchStarted() {
        hideKeyboardFromFocus();
    }

    public void closeDrawer() {
        if (menuFragment != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void showMenu() {
        getSupportFragmentManager().beginTransaction().show(menuFragment).hide(searchFragment).commit();
    }

    /**
     * Callback stored by registerListener and called by notifyListeners through
     * ListenerEntry.dispatch.
     */
    public interface EventCallback {
        void onEvent(Object... objArr);
    }

    /**
     * Pairs the registering object, used for identity checks in unregisterListener, with its
     * callback.
     */
    public static class ListenerEntry {
        public Object target;
        public EventCallback callback;

        public ListenerEntry(Object obj, EventCallback eventCallback) {
            this.target = obj;
            this.callback = eventCallback;
        }

        public void dispatch(Object obj) {
            callback.onEvent(obj);
        }
    }

    /**
     * Set by a subclass into activityResultHandler; requestCode decides which results it receives.
     */
    public abstract static class ActivityResultHandler {
        public int requestCode;

        public abstract void handleResult(int i, int i2, Intent intent);
    }
}
