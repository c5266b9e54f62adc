package comments;

/**
 * A screen told when it is hidden.
 */
public interface Hideable {
    void onHidden();
}
