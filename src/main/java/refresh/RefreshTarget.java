package refresh;

/**
 * A view that shows and hides a refresh indicator.
 */
public interface RefreshTarget {

    void showRefreshing();

    void hideRefreshing();
}
