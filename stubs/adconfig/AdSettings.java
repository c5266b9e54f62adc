// Stand-in for the in-app ad SDK's AdSettings (not served here): how an AdView shows one ad.
package adconfig;

import java.util.Map;

public class AdSettings {
    private final String slot;
    private final String placement;
    private final String format;
    private final int width;
    private final int height;
    private final float scale;
    private final Map<String, String> extras;

    public AdSettings(String slot, String placement, String format, int width, int height, float scale, Map<String, String> extras) {
        this.slot = slot;
        this.placement = placement;
        this.format = format;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.extras = extras;
    }

    public String getSlot() {
        return slot;
    }

    public String getPlacement() {
        return placement;
    }

    public String getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getScale() {
        return scale;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
