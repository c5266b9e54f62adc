package app.fragment;

/**
 * A screen that gets the first chance to handle the back press.
 */
public interface BackPressHandler {
    /**
     * Returns true when the back press was consumed.
     */
    boolean onBackPressed();
}
