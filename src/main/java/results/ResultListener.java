package results;

/**
 * Key under which a screen listens for a result.
 */
public interface ResultListener {
}
