package by.dalviria.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import app.favorites.FavoritesFragment;

import app.news.NewsFragment;
import app.settings3.SettingsFragment;
import base.BaseFragment;

import menu.MenuAdapter;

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
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseMenuFragmentActivityTest {

    private final NewsServer server = new NewsServer();
    private static BaseMenuFragmentActivity shown;

    @Before
    public void startServer() throws Exception {
        server.start();
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("ServerConfig", android.content.Context.MODE_PRIVATE).edit();
        server.settings().forEach(prefs::putString);
        prefs.commit();
    }

    @After
    public void stopServer() {
        shown = null;
        server.stop();
    }

    @Test
    public void drawerListsCategoriesAndOpensTheChosenOne() throws Exception {
        BaseMenuFragmentActivity activity = start(new Intent().putExtra("selected_item.key", "favorites"));
        List<String> titles = menuTitles(activity);
        for (String category : new String[]{"Главное", "Эксклюзив", "Экономика", "Спорт", "Технологии"}) {
            assertTrue(category + " missing from the drawer " + titles, titles.contains(category));
        }
        assertTrue(String.valueOf(activity.getCurrentFragment()), activity.getCurrentFragment() instanceof FavoritesFragment);

        pick(activity, titles.indexOf("Экономика"));
        BaseFragment screen = activity.getCurrentFragment();
        assertTrue(String.valueOf(screen), screen instanceof NewsFragment);
        assertEquals(activity.categories.indexOf(category(activity, 1)), screen.requireArguments().getInt("category_index"));
    }

    @Test
    public void backClosesTheDrawerThenFinishes() throws Exception {
        BaseMenuFragmentActivity activity = start(new Intent().putExtra("selected_item.key", "favorites"));
        pick(activity, menuTitles(activity).indexOf(activity.getString(by.dalviria.android.R.string.menu_settings)));
        assertTrue(String.valueOf(activity.getCurrentFragment()), activity.getCurrentFragment() instanceof SettingsFragment);

        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        idle(() -> activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        idle(() -> !activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        for (int presses = 0; presses < 5 && !activity.isFinishing(); presses++) {
            activity.onBackPressed();
            idle(activity::isFinishing, 1000);
        }
        assertTrue("back did not finish the main screen", activity.isFinishing());
    }

    private static void pick(BaseMenuFragmentActivity activity, int group) throws Exception {
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        idle(() -> activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        ExpandableListView listView = activity.menuFragment.listView;
        listView.performItemClick(null, listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        idle(() -> !activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse("the drawer stayed open", activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void fragmentExtrasOpenTheAskedCategory() throws Exception {
        Bundle arguments = new Bundle();
        arguments.putInt("category_index", 6);
        BaseMenuFragmentActivity activity = start(new Intent().putExtra("selected_item.key", "favorites")
                .putExtra("fragment", NewsFragment.class)
                .putExtra("arguments", arguments));
        idle(() -> activity.getCurrentFragment() != null && activity.getCurrentFragment().getArguments() != null
                && activity.getCurrentFragment().getArguments().getInt("category_index") == 6);
        BaseFragment screen = activity.getCurrentFragment();
        assertTrue(String.valueOf(screen), screen instanceof NewsFragment);
        assertEquals(6, screen.requireArguments().getInt("category_index"));
        assertFalse(activity.getIntent().hasExtra("fragment"));
    }

    @Test
    public void selectedItemExtraOpensSettings() throws Exception {
        BaseMenuFragmentActivity activity = start(new Intent().putExtra("selected_item.key", "settings"));
        BaseFragment screen = activity.getCurrentFragment();
        assertTrue(String.valueOf(screen), screen instanceof SettingsFragment);
    }

    private static by.melvono.core.data.categories.Category category(BaseMenuFragmentActivity activity, int id) {
        for (by.melvono.core.data.categories.Category category : activity.categories) {
            if (category.getId() == id) {
                return category;
            }
        }
        throw new AssertionError("no category " + id);
    }

    private static BaseMenuFragmentActivity start(Intent intent) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), BaseMenuFragmentActivity.class);
        ActivityController<BaseMenuFragmentActivity> controller = Robolectric.buildActivity(BaseMenuFragmentActivity.class, intent).setup();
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
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        if (shown != null) {
            shown.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    private static List<String> menuTitles(BaseMenuFragmentActivity activity) {
        ExpandableListView listView = activity.menuFragment.listView;
        MenuAdapter adapter = (MenuAdapter) listView.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            titles.add(text(adapter.getGroupView(i, false, null, listView)));
        }
        return titles;
    }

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
