/*
 * Holds one news list entry: ids, date, titles, image URL, content flags, ad click and view data,
 * position and view count. Three constructors chain into the full one. The short form clears every
 * flag, ad field and count. The middle one adds a position but leaves the ad fields null. Only
 * getters follow, so the values stay fixed once an entry is built.
 */
package news.fragment;

public class NewsItem2 {
    private final int id;
    private final int categoryId;
    private final long date;
    private final String title;
    private final String localizedTitle;
    private final String imageUrl;
    private final boolean video;
    private final boolean photo;
    private final boolean infographic;
    private final boolean read;
    private final boolean advert;
    private final boolean bigImage;
    /**
     * Not final because it is assigned after the chained constructor call. Entries built by the
     * other two constructors keep 0.
     */
    private int position;
    private final String label;
    private final String clickUrl;
    private final String viewPixel;
    private final int viewsCount;

    public NewsItem2(int id, int categoryId, long date, String title, String localizedTitle, String imageUrl,
                     String label) {
        // Short form: all six flags false, clickUrl and viewPixel null, viewsCount 0 and position
        // 0.
        this(id, categoryId, date, title, localizedTitle, imageUrl, false, false, false, false, false, false, label,
                null, null, 0);
    }

    public NewsItem2(int id, int categoryId, long date, String title, String localizedTitle, String imageUrl,
                     boolean video, boolean photo, boolean infographic, boolean read, boolean advert,
                     boolean bigImage, int position, String label, int viewsCount) {
        this(id, categoryId, date, title, localizedTitle, imageUrl, video, photo, infographic, read, advert, bigImage,
                label, null, null, viewsCount);
        // Set after this(...) because Java requires the delegating call first, and the full
        // constructor takes no position.
        this.position = position;
    }

    /**
     * Every path ends here. The field order matches the parameter list, so a swapped argument, for
     * example read and advert, compiles unnoticed.
     */
    public NewsItem2(int id, int categoryId, long date, String title, String localizedTitle, String imageUrl,
                     boolean video, boolean photo, boolean infographic, boolean read, boolean advert,
                     boolean bigImage, String label, String clickUrl, String viewPixel, int viewsCount) {
        this.id = id;
        this.categoryId = categoryId;
        this.date = date;
        this.title = title;
        this.localizedTitle = localizedTitle;
        this.imageUrl = imageUrl;
        this.video = video;
        this.photo = photo;
        this.infographic = infographic;
        this.read = read;
        this.advert = advert;
        this.bigImage = bigImage;
        this.label = label;
        this.clickUrl = clickUrl;
        this.viewPixel = viewPixel;
        this.viewsCount = viewsCount;
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public long getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean hasVideo() {
        return video;
    }

    public boolean hasPhoto() {
        return photo;
    }

    public boolean hasInfographic() {
        return infographic;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isAd() {
        return advert;
    }

    public boolean hasBigImage() {
        return bigImage;
    }

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * Returns the viewPixel field under a different name.
     */
    public String getTrackingKey() {
        return viewPixel;
    }

    public int getViewsCount() {
        return viewsCount;
    }
}
