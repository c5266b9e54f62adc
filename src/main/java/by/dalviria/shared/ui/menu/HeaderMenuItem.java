/*
 * Header entry that holds one int, returned by getTitleRes; it can only be created from a Parcel,
 * which carries that single int. Equality is by identity, since equals is not overridden.
 */
package by.dalviria.shared.ui.menu;

import android.os.Parcel;

import menu.MenuItemType;

public class HeaderMenuItem implements ItemInfo {
    public final int id;

    public int getTitleRes() {
        return id;
    }

    @Override
    public MenuItemType type() {
        return MenuItemType.HEADER;
    }

    // Parcelable section

    public HeaderMenuItem(Parcel in) {
        // Must read the single int written by writeToParcel.
        this.id = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Creator<HeaderMenuItem> CREATOR = new Creator<HeaderMenuItem>() {
        public HeaderMenuItem createFromParcel(Parcel source) {
            return new HeaderMenuItem(source);
        }

        public HeaderMenuItem[] newArray(int size) {
            return new HeaderMenuItem[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
    }
}
