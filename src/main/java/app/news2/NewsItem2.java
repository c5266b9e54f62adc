/*
 * Plain mutable holder for one news entry with an id, title, link, type code and priority; the
 * no-argument constructor leaves the strings null and the numbers 0.
 */
package app.news2;

public class NewsItem2 {

    public String id;
    public String link;
    public String title;
    public int priority;
    public int type;

    /**
     * The argument order puts title before link, unlike the field order, so callers must pass them
     * in this order.
     */
    public NewsItem2(String id, String title, String link, int type, int priority) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.type = type;
        this.priority = priority;
    }

    public NewsItem2() {

    }

    public int getPriority() {
        return priority;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }
}
