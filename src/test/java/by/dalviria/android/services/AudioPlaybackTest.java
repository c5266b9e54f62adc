/*
 * Drives audio playback end to end under Robolectric: a news list or an article starts the bound
 * AudioPlayerService, and the tests check the shadow MediaPlayer's source, the player views, the
 * foreground notification and the end of playback. Setup serves a copy of the news data from a
 * temporary folder, records every MediaPlayer the app creates, and makes bindService return the
 * binder of a service built here. The tests register each audio source's WAV length with
 * ShadowMediaPlayer before the app plays it, then poll with await while moving the main looper's
 * clock on. LocalMediaSession carries controller calls to the session's callback, so notification
 * buttons reach the service.
 */
package by.dalviria.android.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.news.article.ArticleFragment;
import app.news3.NewsFragment;

import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.activity.articles.ArticlesActivity;
import by.melvono.core.data.news.Audio;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.squareup.picasso.Picasso;

import kotlin.Pair;

import news.fragment.NewsItem2;
import news.fragment.NewsListFragment;
import newsserver.AppServer;
import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Audio playback as the user starts it: "play all" in a news list and the article's own audio, through the bound
 * AudioPlayerService, its media session, notification and the player displays, on the stand-in server's audio.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioPlaybackTest.LocalMediaSession.class)
public class AudioPlaybackTest {

    /**
     * Holds the edited data.json and the copied users.json that the news server reads; JUnit
     * deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NewsServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer the app creates, in creation order, filled by the create listener set in
     * setup; the last one is the player whose source playing() checks.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Controller of the one service instance the app binds to; tests read it through get() and
     * destroy it to end playback.
     */
    private ServiceController<AudioPlayerService> service;

    @Before
    public void startServerAndService() throws Exception {
        // A second news of category 1 with audio, so that the category's playlist has two.
        File source = new File("stubs/newsserver");
        // The data is parsed as a tree so that the flag can be set on one news item and the rest
        // written back unchanged.
        JsonObject data = JsonParser.parseString(Files.readString(new File(source, "data.json").toPath())).getAsJsonObject();
        for (JsonElement news : data.getAsJsonArray("news")) {
            if (news.getAsJsonObject().get("id").getAsInt() == 1003) {
                news.getAsJsonObject().addProperty("audio", true);
            }
        }
        // The server reads from the temporary folder, so data.json and users.json must both be
        // there before the server starts.
        Files.writeString(folder.newFile("data.json").toPath(), data.toString());
        Files.copy(new File(source, "users.json").toPath(), new File(folder.getRoot(), "users.json").toPath());
        server = new NewsServer(folder.getRoot());
        server.start();
        // Sends the app's requests to this server for the rest of the test.
        AppServer.pointAppAt(server);
        try {
            // The Picasso singleton can be set only once per process, so a later test in the same
            // run gets IllegalStateException, which is ignored here.
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test of this run
        }
        // Records each player as the app creates it, so the tests can read the current player's
        // data source and state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Robolectric creates no service for bindService: the app binds to this one.
        service = Robolectric.buildService(AudioPlayerService.class).create();
        Intent intent = new Intent(app, AudioPlayerService.class);
        // From here on, binding to an intent for AudioPlayerService hands the app this service's
        // own binder, so the app and the test act on one instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(null));
    }

    @After
    public void stopServer() {
        // Only the server is stopped; the service is destroyed only in the test that checks the
        // released player.
        server.stop();
    }

    @Test
    public void playAllPlaysTheListThenNextAndClose() throws Exception {
        NewsListFragment<?> list = showCategoryNews();
        BaseMenuFragmentActivity activity = (BaseMenuFragmentActivity) list.requireActivity();
        // The intro clip's resource URI, built the same way the app addresses raw resources;
        // registering it lets the shadow player know its length.
        String intro = "android.resource://" + app.getPackageName() + "/2131755010";
        register(intro);
        // The first pair in the list holds the news item and its audio list; this news is what the
        // intro is shown as.
        NewsItem2 first = list.items.get(0).getFirst();
        // The sound item appears on the toolbar only after the menu is built, so clicking earlier
        // would find nothing.
        await(() -> activity.toolbar.getMenu().findItem(R.id.item_sound) != null);

        shadowOf(activity).clickMenuItem(R.id.item_sound);
        AudioPlayerService player = service.get();
        await(player::isPlaying);
        // The first "play all" puts the intro clip, shown as the first news, in front of the list.
        assertTrue(playing(intro));
        assertEquals(first.getId(), player.getCurrentNews().getId());
        // The player area becomes visible once playback starts, and the small player shows the
        // current news title.
        assertEquals(View.VISIBLE, activity.audioPlayerParent.getVisibility());
        assertEquals(first.getTitle(), text(activity.smallPlayerView, R.id.title));
        Notification notification = shadowOf(player).getLastForegroundNotification();
        assertEquals(first.getTitle(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // While playing, the notification offers pause as its first action and close as its
        // second.
        assertEquals(Arrays.asList("Pause", "Close"), actionTitles(notification));

        // The first Next leaves the intro for the first news's first audio, and the second Next
        // moves on to the second news's first audio.
        activity.fullPlayerView.findViewById(R.id.next).performClick();
        await(() -> playing(list.items.get(0).getSecond().get(0).getPath()) && player.isPlaying());
        activity.fullPlayerView.findViewById(R.id.next).performClick();
        NewsItem2 second = list.items.get(1).getFirst();
        await(() -> playing(list.items.get(1).getSecond().get(0).getPath()) && player.isPlaying());
        assertEquals(second.getId(), player.getCurrentNews().getId());
        assertEquals(second.getTitle(), text(activity.fullPlayerView, R.id.title));
        assertEquals(second.getTitle(), text(activity.smallPlayerView, R.id.title));
        assertEquals(second.getTitle(), shadowOf(player).getLastForegroundNotification().extras
                .getCharSequence(Notification.EXTRA_TITLE).toString());

        // Closing from the small player must hide the player, make the service stop itself, clear
        // every notification and unbind the app's one connection.
        activity.smallPlayerView.findViewById(R.id.close).performClick();
        await(() -> activity.audioPlayerParent.getVisibility() == View.GONE);
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(player).isStoppedBySelf());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void articlePlaysItsOwnAudioAfterTheIntro() throws Exception {
        // The list is shown first for the audio sources it registers; only the article intro is
        // registered here.
        showCategoryNews();
        ArticlesActivity activity = Robolectric.buildActivity(ArticlesActivity.class,
                new Intent(app, ArticlesActivity.class).putExtra("id", 1001)).setup().get();
        // Waits until an ArticleFragment with its audio list exists anywhere in the fragment tree,
        // since the pager builds its pages late.
        ArticleFragment page = await(activity, ArticleFragment.class, ArticleFragment::hasAudioList);
        String intro = "android.resource://" + app.getPackageName() + "/" + R.raw.article_intro;
        register(intro);

        await(() -> activity.toolbar.getMenu().findItem(R.id.item_sound) != null);
        shadowOf(activity).clickMenuItem(R.id.item_sound);
        AudioPlayerService player = service.get();
        await(player::isPlaying);
        assertTrue(playing(intro));
        assertEquals(1001, player.getCurrentNews().getId());
        // The small player shows the title of the first entry in the page's audio list while the
        // intro plays.
        assertEquals(page.audioList.get(0).getFirst().getTitle(), text(activity.smallAudioPlayerView, R.id.title));

        // When the intro ends, the article's own audio follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> playing(server.getBaseUrl() + "audio/1001.wav") && player.isPlaying());
    }

    @Test
    public void notificationButtonsPauseAndPlayAndTheLastTrackEndsPaused() throws Exception {
        NewsListFragment<?> list = showCategoryNews();
        BaseMenuFragmentActivity activity = (BaseMenuFragmentActivity) list.requireActivity();
        // "play all" was used before: no intro.
        list.playlist.incrementPlayerListCount();
        shadowOf(activity).clickMenuItem(R.id.item_sound);
        AudioPlayerService player = service.get();
        await(player::isPlaying);
        assertTrue(playing(list.items.get(0).getSecond().get(0).getPath()));

        // Action 0 is Pause while playing and Play while paused, so two presses pause and then
        // resume.
        press(player, 0);
        await(() -> !player.isPlaying());
        Notification paused = shadowOf(player).getLastForegroundNotification();
        assertEquals(Arrays.asList("Play", "Close"), actionTitles(paused));
        press(player, 0);
        await(player::isPlaying);

        // At the end of a track the next one plays; at the end of the last one the player pauses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> playing(list.items.get(1).getSecond().get(0).getPath()) && player.isPlaying());
        // At the end of the second and last track playback pauses rather than closing: the player
        // area stays visible and the notification offers Play first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> !player.isPlaying());
        assertEquals(View.VISIBLE, activity.audioPlayerParent.getVisibility());
        assertEquals("Play", actionTitles(shadowOf(player).getLastForegroundNotification()).get(0));

        // Taken before destroy, because the last created player is the one the service held;
        // destroying the service must release it, leaving it in the END state.
        MediaPlayer media = players.get(players.size() - 1);
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }

    /**
     * The main screen showing the news of category 1, once their audio is known.
     */
    private NewsListFragment<?> showCategoryNews() throws Exception {
        // Opened on the send-news screen, which stores no news, so that nothing rewrites the stored news while the list loads.
        BaseMenuFragmentActivity activity = Robolectric.buildActivity(BaseMenuFragmentActivity.class,
                new Intent(app, BaseMenuFragmentActivity.class).putExtra("selected_item.key", "reporter")).setup().get();
        // catID 1 selects the category whose news 1003 was given audio in setup, so its list has
        // two news items with audio.
        Bundle args = new Bundle();
        args.putInt("catID", 1);
        NewsListFragment<?> list = new NewsFragment();
        activity.showFragment(list, true, args);
        // Items load asynchronously from the server; each pair's second part is the news item's
        // audio list.
        await(() -> !list.items.isEmpty());
        for (Pair<NewsItem2, List<Audio>> item : list.items) {
            for (Audio audio : item.getSecond()) {
                // Every audio source in the list is registered before any test presses play, since
                // the shadow player plays only sources it has media info for.
                register(audio.getPath());
            }
        }
        return list;
    }

    /**
     * The player under Robolectric plays what it is told about: each source gets the duration of the WAV that
     * the server or the app's resources hold.
     */
    private void register(String path) throws Exception {
        // Resource URIs end in the raw resource id, which is parsed from the text after the last
        // slash; any other path is fetched from its URL.
        try (InputStream in = path.startsWith("android.resource:")
                ? app.getResources().openRawResource(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)))
                : new URL(path).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            ByteBuffer wav = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            // Checks the RIFF tag first, so a path that returns something other than a WAV fails
            // here with the path as the message.
            assertEquals(path, "RIFF", new String(bytes.toByteArray(), 0, 4, "US-ASCII"));
            // In the canonical 44-byte WAV header, offset 28 holds the byte rate and offset 40 the
            // data size; for example, 88200 data bytes at 44100 bytes per second give 88200 * 1000
            // / 44100 = 2000 ms. The product is taken in long so that large files cannot overflow
            // int.
            int millis = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
            // The media info gives the source that duration and no preparation delay, so the
            // shadow player completes the track once the looper's clock passes that length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        }
    }

    private boolean playing(String path) {
        // Compares only with the most recently created player, and is false before any player
        // exists.
        return !players.isEmpty() && DataSource.toDataSource(path).equals(shadowOf(players.get(players.size() - 1)).getDataSource());
    }

    /**
     * Sends the notification's action as the system does: the broadcast to the media button receiver, which
     * starts the service with it.
     */
    private void press(AudioPlayerService player, int action) throws Exception {
        // The shadow of the action's PendingIntent gives back the intent it wraps, which the
        // system would broadcast when the button is tapped.
        Intent broadcast = shadowOf(shadowOf(player).getLastForegroundNotification().actions[action].actionIntent).getSavedIntent();
        new androidx.media.session.MediaButtonReceiver().onReceive(app, broadcast);
        Intent start = null;
        // Drains every service start the receiver made and keeps the last, which must be the media
        // button start for this service.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            start = next;
        }
        assertEquals(Intent.ACTION_MEDIA_BUTTON, start.getAction());
        assertEquals(AudioPlayerService.class.getName(), start.getComponent().getClassName());
        // The start is handed to the same service instance through its controller, with flags 0
        // and start id 1, since Robolectric does not deliver it itself.
        service.withIntent(start).startCommand(0, 1);
    }

    private static List<String> actionTitles(Notification notification) {
        List<String> titles = new ArrayList<>();
        // Reads the titles through NotificationCompat, in the order the actions were added.
        for (int i = 0; i < NotificationCompat.getActionCount(notification); i++) {
            titles.add(NotificationCompat.getAction(notification, i).title.toString());
        }
        return titles;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Waits for a fragment of the type, at any depth, that passes the test.
     */
    private static <T> T await(FragmentActivity activity, Class<T> type, Predicate<T> test) throws Exception {
        // The list carries the match out of the lambda; await fails first if no fragment passes in
        // time, so get(0) always has an element.
        List<T> found = new ArrayList<>();
        await(() -> find(activity.getSupportFragmentManager(), type, test, found));
        return found.get(0);
    }

    /**
     * Depth-first: each fragment is tested before its own children, and the first match is added
     * and ends the search, because add on a list returns true.
     */
    private static <T> boolean find(FragmentManager manager, Class<T> type, Predicate<T> test, List<T> found) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && test.test(type.cast(fragment))) {
                return found.add(type.cast(fragment));
            }
            if (find(fragment.getChildFragmentManager(), type, test, found)) {
                return true;
            }
        }
        return false;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 20 seconds of wall time, sleeping 20 ms so background loads can
        // finish; each round also moves the main looper's clock on by 16 ms, so long waits let
        // playback advance too.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            // A frame's time, so that views are laid out (the pager makes its pages then).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Checks once more after the loop, so a condition that became true on the last round
        // passes and a timeout fails with a message.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Robolectric has no media session service, so what a session's controller sends reaches no session. As the
     * system service does, this hands a session's play, pause, stop, next, previous and media buttons from its
     * controllers to the session's callback.
     */
    @Implements(MediaSession.class)
    public static class LocalMediaSession extends ShadowMediaSession {

        @RealObject
        private MediaSession session;
        /**
         * Set once this session's token is wrapped, so later calls do not wrap the proxy again.
         */
        private boolean forwarding;

        @Implementation
        protected MediaSession.Token getSessionToken() throws ClassNotFoundException {
            // The token is read from the real session object, and its binder is replaced in place,
            // so every controller made from this token talks to the proxy.
            MediaSession.Token token = ReflectionHelpers.getField(session, "mSessionToken");
            if (!forwarding) {
                forwarding = true;
                Object system = ReflectionHelpers.getField(token, "mBinder");
                Object callback = ReflectionHelpers.getField(session, "mCbStub");
                // The proxy implements the hidden controller interface, loaded by name because it
                // is not public API.
                Class<?> type = Class.forName("android.media.session.ISessionController");
                ReflectionHelpers.setField(token, "mBinder", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                        (proxy, method, args) -> forward(callback, system, method, args)));
            }
            return token;
        }

        private static Object forward(Object callback, Object system, Method method, Object[] args) throws Exception {
            String name = method.getName();
            // Each of these calls is turned into the callback's method of the same name with an
            // "on" prefix, for example pause into onPause, passing the first argument on as its
            // String and this process's pid and uid as the caller.
            if (Arrays.asList("play", "pause", "stop", "next", "previous").contains(name)) {
                callback.getClass().getMethod("on" + Character.toUpperCase(name.charAt(0)) + name.substring(1),
                        String.class, int.class, int.class).invoke(callback, args[0], Process.myPid(), Process.myUid());
                return null;
            }
            if (name.equals("sendMediaButton")) {
                // Media buttons are wrapped in an ACTION_MEDIA_BUTTON intent carrying the
                // KeyEvent, then passed to onMediaButton with sequence 0 and no result receiver;
                // returning true reports the button as handled.
                callback.getClass().getMethod("onMediaButton", String.class, int.class, int.class, Intent.class, int.class,
                        ResultReceiver.class).invoke(callback, args[0], Process.myPid(), Process.myUid(),
                        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]), 0, null);
                return true;
            }
            // Any other call goes to the token's original binder unchanged.
            return method.invoke(system, args);
        }
    }
}
