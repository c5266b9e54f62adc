/*
 * Keeps notification listeners and delivers each published notification to every registered
 * listener on the main thread.
 */
package notifications;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import events.Publisher;

public class NotificationSubscriber<Notification> implements Publisher<NotificationMessage<Notification>> {

    /**
     * CopyOnWriteArrayList lets listeners register or unregister during delivery without a
     * ConcurrentModificationException. Each loop sees the list as it was when the loop began.
     */
    public final List<NotificationMessage<Notification>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(NotificationMessage<Notification> listener) {
        listeners.add(listener);
    }

    @Override
    public void unregister(NotificationMessage<Notification> listener) {
        listeners.remove(listener);
    }

    /** Listeners are called on the main thread, as they may update views; push messages come on a worker thread. */
    public void publish(String topic, Notification notification) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposts the same call to the main looper, so publishing from another thread returns
            // at once and delivery happens later.
            new Handler(Looper.getMainLooper()).post(() -> publish(topic, notification));
            return;
        }
        for (NotificationMessage<Notification> listener : listeners) {
            listener.onMessage(topic, notification);
        }
    }
}
