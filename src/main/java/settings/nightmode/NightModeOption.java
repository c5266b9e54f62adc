/*
 * Night-mode choices, each pairing the int stored in settings with the int the adapter stores when
 * its row is unchecked, plus a title string resource.
 */
package settings.nightmode;

import by.dalviria.android.R;

public enum NightModeOption {

    /**
     * The arguments are value, flag and title, in that order; AUTO's flag 2 equals ALWAYS's value.
     */
    AUTO(0, 2, R.string.title_auto),
    NEVER(1, 0, R.string.title_never),
    ALWAYS(2, 0, R.string.title_always);

    public final int value;
    public final int titleRes;
    // value stored when this option gets unchecked
    public final int flag;

    NightModeOption(int value, int flag, int titleRes) {
        this.value = value;
        this.flag = flag;
        this.titleRes = titleRes;
    }

    /**
     * Returns a fresh array on each call, in the order AUTO, NEVER, ALWAYS.
     */
    public static NightModeOption[] all() {
        return new NightModeOption[]{AUTO, NEVER, ALWAYS};
    }

    public int getValue() {
        return value;
    }

    public int getFlag() {
        return flag;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
