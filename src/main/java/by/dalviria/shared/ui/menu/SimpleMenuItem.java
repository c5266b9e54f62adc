package by.dalviria.shared.ui.menu;

import android.os.Bundle;
import android.os.Parcel;

import base.BaseFragment;
import menu.FragmentTarget;
import menu.MenuItemType;

/**
 * Basic class describing a menu item.
 *
 */
public class SimpleMenuItem implements ItemInfo, FragmentTarget {
    /** Menu item ID. */
    public final int id;
    /** Menu item title. */
    public final String title;
    /** Menu item target class. It is a fragment associated with a menu item. */
    public final Class<? extends BaseFragment> targetClass;
    /** Additional arguments containing in a bundle. */
    public final Bundle extras;
    /** Menu item tag, compared in equals. */
    public final String tag;

    /**
     * The shorter constructors default id to 0 and extras to null.
     */
    public SimpleMenuItem(String title, Class<? extends BaseFragment> targetClass, String tag) {
        this(0, title, targetClass, null, tag);
    }

    public SimpleMenuItem(String title, Class<? extends BaseFragment> targetClass, Bundle extras, String tag) {
        this(0, title, targetClass, extras, tag);
    }

    public SimpleMenuItem(int id, String title, Class<? extends BaseFragment> targetClass, String tag) {
        this(id, title, targetClass, null, tag);
    }

    /**
     * Constructs a menu item.
     *
     * @param id          Menu item ID.
     * @param title       Menu item title.
     * @param targetClass Menu item target.
     * @param extras      Additional arguments containing in a bundle.
     * @param tag         Menu item tag.
     */
    public SimpleMenuItem(int id, String title, Class<? extends BaseFragment> targetClass, Bundle extras, String tag) {
        this.id = id;
        this.title = title;
        this.targetClass = targetClass;
        this.extras = extras;
        this.tag = tag;
    }

    /** @return Menu item ID. */
    public int getIconRes() {
        return id;
    }

    /** @return Menu item title. */
    public String getTitle() {
        return title;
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
        return extras;
    }

    public String getKey() {
        return tag;
    }

    /**
     * Uses tag and targetClass only, the same pair equals compares. Id, title and extras are
     * ignored. A null tag hashes as 0; targetClass must be non-null.
     */
    @Override
    public int hashCode() {
        int result = tag != null ? tag.hashCode() : 0;
        result = 31 * result + targetClass.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // getClass rather than instanceof, so a subclass instance never equals a SimpleMenuItem.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        SimpleMenuItem that = (SimpleMenuItem) object;
        // Two items are equal when tag and target class match, whatever their id, title or extras.
        if (tag != null ? !tag.equals(that.tag) : that.tag != null) {
            return false;
        }
        return targetClass.equals(that.targetClass);
    }

    // Parcelable section

    public SimpleMenuItem(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        //noinspection unchecked
        this.targetClass = (Class<? extends BaseFragment>) in.readSerializable();
        // Uses this class's loader so Parcelable values inside extras can be rebuilt.
        this.extras = in.readBundle(getClass().getClassLoader());
        this.tag = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Creator<SimpleMenuItem> CREATOR = new Creator<SimpleMenuItem>() {
        public SimpleMenuItem createFromParcel(Parcel source) {
            return new SimpleMenuItem(source);
        }

        public SimpleMenuItem[] newArray(int size) {
            return new SimpleMenuItem[size];
        }
    };

    /**
     * Write order (id, title, target, extras, tag) must mirror the Parcel constructor, since a
     * mismatch shifts every later read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeSerializable(this.targetClass);
        dest.writeBundle(this.extras);
        dest.writeString(this.tag);
    }
}
