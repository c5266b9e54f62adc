/*
 * Contract for topic-keyed notification routing: subscribe returns a publisher per topic, and
 * handleNotification feeds it raw string data.
 */
package app.messaging;

import java.util.Map;

import events.Publisher;

import notifications.NotificationMessage;

public interface NotificationHandler<Notification> {
    Publisher<NotificationMessage<Notification>> subscribe(String topic);

    void handleNotification(String topic, Map<String, String> data);
}
