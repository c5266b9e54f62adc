/*
 * Robolectric tests of the push-message path and two receivers that sit beside it. Before each
 * test a local NewsServer is started and handed to AppServer. One test checks that
 * FirebaseMessaging starts. Two tests build an FCM RemoteMessage, mark it as coming from the
 * "/topics/latest" topic and feed it to TutFirebaseListenerService. The token test replaces
 * GoogleApiAvailability and FirebaseMessaging methods with shadows, then polls until the token is
 * stored and a topic is followed. The last two tests call the notification-action and
 * package-replaced receivers directly and check their effects.
 */
package by.dalviria.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.news4.LatestNewsFragment;

import app.messaging.NotificationHandler;
import app.text.Log2;

import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.app.AppUpdatedReceiver;
import by.dalviria.android.app.BaseApplication;
import by.dalviria.android.service.NotificationActionBroadcastReceiver;
import by.dalviria.shared.json.JsonRpcResponse;
import by.melvono.core.service.api.TutByClientApi;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import newsserver.AppServer;
import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import notifications.NotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * JUnit creates a new instance for every test method, so each test gets its own server.
     */
    private final NewsServer server = new NewsServer();

    @Before
    public void startServer() throws Exception {
        // The server is started before it is handed to AppServer.pointAppAt, and the tests rely on
        // that call to send the app's requests here.
        server.start();
        AppServer.pointAppAt(server);
    }

    @After
    public void stopServer() {
        // Stopped after every test, so the next test starts a fresh server.
        server.stop();
    }

    @Test
    public void firebaseMessagingStarts() {
        assertNotNull(FirebaseMessaging.getInstance());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void latestTopicMessageReachesSubscriber() {
        // Plain lists are enough here because onMessageReceived is called on the test thread, and
        // the asserts below run right after it with no waiting.
        List<Object> received = new ArrayList<>();
        List<String> topics = new ArrayList<>();
        NotificationMessage<JsonRpcResponse> listener = (topic, notification) -> {
            topics.add(topic);
            received.add(notification.getResult());
        };
        // A raw class literal is passed, which is why the method suppresses unchecked warnings.
        NotificationHandler<JsonRpcResponse> handler = Log2.getHelper(NotificationHandler.class);
        // The listener is unregistered at the end of the test so that it does not receive messages
        // sent by later tests.
        handler.subscribe("latest").register(listener);

        // The payload holds a JSON-RPC envelope under "news" with result "updated". That string is
        // what the listener is expected to receive through getResult().
        RemoteMessage built = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("payload", "{\"news\":{\"jsonrpc\":\"2.0\",\"id\":7,\"result\":\"updated\"}}")
                .build();
        // The built message is turned into an intent, the "from" extra is set to "/topics/latest",
        // and a new message is rebuilt from the extras. The asserts expect the listener to be
        // given the bare topic "latest".
        RemoteMessage delivered = new RemoteMessage(built.toIntent().putExtra("from", "/topics/latest").getExtras());
        // create() runs the service's onCreate before the message is delivered.
        TutFirebaseListenerService service = Robolectric.buildService(TutFirebaseListenerService.class).create().get();
        service.onMessageReceived(delivered);

        // Exactly one delivery is expected, and it must carry topic "latest" and result "updated".
        assertEquals(1, received.size());
        assertEquals("latest", topics.get(0));
        assertEquals("updated", received.get(0));
        handler.subscribe("latest").unregister(listener);
    }

    @Test
    public void latestTopicMessageShowsUpdatesBannerInLatestFeed() throws Exception {
        // setup() drives the activity through create, start and resume, so its fragments exist.
        FragmentActivity activity = Robolectric.buildActivity(BaseMenuFragmentActivity.class).setup().get();
        LatestNewsFragment fragment = new LatestNewsFragment();
        // Pending main-looper work runs first, so the news fragment's transaction is done before
        // it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment news = activity.getSupportFragmentManager().findFragmentByTag("app.news.NewsFragment:category_index=0");
        ViewGroup container = (ViewGroup) news.getView();
        // The news fragment's root view gets a generated id so it can act as the container for the
        // child fragment.
        container.setId(View.generateViewId());
        // commitNow adds the child fragment synchronously instead of queuing the transaction.
        news.getChildFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner is hidden first, so a VISIBLE result below can only come from the message.
        fragment.hideUpdatesBanner();

        RemoteMessage built = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("payload", "{\"news\":{\"jsonrpc\":\"2.0\",\"id\":7,\"result\":\"updated\"}}")
                .build();
        TutFirebaseListenerService service = Robolectric.buildService(TutFirebaseListenerService.class).create().get();
        // FCM delivers on a worker thread of its own
        Thread fcm = new Thread(() -> service.onMessageReceived(new RemoteMessage(built.toIntent().putExtra("from", "/topics/latest").getExtras())));
        fcm.start();
        // join waits until the worker thread has finished handling the message. Idling the main
        // looper then runs whatever the handler posted back to the UI thread.
        fcm.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, fragment.updatesView.getVisibility());
    }

    @Test
    @Config(shadows = {DeviceWithPlayServices.class, PlayServicesMessaging.class})
    public void newTokenIsStoredAndFollowsLatestThroughTheWorker() throws Exception {
        // The shadow's static token is set before onNewToken runs, so getToken() answers with the
        // same value the service is given.
        PlayServicesMessaging.token = "token-of-this-device";
        Robolectric.buildService(TutFirebaseListenerService.class).create().get().onNewToken("token-of-this-device");

        SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("push", Context.MODE_PRIVATE);
        // Polls for up to 10 seconds until the "push" preferences hold "token" and at least one
        // topic has been recorded. Each round advances the main looper by 100 ms and sleeps 20 ms
        // so background work can proceed. If time runs out, the loop just ends and the asserts
        // below fail.
        for (long end = System.currentTimeMillis() + 10000; (!push.contains("token") || PlayServicesMessaging.topics.isEmpty()) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("token-of-this-device", push.getString("token", null));
        // Exactly one subscription, to "latest", is expected. The list is static and is never
        // cleared in this class.
        assertEquals(Collections.singletonList("latest"), PlayServicesMessaging.topics);
    }

    /** The host: a device whose Play services are present. */
    @Implements(GoogleApiAvailability.class)
    public static class DeviceWithPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Reporting SUCCESS makes every availability check in these tests see Play services as
            // present.
            return ConnectionResult.SUCCESS;
        }
    }

    /** The host: FCM, as Play services answer it, with the device's token and the topics followed. */
    @Implements(FirebaseMessaging.class)
    public static class PlayServicesMessaging {
        /**
         * Static fields, because Robolectric creates the shadow instances itself and the test
         * cannot reach them. The list is a CopyOnWriteArrayList because a worker thread may add to
         * it while the test thread reads it.
         */
        static String token;
        static final List<String> topics = new CopyOnWriteArrayList<>();

        @Implementation
        protected Task<String> getToken() {
            // An already-completed task, so callers get the token without waiting.
            return Tasks.forResult(token);
        }

        @Implementation
        protected Task<Void> subscribeToTopic(String topic) {
            // Records each topic, in call order, for the test to check.
            topics.add(topic);
            return Tasks.forResult(null);
        }
    }

    @Test
    public void notificationActionAddsToFavourites() {
        // The action is passed in the "action.key" extra and the news id (1001) in the
        // "news_id.key" extra.
        Intent intent = new Intent().putExtra("action.key", "add_to_favourites").putExtra("news_id.key", 1001);
        // onReceive is called directly instead of sending a broadcast, so its effect is in place
        // when the assert runs.
        new NotificationActionBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        assertTrue(BaseApplication.getInstance().getApi().isFavorite(1001));
    }

    @Test
    public void updateMigratesPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences config = context.getSharedPreferences("app.BaseApplication__Config", Context.MODE_PRIVATE);
        // Seeds old-install state: offline flag true, start count 3, previous version code 238.
        // commit() writes synchronously before the receiver reads the values.
        config.edit().putBoolean("isOffLine", true).putInt("app_starts_count", 3).putInt("previousAppVersionCode", 238).commit();
        context.getSharedPreferences("ServerConfig", Context.MODE_PRIVATE).edit().putString("rootUrl", "http://old/").commit();

        // Delivers the package-replaced action as the system would after an update.
        new AppUpdatedReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        // After the migration, "isOffLine" is removed, the widgets-popup count is set to 20, the
        // start count keeps its value 3, and rootUrl is reset to the first entry of ROOT_URLS.
        assertFalse(config.contains("isOffLine"));
        assertEquals(20, config.getInt("news_count_to_show_widgets_popup", 0));
        assertEquals(3, config.getInt("app_starts_count", 0));
        assertEquals(TutByClientApi.ROOT_URLS.get(0),
                context.getSharedPreferences("ServerConfig", Context.MODE_PRIVATE).getString("rootUrl", null));
    }
}
