/*
 * Turns a raw message string into notifications keyed by string.
 */
package notifications;

import java.util.Map;

public interface NotificationParser<Notification> {

    Map<String, Notification> parse(String message);
}
