package app.news.article;

/**
 * How the popular news under an article are shown; the remote config names a mode in lower case.
 */
public enum NewsViewMode {
    SIMPLE, LARGE, FIRST_LARGE, GRID, DATE, VIEWS_COUNT;

    public static NewsViewMode parse(String value) {
        for (NewsViewMode mode : values()) {
            if (mode.name().equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return SIMPLE;
    }
}
