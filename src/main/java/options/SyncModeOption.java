package options;

import android.content.res.Resources;

/**
 * One choice of a setting: its title and tracking label, whether it is the stored choice, the value
 * sent to the server, and apply(true) to store it.
 */
public interface SyncModeOption {
    String getTitle(Resources resources);

    String getLabel();

    boolean isSelected();

    int getValue();

    void apply(boolean apply);
}
