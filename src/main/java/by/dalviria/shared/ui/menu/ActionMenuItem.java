/*
 * Menu entry that opens a fragment class with optional arguments, and also carries a second
 * fragment class, a name and a key. Equality and hashing depend only on key and targetClass, so
 * two items with different ids or titles still match. Instances cross process or state boundaries
 * through a Parcel, and the Parcel constructor reads fields in exactly the order writeToParcel
 * writes them.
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
public class ActionMenuItem implements ItemInfo, FragmentTarget {

    public final int id;
    public final String title;
    public final Class<? extends BaseFragment> targetClass;
    public final Class<? extends BaseFragment> fallbackClass;
    public final String tag;
    public final Bundle extras;
    /**
     * Identity key; two null keys compare as equal.
     */
    public final String key;    /// for comparing by equals

    public ActionMenuItem(int id, String title, Class<? extends BaseFragment> targetClass, Bundle extras,
                          Class<? extends BaseFragment> fallbackClass, String tag, String key) {
        this.id = id;
        this.title = title;
        this.targetClass = targetClass;
        this.fallbackClass = fallbackClass;
        this.tag = tag;
        this.extras = extras;
        this.key = key;
    }

    /**
     * Returns id, so the id doubles as the icon resource.
     */
    public int getIconRes() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public MenuItemType type() {
        return MenuItemType.ACTION;
    }

    @Override
    public Class<? extends BaseFragment> getFragmentClass() {
        return targetClass;
    }

    @Override
    public Bundle getArguments() {
        return extras;
    }

    public Class<? extends BaseFragment> getActionClass() {
        return fallbackClass;
    }

    public String getName() {
        return tag;
    }

    @Override
    public int hashCode() {
        // Combines key and targetClass as 31*keyHash+classHash, which keeps it consistent with
        // equals; targetClass must be non-null because it is dereferenced without a check.
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + targetClass.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ActionMenuItem that = (ActionMenuItem) object;
        // Null-safe key comparison: two null keys match, but null against non-null does not.
        if (key != null ? !key.equals(that.key) : that.key != null) {
            return false;
        }
        return targetClass.equals(that.targetClass);
    }

    //Parcelable section

    public ActionMenuItem(Parcel in) {
        // Reads must follow the write order id, title, targetClass, fallbackClass, tag, extras,
        // key; reordering either side shifts every later field.
        this.id = in.readInt();
        this.title = in.readString();
        //noinspection unchecked
        this.targetClass = (Class<? extends BaseFragment>) in.readSerializable();
        this.fallbackClass = (Class<? extends BaseFragment>) in.readSerializable();
        this.tag = in.readString();
        // Supplies this class's loader for unpacking the bundle's contents.
        this.extras = in.readBundle(getClass().getClassLoader());
        this.key = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Creator<ActionMenuItem> CREATOR = new Creator<ActionMenuItem>() {
        public ActionMenuItem createFromParcel(Parcel source) {
            return new ActionMenuItem(source);
        }

        public ActionMenuItem[] newArray(int size) {
            return new ActionMenuItem[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeSerializable(this.targetClass);
        dest.writeSerializable(this.fallbackClass);
        dest.writeString(this.tag);
        dest.writeBundle(this.extras);
        dest.writeString(this.key);
    }
}
