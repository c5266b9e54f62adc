/*
 * Routes incoming push data to per-topic subscribers: callers first obtain a publisher for a topic
 * through subscribe, then handleNotification parses the payload field with the supplied parser and
 * delivers each parsed notification to that topic's subscriber. The subscriptions map is the state
 * shared by these two paths, and a topic with no earlier subscribe call gets its notifications
 * reported as errors instead of delivered. Parser failures, empty payloads and exceptions thrown
 * while publishing are reported through the ErrorReporter helper rather than rethrown.
 */
package app.messaging;

import android.text.TextUtils;
import android.util.Log;

import app.logging.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

import events.Publisher;

import notifications.NotificationMessage;
import notifications.NotificationParser;
import notifications.NotificationSubscriber;

import app.text.Log2;

public class NotificationDispatcher<Notification> implements NotificationHandler<Notification> {
    public NotificationParser<Notification> parser;
    public Map<String, NotificationSubscriber<Notification>> subscriptions = new HashMap<>();

    public NotificationDispatcher(NotificationParser<Notification> parser) {
        this.parser = parser;
    }

    @Override
    public Publisher<NotificationMessage<Notification>> subscribe(String topic) {
        // Creates the subscriber lazily, so repeated calls for one topic return the same instance
        // and all its listeners share it.
        NotificationSubscriber<Notification>  subscription = subscriptions.get(topic);
        if (subscription == null) {
            subscription = new NotificationSubscriber<>();
            subscriptions.put(topic, subscription);
        }
        return subscription;
    }

    @Override
    public void handleNotification(String topic, Map<String, String> data) {
        String message = String.valueOf(data.get("payload"));

        Log.d("FirebaseNotification", "FirebaseNotificationsHandler.handleNotification: \n" + data.toString());

        if (!TextUtils.isEmpty(message)) {
            try {
                Map<String, Notification> notifications = parser.parse(message);
                if (notifications != null) {
                    // Every value in the parsed map goes to the same topic subscriber; the keys
                    // only drive the iteration.
                    for (String key : notifications.keySet()) {
                        deliver(topic, notifications.get(key), subscriptions.get(topic));
                    }
                } else {
                    Log2.getHelper(ErrorReporter.class).logError(new IllegalArgumentException("no notification in " + message));
                }

            } catch (Throwable error) {
                // Catching Throwable keeps parser or subscriber errors from escaping
                // handleNotification.
                Log2.getHelper(ErrorReporter.class).logError(error);
            }
        } else {
            for (String key : data.keySet()) {
                Log2.getHelper(ErrorReporter.class).log(key + data.get(key));
            }
            Log2.getHelper(ErrorReporter.class).logError(new IllegalArgumentException("payload is empty" + data));
        }
    }

    public final void deliver(String topic, Notification notification, NotificationSubscriber<Notification>
            notificationPublisher) {
        if (notificationPublisher != null) {
            notificationPublisher.publish(topic, notification);
        } else {
            Log2.getHelper(ErrorReporter.class).logError(new IllegalArgumentException("no subscription for " + topic));
        }
    }

}
