/*
 * Notification actions keyed by a string; fromKey maps a key back to its constant.
 */
package notification;

public enum NotificationAction {
    ADD_TO_FAVOURITES("add_to_favourites");

    public final String key;

    NotificationAction(String key) {
        this.key = key;
    }

    public static NotificationAction fromKey(String key) {
        for (NotificationAction action : values()) {
            if (action.key.equals(key)) {
                return action;
            }
        }
        // An unknown or null key gives null, so callers must check.
        return null;
    }
}
