/*
 * Callback receiving one notification together with its topic.
 */
package notifications;

public interface NotificationMessage<Notification> {

    void onMessage(String topic, Notification notification);
}
