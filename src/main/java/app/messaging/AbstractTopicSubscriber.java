/*
 * Implements topic subscription by forwarding each call to the default FirebaseMessaging instance;
 * the returned tasks are dropped, so success or failure is not observed here.
 */
package app.messaging;

import com.google.firebase.messaging.FirebaseMessaging;

import notifications.TopicSubscriber;

public abstract class AbstractTopicSubscriber implements TopicSubscriber {

    public void subscribeToTopic(String topic) {
        FirebaseMessaging instance = FirebaseMessaging.getInstance();
        instance.subscribeToTopic(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        FirebaseMessaging instance = FirebaseMessaging.getInstance();
        instance.unsubscribeFromTopic(topic);
    }
}
