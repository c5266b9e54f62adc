/*
 * Defines four text sizes, each with a point size, a string resource for its title, a fixed label
 * and an index, and exposes them through the SyncModeOption methods. Choosing one stores its index
 * in the app settings through setShrift, and isSelected reads the stored value back through
 * getShrift.
 */
package app.fontsize;

import options.SyncModeOption;

import android.content.res.Resources;

import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;

import settings.AppPreferences;

public enum FontSize implements SyncModeOption {
    Small(14, R.string.font_size_small, "Мелкий", 0),
    Middle(18, R.string.font_size_middle, "Средний", 1),
    Large(22, R.string.font_size_large, "Крупный", 2),
    XLarge(26, R.string.font_size_xlarge, "Большой", 3);

    public final int pointSize;
    public final int labelRes;
    public final String label;
    public final int index;
    public final AppPreferences settings = BaseApplication.getInstance().getSettings();

    FontSize(int pointSize, int labelRes, String label, int index) {
        this.pointSize = pointSize;
        this.labelRes = labelRes;
        this.label = label;
        this.index = index;
    }

    public static FontSize[] all() {
        return new FontSize[]{Small, Middle, Large, XLarge};
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public boolean isSelected() {
        // Each index equals its ordinal (0 to 3), so after Large.apply(true) stores 2, only Large
        // reports selected.
        return ordinal() == BaseApplication.getInstance().getSettings().getShrift();
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(labelRes);
    }

    @Override
    public int getValue() {
        return index;
    }

    @Override
    public void apply(boolean value) {
        // A false value writes nothing, so deselecting leaves the stored size as it was.
        if (value) BaseApplication.getInstance().getSettings().setShrift(index);
    }

    public int getPointSize() {
        return pointSize;
    }
}
