/*
 * UI tests of the main drawer activity against a local NewsServer, run under Robolectric. start
 * builds the activity from an intent, keeps its controller and the activity shown in static
 * fields, and waits until categories load. idle runs the main looper in 100 ms steps and draws the
 * shown window each step until a condition holds or time runs out; this drawing is what lets the
 * drawer's slide finish. The tests cover back handling, intent extras that pick the screen, drawer
 * entries, sending news, one-time help dialogs, the theme chosen by night mode and the offline
 * archive. @After clears the static fields so the next test starts without them.
 */
package by.dalviria.android.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.about.AboutFragment;
import app.favorites.FavoritesFragment;
import app.features.FeatureDialogFragment;
import app.news4.EditMyNewsFragment;
import app.reporter.ReporterFragment;
import by.dalviria.android.activity.articles.ArticlesActivity;
import by.dalviria.android.activity.preferences.SimplePreferencesActivity;

import app.news.NewsFragment;
import app.settings3.SettingsFragment;
import base.BaseFragment;
import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;
import by.melvono.core.data.news.LastNews;
import by.melvono.core.service.TutByAPI;

import menu.MenuAdapter;

import notifications.NotificationsFragment;

import offline.OfflineActivity;
import offline.OfflineFragment;
import offline.OfflineModeFragment;

import settings.AppPreferences;
import settings.nightmode.NightModeFragment;
import settings.nightmode.NightModeOption;

import newsserver.AppServer;
import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseMenuFragmentActivityTest {

    private final NewsServer server = new NewsServer();
    /**
     * The activity whose window drawFrames draws. Tests reassign it whenever another activity
     * comes to the front. It is static because the static helpers read it.
     */
    private static android.app.Activity shown;
    /**
     * The controller of the most recent start call, used to deliver new intents and drive
     * lifecycle steps.
     */
    private static ActivityController<BaseMenuFragmentActivity> controller;

    @Before
    public void startServer() throws Exception {
        server.start();
        AppServer.pointAppAt(server);
    }

    @After
    public void stopServer() {
        shown = null;
        controller = null;
        server.stop();
    }

    @Test
    public void backClosesTheDrawerThenLeavesTheCategoryThenFinishes() throws Exception {
        BaseMenuFragmentActivity activity = start(new Intent());
        // Drawer titles and category indexes line up: the categories start at "Главное" with index
        // 0, so "Экономика" is category index 6.
        pick(activity, menuTitles(activity).indexOf("Экономика"));
        assertEquals(6, activity.getCurrentFragment().requireArguments().getInt("category_index"));

        // The toolbar's navigation button is clicked directly to check that it opens the drawer.
        activity.getToolbar().navigationButton.performClick();
        idle(() -> activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue("the toolbar's menu button opens the drawer", activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer and keeps the category.
        activity.onBackPressed();
        idle(() -> !activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(6, activity.getCurrentFragment().requireArguments().getInt("category_index"));

        // The second back returns to category 0 instead of finishing. Drawer group 1 is the News
        // entry, so the drawer's selection moves to group 1 as well.
        activity.onBackPressed();
        // A condition that is never true just runs 300 ms of looper time and drawing for the
        // change to settle.
        idle(() -> false, 300);
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.getCurrentFragment().requireArguments().getInt("category_index"));
        assertEquals("the drawer's selection follows back", 1, activity.menuFragment.adapter.getSelectedGroup());

        activity.onBackPressed();
        // The third back finishes the activity.
        idle(activity::isFinishing, 1000);
        assertTrue("back did not finish the main screen", activity.isFinishing());
    }

    /**
     * performItemClick takes a flat list position, so the group index is converted through its
     * packed position. After the pick the drawer must close.
     */
    private static void pick(BaseMenuFragmentActivity activity, int group) throws Exception {
        open(activity);
        ExpandableListView listView = activity.menuFragment.listView;
        listView.performItemClick(null, listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        idle(() -> !activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse("the drawer stayed open", activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    private static void open(BaseMenuFragmentActivity activity) throws Exception {
        // Opens without animation, but the open state still settles on the looper, so the helper
        // waits for it.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        idle(() -> activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void fragmentExtrasOpenTheAskedCategory() throws Exception {
        Bundle arguments = new Bundle();
        arguments.putInt("category_index", 6);
        // The "fragment" and "arguments" extras ask for NewsFragment at category index 6, which
        // overrides the favourites item.
        BaseMenuFragmentActivity activity = start(new Intent().putExtra("selected_item.key", "favorites")
                .putExtra("fragment", NewsFragment.class)
                .putExtra("arguments", arguments));
        idle(() -> activity.getCurrentFragment() != null && activity.getCurrentFragment().getArguments() != null
                && activity.getCurrentFragment().getArguments().getInt("category_index") == 6);
        BaseFragment screen = activity.getCurrentFragment();
        assertTrue(String.valueOf(screen), screen instanceof NewsFragment);
        assertEquals(6, screen.requireArguments().getInt("category_index"));
        // The activity removes the "fragment" extra once it has used it.
        assertFalse(activity.getIntent().hasExtra("fragment"));
    }

    @Test
    public void selectedItemExtraOpensSettings() throws Exception {
        BaseMenuFragmentActivity activity = start(new Intent().putExtra("selected_item.key", "settings"));
        BaseFragment screen = activity.getCurrentFragment();
        assertTrue(String.valueOf(screen), screen instanceof SettingsFragment);
    }

    @Test
    public void drawerListsEveryEntryAndOpensIt() throws Exception {
        BaseMenuFragmentActivity activity = start(new Intent());
        List<String> titles = menuTitles(activity);
        // The first six groups are fixed entries, and the sixth has no text at all. The categories
        // follow, and About comes last.
        assertEquals(Arrays.asList(activity.getString(R.string.menu_search), activity.getString(R.string.menu_news),
                activity.getString(R.string.menu_favorites), activity.getString(R.string.menu_send_news),
                activity.getString(R.string.menu_settings), ""), titles.subList(0, 6));
        assertEquals(Arrays.asList("Главное", "Последние новости", "Эксклюзив", "Популярное", "Мой регион", "Рекомендуем",
                "Экономика", "Общество", "В мире", "Авто", "Спорт", "Культура", "Технологии",
                activity.getString(R.string.menu_about)), titles.subList(6, titles.size()));

        // Each row pairs a drawer title's string resource with the fragment class its pick must
        // show. News comes last, so the category index checked next is 0.
        Object[][] screens = {{R.string.menu_favorites, FavoritesFragment.class}, {R.string.menu_send_news, ReporterFragment.class},
                {R.string.menu_settings, SettingsFragment.class}, {R.string.menu_about, AboutFragment.class},
                {R.string.menu_news, NewsFragment.class}};
        for (Object[] screen : screens) {
            pick(activity, titles.indexOf(activity.getString((Integer) screen[0])));
            assertEquals(screen[1], activity.getCurrentFragment().getClass());
        }
        assertEquals(0, activity.getCurrentFragment().requireArguments().getInt("category_index"));
        // "Спорт" is the eleventh category, so its index is 10.
        pick(activity, titles.indexOf("Спорт"));
        assertEquals(10, activity.getCurrentFragment().requireArguments().getInt("category_index"));

        pick(activity, titles.indexOf(activity.getString(R.string.menu_about)));
        assertEquals("News (273)", ((TextView) activity.getCurrentFragment().requireView().findViewById(R.id.title)).getText().toString());

        // "My news" is a category entry with an edit button of its own
        open(activity);
        ExpandableListView listView = activity.menuFragment.listView;
        // A group view built fresh from the adapter carries the icon's own click handler. Clicking
        // it opens the editor for "Последние новости" and closes the drawer.
        View myNews = listView.getExpandableListAdapter().getGroupView(titles.indexOf("Последние новости"), false, null, listView);
        myNews.findViewById(R.id.icon).performClick();
        idle(() -> activity.getCurrentFragment() instanceof EditMyNewsFragment && !activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(String.valueOf(activity.getCurrentFragment()), activity.getCurrentFragment() instanceof EditMyNewsFragment);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        // search swaps the drawer's menu for the search panel; back swaps it back, then closes the drawer
        open(activity);
        // Group 0 is search; it replaces the menu inside the drawer instead of opening a screen.
        listView.performItemClick(null, listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        idle(() -> activity.searchFragment.isVisible());
        assertTrue(activity.searchFragment.isVisible());
        assertFalse(activity.menuFragment.isVisible());
        // The first back brings the menu back with the drawer still open, and the second back
        // closes the drawer.
        activity.onBackPressed();
        idle(() -> activity.menuFragment.isVisible());
        assertFalse(activity.searchFragment.isVisible());
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        idle(() -> !activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void sendNewsNeedsAMessageThenHandsItToAnotherApp() throws Exception {
        BaseMenuFragmentActivity activity = start(new Intent().putExtra("selected_item.key", "reporter"));
        // Opening the reporter screen asks for the notification permission first.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Cleared, so the only started activity checked below is the share chooser.
        shadowOf(activity).clearNextStartedActivities();
        View screen = activity.getCurrentFragment().requireView();
        EditText message = screen.findViewById(R.id.message);
        screen.findViewById(R.id.apply).performClick();
        // An empty message sets an error on the field and starts nothing.
        assertEquals(activity.getString(R.string.reporter_empty), String.valueOf(message.getError()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        message.setText("Road works on the main street");
        screen.findViewById(R.id.apply).performClick();
        // A non-empty message is wrapped in ACTION_SEND inside a chooser, so the user picks the
        // app that sends it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Road works on the main street", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notificationExtrasOpenTheCategoryAndTheHelpOnce() throws Exception {
        // category_id 6 is the "Спорт" category, which sits at category index 10 in the drawer,
        // and show_help opens the notifications help dialog under the tag "dialog".
        BaseMenuFragmentActivity activity = start(new Intent().putExtra("category_id", 6).putExtra("show_help", true));
        idle(() -> activity.getCurrentFragment().requireArguments().getInt("category_index") == 10);
        assertEquals(10, activity.getCurrentFragment().requireArguments().getInt("category_index"));
        assertEquals(activity.getString(R.string.title_help_notifications), helpText(activity));

        // The help's apply button opens the settings screen for result 1000 on the notifications
        // page.
        activity.getSupportFragmentManager().findFragmentByTag("dialog").requireView().findViewById(R.id.apply).performClick();
        assertTrue(settingsScreen(activity).getCurrentFragment() instanceof NotificationsFragment);

        // A second start in the same test keeps the stored preferences, so the help that was
        // already shown does not show again.
        BaseMenuFragmentActivity again = start(new Intent().putExtra("show_help", true));
        assertNull("the help shows once", again.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void settingsAskedOfTheRunningMainScreenOpen() throws Exception {
        BaseMenuFragmentActivity activity = start(new Intent());
        // The new intent reaches the running activity through onNewIntent and switches it to
        // settings without creating another activity.
        controller.newIntent(new Intent(activity, BaseMenuFragmentActivity.class).putExtra("selected_item.key", "settings"));
        idle(() -> activity.getCurrentFragment() instanceof SettingsFragment);
        assertTrue(String.valueOf(activity.getCurrentFragment()), activity.getCurrentFragment() instanceof SettingsFragment);
    }

    @Test
    public void nightModeHelpShowsOnceInTheDarkThemeAfterItsDelay() throws Exception {
        AppPreferences settings = new AppPreferences(RuntimeEnvironment.getApplication());
        // NEVER keeps the day theme, so even with no delay the night-mode help must not appear.
        settings.setNightModeSettings(NightModeOption.NEVER.getValue());
        settings.setNightModePopupDelay(0);
        BaseMenuFragmentActivity light = start(new Intent());
        assertNull("no night help in the day theme", light.getSupportFragmentManager().findFragmentByTag("dialog"));

        // leaving before the delay keeps what is left of it
        settings.setNightModeSettings(NightModeOption.ALWAYS.getValue());
        // The sleep lets part of the delay pass before pause and stop. The assertion requires only
        // that some, but not all, of it was used up and saved.
        settings.setNightModePopupDelay(30);
        start(new Intent());
        Thread.sleep(1100);
        controller.pause().stop();
        assertTrue(String.valueOf(settings.getNightModePopupDelay()), settings.getNightModePopupDelay() < 30 && settings.getNightModePopupDelay() > 0);
        assertFalse(settings.isNightModePopupShown());

        // With no delay left and the dark theme in use, the help appears once the activity starts.
        settings.setNightModePopupDelay(0);
        BaseMenuFragmentActivity dark = start(new Intent());
        idle(() -> dark.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        assertEquals(activityTheme(dark), R.integer.theme_id_dark);
        assertEquals(dark.getString(R.string.title_help_night_mode), helpText(dark));
        dark.getSupportFragmentManager().findFragmentByTag("dialog").requireView().findViewById(R.id.apply).performClick();
        SimplePreferencesActivity nightMode = settingsScreen(dark);
        assertTrue(String.valueOf(nightMode.getCurrentFragment()), nightMode.getCurrentFragment() instanceof NightModeFragment);
        // Back closes only the night-mode settings screen, and the main activity stays.
        nightMode.onBackPressed();
        assertTrue(nightMode.isFinishing());
        assertFalse("back leaves the night mode screen, not the app", dark.isFinishing());

        BaseMenuFragmentActivity again = start(new Intent());
        // Waits up to 1 s for a dialog that must not appear, because the help was already shown.
        idle(() -> again.getSupportFragmentManager().findFragmentByTag("dialog") != null, 1000);
        assertNull("the help shows once", again.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void themeFollowsTheNightModeSetting() throws Exception {
        AppPreferences settings = new AppPreferences(RuntimeEnvironment.getApplication());
        settings.setNightModeSettings(NightModeOption.NEVER.getValue());
        BaseMenuFragmentActivity activity = start(new Intent());
        assertEquals(R.integer.theme_id_light, activityTheme(activity));

        settings.setNightModeSettings(NightModeOption.ALWAYS.getValue());
        // Resuming after the setting changed recreates the activity. The controller then holds a
        // new instance, so the test waits for it to differ from the old one.
        controller.pause().resume();
        idle(() -> controller.get() != activity);
        assertEquals(R.integer.theme_id_dark, activityTheme(controller.get()));
        idle(() -> controller.get().getCurrentFragment() instanceof NewsFragment);
        assertTrue(String.valueOf(controller.get().getCurrentFragment()), controller.get().getCurrentFragment() instanceof NewsFragment);

        // The offline screen follows the same night-mode setting.
        OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        assertEquals(R.integer.theme_id_dark, activityTheme(offline));
    }

    @Test
    public void offlineModeFromSettingsKeepsNewsForReadingWithoutConnection() throws Exception {
        // Scrolling to position 6 brings the offline-mode row into view so click can find it by
        // its title.
        BaseMenuFragmentActivity activity = start(new Intent().putExtra("selected_item.key", "settings"));
        ((RecyclerView) activity.findViewById(R.id.additional_settings)).scrollToPosition(6);
        idle(() -> false, 300);
        assertTrue(click(activity.getCurrentFragment().requireView(), activity.getString(R.string.title_offline_mode)));
        SimplePreferencesActivity settings = settingsScreen(activity);
        assertTrue(String.valueOf(settings.getCurrentFragment()), settings.getCurrentFragment() instanceof OfflineModeFragment);
        View modeScreen = settings.getCurrentFragment().requireView();
        // Turning the switch on stores offline mode 1 at once, before apply is pressed.
        modeScreen.findViewById(R.id.offline_switch).performClick();
        assertEquals(1, new AppPreferences(activity).getOfflineModeSettings());

        modeScreen.findViewById(R.id.apply).performClick();
        // Apply starts OfflineActivity, which is built by hand from the started intent; shown is
        // moved to it so that its window is the one drawn.
        OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        shown = offline;
        idle(() -> offline.getSupportFragmentManager().getFragments().size() == 1);
        OfflineFragment archive = (OfflineFragment) offline.getSupportFragmentManager().getFragments().get(0);
        archive.requireView().findViewById(R.id.apply).performClick();
        // The archive download gets up to 20 s, and it ends with the loaded status and a full
        // progress bar.
        idle(() -> activity.getString(R.string.offline_loaded).contentEquals(archive.status.getText()), 20000);
        assertEquals(activity.getString(R.string.offline_loaded), archive.status.getText().toString());
        assertEquals(100, archive.progressBar.getProgress());

        // With the server stopped, the latest news and the first article still load through the
        // API, so both came from what the archive stored.
        server.stop();
        TutByAPI api = BaseApplication.getInstance().getApi();
        List<LastNews> latest = api.getCachedLastNewsObservable(0, 25, true).blockingGet();
        assertFalse(latest.isEmpty());
        assertEquals(latest.get(0).getId(), (int) api.getArticle(latest.get(0).getId()).blockingGet().getID());

        // A second download without the server ends with the error message.
        archive.requireView().findViewById(R.id.apply).performClick();
        idle(() -> activity.getString(R.string.error_message).equals(archive.status.getText().toString()));
        assertEquals(activity.getString(R.string.error_message), archive.status.getText().toString());

        // Back leaves the offline screen, then the settings screen, and the main activity is still
        // on settings.
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertTrue(String.valueOf(activity.getCurrentFragment()), activity.getCurrentFragment() instanceof SettingsFragment);
    }

    @Test
    public void articleWithoutConnectionOffersTheOfflineArchiveOnce() throws Exception {
        // Stopped before the article opens, so loading it fails and the offline offer comes up.
        server.stop();
        for (int visit = 0; visit < 2; visit++) {
            ArticlesActivity article = Robolectric.buildActivity(ArticlesActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ArticlesActivity.class).putExtra("id", 1001).putExtra("category_id", 1)).setup().get();
            shown = article;
            // The first visit waits up to 8 s for the offer, and the second visit waits 3 s for
            // one that must not come.
            idle(() -> article.getSupportFragmentManager().findFragmentByTag("dialog") != null, visit == 0 ? 8000 : 3000);
            DialogFragment dialog = (DialogFragment) article.getSupportFragmentManager().findFragmentByTag("dialog");
            if (visit == 1) {
                assertNull("the offer shows once", dialog);
                return;
            }
            assertEquals(article.getString(R.string.title_help_offline_mode), ((TextView) dialog.requireView().findViewById(R.id.title)).getText().toString());
            shadowOf(article).clearNextStartedActivities();
            // Accepting the offer starts OfflineActivity.
            dialog.requireView().findViewById(R.id.apply).performClick();
            assertEquals(OfflineActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Resolves the theme's newsThemeId attribute to the integer resource it points at, so tests
     * can compare it with theme_id_light or theme_id_dark.
     */
    private static int activityTheme(android.app.Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.newsThemeId, value, true);
        return value.resourceId;
    }

    /** The settings screen that the activity started for request 1000, once its fragment shows. */
    private static SimplePreferencesActivity settingsScreen(android.app.Activity activity) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        SimplePreferencesActivity screen = Robolectric.buildActivity(SimplePreferencesActivity.class, started.intent).setup().get();
        // The fragment and its view are attached only after setup, so the helper waits until the
        // view exists before tests read it.
        idle(() -> screen.getCurrentFragment() != null && screen.getCurrentFragment().getView() != null);
        return screen;
    }

    /**
     * Fails unless the "dialog" fragment is a FeatureDialogFragment, and returns its title text.
     */
    private static String helpText(BaseMenuFragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(String.valueOf(dialog), dialog instanceof FeatureDialogFragment);
        return ((TextView) dialog.requireView().findViewById(R.id.title)).getText().toString();
    }

    /**
     * Searches depth-first for a TextView whose text equals the given text, then clicks the
     * nearest view upward from it that has a click listener; in a settings row that is often a
     * parent. A match with no listener on its chain lets the search go on through later siblings,
     * and false means nothing was clicked.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
                if (target.hasOnClickListeners()) {
                    return target.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the class so callers can pass a bare intent; setup runs create, start and resume. After
     * the categories load, 300 ms more of idling lets posted work settle before the test looks at
     * the screen.
     */
    private static BaseMenuFragmentActivity start(Intent intent) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), BaseMenuFragmentActivity.class);
        controller = Robolectric.buildActivity(BaseMenuFragmentActivity.class, intent).setup();
        BaseMenuFragmentActivity activity = controller.get();
        shown = activity;
        idle(() -> !activity.categories.isEmpty());
        assertFalse("categories did not load", activity.categories.isEmpty());
        idle(() -> false, 300);
        return activity;
    }

    private static void idle(BooleanSupplier done) throws Exception {
        idle(done, 5000);
    }

    /**
     * Each round moves the main looper clock 100 ms, draws a frame, checks the condition and
     * sleeps 20 ms real time for other threads. A timeout returns without failing, so callers
     * assert afterwards.
     */
    private static void idle(BooleanSupplier done, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawFrames();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Robolectric draws no frames by itself, so the drawer's slide (settled from computeScroll while drawing) is
     * driven by drawing every resumed activity's window.
     */
    private static void drawFrames() {
        // A 1x1 bitmap is enough, since only the drawing pass matters and not the pixels.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Nothing is drawn when no activity is set, as after @After.
        if (shown != null) {
            shown.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    /**
     * Builds each group's view from the adapter and keeps its first non-empty text, so index i in
     * the list is drawer group i as pick expects.
     */
    private static List<String> menuTitles(BaseMenuFragmentActivity activity) {
        ExpandableListView listView = activity.menuFragment.listView;
        MenuAdapter adapter = (MenuAdapter) listView.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            titles.add(text(adapter.getGroupView(i, false, null, listView)));
        }
        return titles;
    }

    /**
     * Returns the first non-empty TextView text found depth-first, or "" when there is none.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }
}
