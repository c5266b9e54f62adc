/*
 * Stateless placeholder that reports MenuItemType.NO_SELECTION. Nothing is written to the Parcel,
 * and CREATOR builds a fresh instance without reading anything, so writing and reading stay in
 * step.
 */
package by.dalviria.shared.ui.menu;

import android.os.Parcel;

import menu.MenuItemType;

public class NoSelectionMenuItem implements ItemInfo {

    public NoSelectionMenuItem() {
        // empty
    }

    @Override
    public MenuItemType type() {
        return MenuItemType.NO_SELECTION;
    }

    // Parcelable section

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // empty
    }

    @SuppressWarnings("unused")
    public static final Creator<NoSelectionMenuItem> CREATOR = new Creator<NoSelectionMenuItem>() {
        public NoSelectionMenuItem createFromParcel(Parcel source) {
            // Ignores source, since writeToParcel puts nothing in it.
            return new NoSelectionMenuItem();
        }

        public NoSelectionMenuItem[] newArray(int size) {
            return new NoSelectionMenuItem[size];
        }
    };
}
