package by.dalviria.firebase;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import push.PushDispatcher;

import app.logging.ErrorReporter;

import app.text.Log2;

public class TutFirebaseListenerService extends FirebaseMessagingService {
    public final PushDispatcher pushHandler = Log2.getHelper(PushDispatcher.class);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        pushHandler.dispatch(remoteMessage.getFrom().replace("/topics/", ""), remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            startService(new Intent(this, TutFirebaseSubscriber.class));
        } catch (Throwable e) {
            Log2.getHelper(ErrorReporter.class).logError(e);
        }
    }
}
