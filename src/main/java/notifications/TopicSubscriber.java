/*
 * Two token calls: one sets a token, one subscribes with it.
 */
package notifications;

public interface TopicSubscriber {

    void setToken(String token);

    void subscribe(String token);
}
