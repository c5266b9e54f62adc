/*
 * Holds one news item for a widget: title, time text, image address, id and category id, all fixed
 * at construction and exposed through getters only.
 */
package widgetdata;

public class NewsEntry {
    private String title;
    private String time;
    private String imageUrl;
    private int id;
    private int categoryId;

    public NewsEntry(String title, String time, String imageUrl, int id, int categoryId) {
        this.title = title;
        this.time = time;
        this.imageUrl = imageUrl;
        this.id = id;
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
