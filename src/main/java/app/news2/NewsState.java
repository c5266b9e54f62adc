/*
 * Mutable news state saved and loaded by NewsCache: an id, the item list, a count, a message, an
 * enabled flag and a last-update value, read and written through plain accessors.
 */
package app.news2;

import java.util.List;

public class NewsState {

    public int id;
    /**
     * Stays null until setItems is called, as in the empty state NewsCache creates when none is
     * stored.
     */
    public List<NewsItem2> items;
    public int count;
    public String message;
    public boolean enabled;
    public int lastUpdate;

    public int getCount() {
        return count;
    }

    /**
     * Returns the String message as a CharSequence, or null if it is unset.
     */
    public CharSequence getMessage() {
        return message;
    }

    public int getId() {
        return id;
    }

    public List<NewsItem2> getItems() {
        return items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLastUpdate(int lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setId(int incidentId) {
        id = incidentId;
    }

    public void setItems(List<NewsItem2> items) {
        this.items = items;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
