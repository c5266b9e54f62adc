package indexed;

import java.util.List;

/**
 * A list with the position of one of its items.
 */
public class IndexedList<T> {
    public final List<T> items;
    public final int index;

    public IndexedList(List<T> items, int index) {
        this.items = items;
        this.index = index;
    }
}
