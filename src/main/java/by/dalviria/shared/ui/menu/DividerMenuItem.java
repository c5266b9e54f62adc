/*
 * Stateless menu separator that reports MenuItemType.DIVIDER; it writes nothing to a Parcel and
 * its Parcel constructor reads nothing, so every restored instance is equivalent to a new one.
 */
package by.dalviria.shared.ui.menu;

import android.os.Parcel;

import menu.MenuItemType;

public class DividerMenuItem implements ItemInfo {

    public DividerMenuItem() {
        // empty
    }

    @Override
    public MenuItemType type() {
        return MenuItemType.DIVIDER;
    }

    // Parcelable section

    public DividerMenuItem(Parcel in) {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes no bytes, which matches the Parcel constructor reading none.
     */
    public void writeToParcel(Parcel dest, int flags) {
    }

    @SuppressWarnings("unused")
    public static final Creator<DividerMenuItem> CREATOR = new Creator<DividerMenuItem>() {
        public DividerMenuItem createFromParcel(Parcel source) {
            return new DividerMenuItem(source);
        }

        public DividerMenuItem[] newArray(int size) {
            return new DividerMenuItem[size];
        }
    };
}
