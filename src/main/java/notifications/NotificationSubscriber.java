package notifications;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import events.Publisher;

public class NotificationSubscriber<Notification> implements Publisher<NotificationMessage<Notification>> {

    public final List<NotificationMessage<Notification>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(NotificationMessage<Notification> listener) {
        listeners.add(listener);
    }

    @Override
    public void unregister(NotificationMessage<Notification> listener) {
        listeners.remove(listener);
    }

    public void publish(String topic, Notification notification) {
        for (NotificationMessage<Notification> listener : listeners) {
            listener.onMessage(topic, notification);
        }
    }
}
