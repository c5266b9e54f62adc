package subscription;

import android.content.Context;

import app.messaging.AbstractTopicSubscriber;

import settings.AppPreferences;

/**
 * Keeps the push token and follows the "latest" topic while notifications are on in the settings.
 */
public class TopicSubscriberImpl extends AbstractTopicSubscriber {

    public final Context context;

    public TopicSubscriberImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setToken(String token) {
        context.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }

    @Override
    public void subscribe(String token) {
        if (new AppPreferences(context).isNotificationEnabled()) {
            subscribeToTopic("latest");
        } else {
            unsubscribeFromTopic("latest");
        }
    }
}
