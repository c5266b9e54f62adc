package by.dalviria.android.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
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

import app.news.article.ArticleFragment;
import app.news3.NewsFragment;

import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.activity.articles.ArticlesActivity;
import by.melvono.core.data.news.Audio;

import com.squareup.picasso.Picasso;

import kotlin.Pair;

import news.fragment.NewsItem2;
import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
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
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    private final NewsServer server = new NewsServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();
    private ServiceController<AudioPlayerService> service;

    @Before
    public void startServerAndService() throws Exception {
        server.start();
        SharedPreferences.Editor prefs = app.getSharedPreferences("ServerConfig", Context.MODE_PRIVATE).edit();
        server.settings().forEach(prefs::putString);
        prefs.commit();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test of this run
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Robolectric creates no service for bindService: the app binds to this one.
        service = Robolectric.buildService(AudioPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
                service.get().onBind(null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void playAllPlaysTheListThenNextAndClose() throws Exception {
        BaseMenuFragmentActivity activity = Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup().get();
        NewsFragment list = showList(activity);
        String intro = "android.resource://" + app.getPackageName() + "/2131755010";
        register(intro);
        NewsItem2 first = list.items.get(0).getFirst();
        await(() -> activity.toolbar.getMenu().findItem(R.id.item_sound) != null);

        shadowOf(activity).clickMenuItem(R.id.item_sound);
        AudioPlayerService player = service.get();
        await(player::isPlaying);
        // The first "play all" puts the intro clip, shown as the first news, in front of the list.
        assertTrue(playing(intro));
        assertEquals(first.getId(), player.getCurrentNews().getId());
        assertEquals(View.VISIBLE, activity.audioPlayerParent.getVisibility());
        assertEquals(first.getTitle(), text(activity.smallPlayerView, R.id.title));
        Notification notification = shadowOf(player).getLastForegroundNotification();
        assertEquals(first.getTitle(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Arrays.asList("Pause", "Close"), actionTitles(notification));

        activity.fullPlayerView.findViewById(R.id.next).performClick();
        await(() -> playing(list.items.get(0).getSecond().get(0).getPath()) && player.isPlaying());
        assertEquals(first.getTitle(), text(activity.fullPlayerView, R.id.title));

        activity.smallPlayerView.findViewById(R.id.close).performClick();
        await(() -> activity.audioPlayerParent.getVisibility() == View.GONE);
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(player).isStoppedBySelf());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void articlePlaysItsOwnAudioAfterTheIntro() throws Exception {
        showList(Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup().get());
        ArticlesActivity activity = Robolectric.buildActivity(ArticlesActivity.class,
                new Intent(app, ArticlesActivity.class).putExtra("id", 1001)).setup().get();
        ArticleFragment page = await(activity, ArticleFragment.class);
        await(page::hasAudioList);
        String intro = "android.resource://" + app.getPackageName() + "/" + R.raw.article_intro;
        register(intro);

        await(() -> activity.toolbar.getMenu().findItem(R.id.item_sound) != null);
        shadowOf(activity).clickMenuItem(R.id.item_sound);
        AudioPlayerService player = service.get();
        await(player::isPlaying);
        assertTrue(playing(intro));
        assertEquals(1001, player.getCurrentNews().getId());
        assertEquals(page.audioList.get(0).getFirst().getTitle(), text(activity.smallAudioPlayerView, R.id.title));

        // When the intro ends, the article's own audio follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> playing(server.getBaseUrl() + "audio/1001.wav") && player.isPlaying());
    }

    @Test
    public void notificationButtonsPauseAndPlayAndTheLastTrackEndsPaused() throws Exception {
        BaseMenuFragmentActivity activity = Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup().get();
        NewsFragment list = showList(activity);
        // "play all" was used before: no intro, so the list is one item long.
        list.playlist.incrementPlayerListCount();
        shadowOf(activity).clickMenuItem(R.id.item_sound);
        AudioPlayerService player = service.get();
        await(player::isPlaying);
        assertTrue(playing(list.items.get(0).getSecond().get(0).getPath()));

        press(player, 0);
        await(() -> !player.isPlaying());
        Notification paused = shadowOf(player).getLastForegroundNotification();
        assertEquals(Arrays.asList("Play", "Close"), actionTitles(paused));
        press(player, 0);
        await(player::isPlaying);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> !player.isPlaying());
        assertEquals(View.VISIBLE, activity.audioPlayerParent.getVisibility());
        assertEquals("Play", actionTitles(shadowOf(player).getLastForegroundNotification()).get(0));

        MediaPlayer media = players.get(players.size() - 1);
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }

    private NewsFragment showList(BaseMenuFragmentActivity activity) throws Exception {
        NewsFragment list = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt("catID", 1);
        list.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        await(() -> !list.items.isEmpty());
        for (Pair<NewsItem2, List<Audio>> item : list.items) {
            for (Audio audio : item.getSecond()) {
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
        try (InputStream in = path.startsWith("android.resource:")
                ? app.getResources().openRawResource(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)))
                : new URL(path).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            ByteBuffer wav = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(path, "RIFF", new String(bytes.toByteArray(), 0, 4, "US-ASCII"));
            int millis = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        }
    }

    private boolean playing(String path) {
        return !players.isEmpty() && DataSource.toDataSource(path).equals(shadowOf(players.get(players.size() - 1)).getDataSource());
    }

    /**
     * Sends the notification's action as the system does: the broadcast to the media button receiver, which
     * starts the service with it.
     */
    private void press(AudioPlayerService player, int action) throws Exception {
        Intent broadcast = shadowOf(shadowOf(player).getLastForegroundNotification().actions[action].actionIntent).getSavedIntent();
        new androidx.media.session.MediaButtonReceiver().onReceive(app, broadcast);
        Intent start = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            start = next;
        }
        assertEquals(Intent.ACTION_MEDIA_BUTTON, start.getAction());
        assertEquals(AudioPlayerService.class.getName(), start.getComponent().getClassName());
        service.withIntent(start).startCommand(0, 1);
    }

    private static List<String> actionTitles(Notification notification) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < NotificationCompat.getActionCount(notification); i++) {
            titles.add(NotificationCompat.getAction(notification, i).title.toString());
        }
        return titles;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static <T> T await(androidx.fragment.app.FragmentActivity activity, Class<T> type) throws Exception {
        List<T> found = new ArrayList<>();
        await(() -> find(activity.getSupportFragmentManager(), type, found));
        return found.get(0);
    }

    private static <T> boolean find(androidx.fragment.app.FragmentManager manager, Class<T> type, List<T> found) {
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                found.add(type.cast(fragment));
                return true;
            }
            if (find(fragment.getChildFragmentManager(), type, found)) {
                return true;
            }
        }
        return false;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
        private boolean forwarding;

        @Implementation
        protected MediaSession.Token getSessionToken() throws ClassNotFoundException {
            MediaSession.Token token = ReflectionHelpers.getField(session, "mSessionToken");
            if (!forwarding) {
                forwarding = true;
                Object system = ReflectionHelpers.getField(token, "mBinder");
                Object callback = ReflectionHelpers.getField(session, "mCbStub");
                Class<?> type = Class.forName("android.media.session.ISessionController");
                ReflectionHelpers.setField(token, "mBinder", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                        (proxy, method, args) -> forward(callback, system, method, args)));
            }
            return token;
        }

        private static Object forward(Object callback, Object system, Method method, Object[] args) throws Exception {
            String name = method.getName();
            if (Arrays.asList("play", "pause", "stop", "next", "previous").contains(name)) {
                callback.getClass().getMethod("on" + Character.toUpperCase(name.charAt(0)) + name.substring(1),
                        String.class, int.class, int.class).invoke(callback, args[0], Process.myPid(), Process.myUid());
                return null;
            }
            if (name.equals("sendMediaButton")) {
                callback.getClass().getMethod("onMediaButton", String.class, int.class, int.class, Intent.class, int.class,
                        ResultReceiver.class).invoke(callback, args[0], Process.myPid(), Process.myUid(),
                        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]), 0, null);
                return true;
            }
            return method.invoke(system, args);
        }
    }
}
