/*
 * Immutable value object: every field is final and set once by the constructor, and each getter
 * returns its field unchanged. An AdSettings built for an ad response cannot change afterwards.
 */
package model;

/**
 * How an ad is shown: its content text with encoding and mime type, size, refresh interval and timeout.
 */
public class AdSettings {

    private final String encoding;
    private final String mimeType;
    private final String text;
    private final int width;
    private final int height;
    private final int updateIntervalMillis;
    private final int timeoutMillis;

    /**
     * Stores the arguments as given, with no checks. Null strings and zero or negative sizes,
     * intervals and timeouts pass straight through, so code reading them must handle such values.
     */
    public AdSettings(String encoding, String mimeType, String text, int width, int height, int updateIntervalMillis, int timeoutMillis) {
        this.encoding = encoding;
        this.mimeType = mimeType;
        this.text = text;
        this.width = width;
        this.height = height;
        this.updateIntervalMillis = updateIntervalMillis;
        this.timeoutMillis = timeoutMillis;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Returns the text field, which is the ad content; there is no separate extras field.
     */
    public String getExtras() {
        return text;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getUpdateIntervalMillis() {
        return updateIntervalMillis;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }
}
