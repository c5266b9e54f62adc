/*
 * Robolectric tests drive the real main activity against a local NewsServer and a remote config
 * read from a temp file named by the "remote.config.file" system property. setUp sets both and the
 * launch counter kept by RatingStorage, and tearDown restores the property and stops the server.
 * Each test clicks through the dialog or a list's notice rows, then checks the intent the activity
 * started and the state left in RatingStorage. The helpers poll the main looper under a real-time
 * limit, because results come from the server and from posted work rather than within the click.
 */
package app.rating;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.news3.NewsFragment;
import news.fragment.NewsListFragment;

import app.text.Log2;
import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import com.squareup.picasso.Picasso;

import newsserver.AppServer;
import newsserver.NewsServer;
import rating.RatingStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rating prompt that the main screen shows once its launch countdown runs out (remote config asks for the
 * dialog): like leads to the store page, dislike to the feedback mail; and a news list's app-update banner.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogFragmentTest {

    private final NewsServer server = new NewsServer();
    /**
     * The property's value before the test, kept so tearDown can put it back; null means it was
     * unset.
     */
    private String remoteConfig;

    @Before
    public void setUp() throws Exception {
        server.start();
        AppServer.pointAppAt(server);
        remoteConfig = System.getProperty("remote.config.file");
        // With this value the prompt appears as the dialog; the banner tests write 2 instead to
        // get a notice row in a news list.
        remoteConfig("google_play_rating_banner_type=1\n");
        // Sets the counter to 1 so every test starts from the same countdown, whatever an earlier
        // test stored.
        Log2.getHelper(RatingStorage.class).setLaunchCounter(1);
    }

    @After
    public void tearDown() {
        // clearProperty is needed for the unset case, because System.setProperty throws a
        // NullPointerException for a null value.
        if (remoteConfig == null) {
            System.clearProperty("remote.config.file");
        } else {
            System.setProperty("remote.config.file", remoteConfig);
        }
        server.stop();
    }

    @Test
    public void likeLeadsToTheStorePage() throws Exception {
        BaseMenuFragmentActivity activity = start();
        // The right button at step 1 moves the dialog to step 2, whose right button opens the
        // store.
        RatingDialogFragment first = prompt(activity, 1);
        first.rightButton.performClick();
        RatingDialogFragment second = prompt(activity, 2);
        second.rightButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), String.valueOf(started.getData()));
        // 4 is the state that each answering test expects once the user has acted on the prompt.
        assertEquals(4, Log2.getHelper(RatingStorage.class).getState());
    }

    @Test
    public void dislikeLeadsToTheFeedbackMail() throws Exception {
        BaseMenuFragmentActivity activity = start();
        // The left button at step 1 leads to step 3 instead of 2, and step 3's right button opens
        // the mail.
        prompt(activity, 1).leftButton.performClick();
        prompt(activity, 3).rightButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The mail intent arrives wrapped in a chooser, so the SENDTO intent is read from its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(String.valueOf(mail.getData()), mail.getData().toString().startsWith("mailto:feedback@"));
        assertEquals(4, Log2.getHelper(RatingStorage.class).getState());
    }

    @Test
    public void updateBannerOpensTheStorePage() throws Exception {
        // Replaces the whole config written in setUp, so only last_version is present; with it the
        // category list shows a notice whose action is titled action_app_update.
        remoteConfig("last_version=300\n");
        NewsFragment list = showCategory(1);
        notice(list, R.string.action_app_update).findViewById(R.id.positive_action).performClick();
        Intent started = shadowOf(list.requireActivity()).getNextStartedActivity();
        assertEquals("market://details?id=" + list.requireActivity().getPackageName(), String.valueOf(started.getData()));
    }

    @Test
    public void ratingBannerOfANewsListLeadsToTheStorePageOrTheShare() throws Exception {
        // Banner type 2 puts the prompt into a news list as notice rows instead of the dialog.
        remoteConfig("google_play_rating_banner_type=2\n");
        BaseMenuFragmentActivity activity = Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup().get();
        NewsListFragment<?> list = bannerList(activity);
        // The like row's positive action brings the row titled by R.string.want, whose positive
        // action opens the store.
        notice(list, R.string.like).findViewById(R.id.positive_action).performClick();
        notice(list, R.string.want).findViewById(R.id.positive_action).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), String.valueOf(store.getData()));
        assertEquals(4, Log2.getHelper(RatingStorage.class).getState());

        // the banner outlasts the list's reload (as pull to refresh does it), until answered
        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        RatingStorage storage = Log2.getHelper(RatingStorage.class);
        // Puts the state back to 1 from the 4 just asserted, so the next launch offers the banner
        // again.
        storage.setState(1);
        BaseMenuFragmentActivity later = Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup().get();
        NewsListFragment<?> laterList = bannerList(later);
        // Kept to detect the reload, which is seen as a different adapter on the list.
        RecyclerView.Adapter<?> shown = laterList.recyclerView.getAdapter();
        laterList.loadPageData(true, Throwable::printStackTrace);
        idle(() -> laterList.recyclerView.getAdapter() != shown);
        assertTrue("the list did not reload", laterList.recyclerView.getAdapter() != shown);
        // The negative action on the like row leads to the share row instead of the store.
        notice(laterList, R.string.like).findViewById(R.id.negative_action).performClick();
        notice(laterList, R.string.share).findViewById(R.id.positive_action).performClick();
        Intent share = shadowOf(later).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.mail", text.getPackage());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT), text.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + later.getPackageName()));
        assertEquals(4, storage.getState());
    }

    @Test
    public void notNowOnTheRatingBannerPostponesItUntilItsDate() throws Exception {
        remoteConfig("google_play_rating_banner_type=2\n");
        // The controller is kept so this launch can be paused, stopped and destroyed before the
        // next one.
        ActivityController<BaseMenuFragmentActivity> first = Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup();
        NewsListFragment<?> list = bannerList(first.get());
        notice(list, R.string.like).findViewById(R.id.positive_action).performClick();
        notice(list, R.string.want).findViewById(R.id.negative_action).performClick();
        first.pause().stop().destroy();

        // the next launch: its lists load with no prompt
        ActivityController<BaseMenuFragmentActivity> launch = Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup();
        BaseMenuFragmentActivity next = launch.get();
        List<NewsListFragment<?>> loaded = new ArrayList<>();
        idle(() -> {
            loaded.clear();
            for (NewsListFragment<?> page : pages(next)) {
                // A list with more than one item counts as loaded; only those are checked for the
                // like row.
                if (page.recyclerView.getAdapter() != null && page.recyclerView.getAdapter().getItemCount() > 1) {
                    loaded.add(page);
                }
            }
            return !loaded.isEmpty();
        });
        // Without this the loop below could pass over an empty list and prove nothing.
        assertTrue("no list loaded", !loaded.isEmpty());
        for (NewsListFragment<?> page : loaded) {
            assertNull(row(page.recyclerView, next.getString(R.string.like)));
        }

        // once its date has passed, a launch shows it again (the earlier one closed, its lists no longer loading)
        launch.pause().stop().destroy();
        // One millisecond in the past, so the postponement has run out.
        Log2.getHelper(RatingStorage.class).setTimeToStartRatingCheck(System.currentTimeMillis() - 1L);
        // bannerList fails the test unless the banner returns.
        bannerList(Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup().get());
    }

    /** The page of the main screen's tabs that the rating banner went to (the first list built). */
    private static NewsListFragment<?> bannerList(BaseMenuFragmentActivity activity) throws Exception {
        // Polls the pages for up to 10 seconds until one shows a row titled like. If several do in
        // one pass, the later page in the fragment manager's order is kept; the assertion fails
        // the test when none appears.
        String like = activity.getString(R.string.like);
        NewsListFragment<?>[] found = new NewsListFragment<?>[1];
        idle(() -> {
            for (NewsListFragment<?> page : pages(activity)) {
                if (row(page.recyclerView, like) != null) {
                    found[0] = page;
                }
            }
            return found[0] != null;
        });
        assertTrue("no rating banner", found[0] != null);
        return found[0];
    }

    /** The main screen's tab pages whose list view is made. */
    private static List<NewsListFragment<?>> pages(BaseMenuFragmentActivity activity) {
        List<NewsListFragment<?>> pages = new ArrayList<>();
        // Pages are read from the child fragment manager of the current fragment, only when that
        // fragment is an app.news.NewsFragment.
        if (activity.getCurrentFragment() instanceof app.news.NewsFragment) {
            for (androidx.fragment.app.Fragment page : activity.getCurrentFragment().getChildFragmentManager().getFragments()) {
                // Pages whose recyclerView is still null are skipped, so a page is listed only
                // once its view is made.
                if (page instanceof NewsListFragment && ((NewsListFragment<?>) page).recyclerView != null) {
                    pages.add((NewsListFragment<?>) page);
                }
            }
        }
        return pages;
    }

    private static void remoteConfig(String content) throws Exception {
        // Each call writes a new temp file and repoints the property, replacing the previous
        // config entirely instead of adding to it; the file is removed when the JVM exits.
        File config = File.createTempFile("remote", ".properties");
        config.deleteOnExit();
        Files.write(config.toPath(), content.getBytes());
        System.setProperty("remote.config.file", config.getPath());
    }

    private static NewsFragment showCategory(int categoryId) {
        // Picasso's singleton can be set only once per process, so a later call throws
        // IllegalStateException, which is ignored.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test of this run
        }
        // A fresh main activity, with a NewsFragment for categoryId added to android.R.id.content;
        // commitNow attaches it before returning, so the caller can use it at once.
        BaseMenuFragmentActivity activity = Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup().get();
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt("catID", categoryId);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The list's notice row once its action is titled `actionTitle`. */
    private static View notice(NewsListFragment<?> list, int actionTitle) throws Exception {
        String title = list.getString(actionTitle);
        View[] found = new View[1];
        // Polls for up to 10 seconds. Each round lays the list out at 480 by 1600 pixels so the
        // RecyclerView binds child views, then matches a row by the text of its positive_action. A
        // null recyclerView means the view is not made yet.
        idle(() -> {
            RecyclerView view = list.recyclerView;
            if (view == null) {
                return false;
            }
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 1600);
            for (int i = 0; i < view.getChildCount(); i++) {
                TextView positive = view.getChildAt(i).findViewById(R.id.positive_action);
                if (positive != null && title.contentEquals(positive.getText())) {
                    found[0] = view.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        assertTrue("no notice with " + title, found[0] != null);
        return found[0];
    }

    private static View row(RecyclerView view, String title) {
        // Same match as notice but in one pass with no waiting; it returns null when no laid-out
        // row has that title, which is how the postponement check proves absence.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView positive = view.getChildAt(i).findViewById(R.id.positive_action);
            if (positive != null && title.contentEquals(positive.getText())) {
                return view.getChildAt(i);
            }
        }
        return null;
    }

    private static BaseMenuFragmentActivity start() {
        // Opens the main activity with "settings" as the selected item extra; the prompt is then
        // looked up in this activity's fragment manager.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseMenuFragmentActivity.class).putExtra("selected_item.key", "settings");
        return Robolectric.buildActivity(BaseMenuFragmentActivity.class, intent).setup().get();
    }

    /** The prompt at step `step` once it shows. */
    private static RatingDialogFragment prompt(BaseMenuFragmentActivity activity, int step) throws Exception {
        // Waits for the fragment tagged "dialog" to reach the step and for rightButton to be set,
        // since the fragment can be found before its buttons exist. The assertion then fails with
        // the step named if the wait timed out.
        idle(() -> dialog(activity) != null && dialog(activity).step == step && dialog(activity).rightButton != null);
        RatingDialogFragment dialog = dialog(activity);
        assertTrue("no rating prompt at step " + step, dialog != null && dialog.step == step);
        return dialog;
    }

    private static RatingDialogFragment dialog(BaseMenuFragmentActivity activity) {
        return (RatingDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static void idle(BooleanSupplier done) throws Exception {
        // Each round advances the main looper by 100 ms of simulated time, tests done, then sleeps
        // 20 ms of real time so server and background threads can progress. After 10 real seconds
        // it returns without failing, and callers assert afterwards.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
