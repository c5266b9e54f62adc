/*
 * Menu item that targets a fragment class and exposes its int id as a layout id; it never supplies
 * fragment arguments. It does not override equals, so two instances compare by identity. The
 * Parcel form is title, targetClass, id, read back in that same order.
 */
package by.dalviria.shared.ui.menu;

import android.os.Bundle;
import android.os.Parcel;

import base.BaseFragment;
import menu.FragmentTarget;
import menu.MenuItemType;

/**
 * @see SimpleMenuItem
 */
public class CustomMenuItem implements ItemInfo, FragmentTarget {

    public final int id;
    public final String title;
    public final Class<? extends BaseFragment> targetClass;

    public CustomMenuItem(String title, Class<? extends BaseFragment> targetClass, int id) {
        this.title = title;
        this.targetClass = targetClass;
        this.id = id;
    }

    @Override
    public MenuItemType type() {
        return MenuItemType.ITEM;
    }

    @Override
    public Class<? extends BaseFragment> getFragmentClass() {
        return targetClass;
    }

    @Override
    public Bundle getArguments() {
        // Always null, because this item carries no arguments bundle.
        return null;
    }

    public int getLayoutId() {
        return id;
    }

    // Parcelable section

    public CustomMenuItem(Parcel in) {
        // The read order must mirror writeToParcel (title, targetClass, then id), which differs
        // from the public constructor's parameter order.
        this.title = in.readString();
        //noinspection unchecked
        this.targetClass = (Class<? extends BaseFragment>) in.readSerializable();
        this.id = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Creator<CustomMenuItem> CREATOR = new Creator<CustomMenuItem>() {
        public CustomMenuItem createFromParcel(Parcel source) {
            return new CustomMenuItem(source);
        }

        public CustomMenuItem[] newArray(int size) {
            return new CustomMenuItem[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeSerializable(this.targetClass);
        dest.writeInt(this.id);
    }
}
