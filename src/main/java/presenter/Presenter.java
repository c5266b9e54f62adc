package presenter;

/**
 * App bar state a screen hands to its toolbar host.
 */
public interface Presenter {
}
