/*
 * Mutable state of one home-screen widget: position, chosen category and title, the news shown,
 * the city and its weather, plus a source key and a configured flag that have setters only.
 * WidgetPreferences loads and saves one instance per widget id.
 */
package widgetdata;

import by.melvono.core.data.weather.Weather;

import java.util.List;

public class WidgetInfo {
    /**
     * A new instance, as WidgetPreferences creates when nothing is stored, starts with 0 for the
     * numbers, null for the strings, list and weather, and false for configured.
     */
    private int position;
    private int categoryId;
    private String title;
    private List<NewsEntry> news;
    private String sourceKey;
    private boolean configured;
    private int cityId;
    private Weather weather;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<NewsEntry> getNews() {
        return news;
    }

    /**
     * Keeps the passed list itself, so later changes to it show through getNews.
     */
    public void setNews(List<NewsEntry> news) {
        this.news = news;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }
}
