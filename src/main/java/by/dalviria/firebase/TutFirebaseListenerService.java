/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message goes to NotificationHandler
 * with its sender reduced to a topic name, and each new registration token queues a one-time
 * TutFirebaseSubscriber work request.
 */
package by.dalviria.firebase;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.messaging.NotificationHandler;

import app.logging.ErrorReporter;

import app.text.Log2;

public class TutFirebaseListenerService extends FirebaseMessagingService {
    public final NotificationHandler pushHandler = Log2.getHelper(NotificationHandler.class);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Strips the topic prefix, so a sender of "/topics/news" reaches the handler as "news";
        // the message data map is passed on unchanged.
        pushHandler.handleNotification(remoteMessage.getFrom().replace("/topics/", ""), remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            // Any throwable raised while queueing the work is logged rather than escaping the
            // token callback.
            WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(TutFirebaseSubscriber.class));
        } catch (Throwable e) {
            Log2.getHelper(ErrorReporter.class).logError(e);
        }
    }
}
