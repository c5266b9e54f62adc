/*
 * Groups a list of nested menu items under a title and remembers a selected index. The only
 * constructor rebuilds a group from a Parcel, so groups are created by unparceling. Items, title
 * and selectedIndex are written and read in that order, and each nested entry is restored through
 * its own CREATOR.
 */
package by.dalviria.shared.ui.menu;

import android.os.Parcel;
import android.os.Parcelable;

import app.text.CollectionUtils;

import java.util.List;

import menu.MenuItemType;

public class GroupMenuItem implements ItemInfo {

    public final List<ItemInfo> items;
    public int selectedIndex;
    public final String title;

    public ItemInfo getItem(int position) {
        return items.get(position);
    }

    public List<ItemInfo> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stores the index as given, without checking it against getItemCount().
     */
    public void setSelectedItem(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public MenuItemType type() {
        return MenuItemType.GROUP;
    }

    // Parcelable section

    public static ItemInfo toItemInfo(Parcelable obj) {
        // Cast applied to each unparceled element; an element that is not an ItemInfo fails here
        // with ClassCastException.
        return (ItemInfo) obj;
    }

    public GroupMenuItem(Parcel in) {
        // ItemInfo's loader is passed so the nested item classes can be resolved.
        items = CollectionUtils.mapArray(in.readParcelableArray(ItemInfo.class.getClassLoader()), GroupMenuItem::toItemInfo);
        this.title = in.readString();
        this.selectedIndex = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Creator<GroupMenuItem> CREATOR = new Creator<GroupMenuItem>() {
        public GroupMenuItem createFromParcel(Parcel source) {
            return new GroupMenuItem(source);
        }

        public GroupMenuItem[] newArray(int size) {
            return new GroupMenuItem[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(items.toArray(new ItemInfo[items.size()]), flags);
        dest.writeString(this.title);
        dest.writeInt(this.selectedIndex);
    }
}
