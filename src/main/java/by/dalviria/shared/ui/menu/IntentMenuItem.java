/*
 * Menu entry that supplies an array of intents through IntentProvider, plus a title and a tag; the
 * tag is parceled but has no getter. Instances come only from a Parcel, which is written as title,
 * tag, intents and read in that order.
 */
package by.dalviria.shared.ui.menu;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import menu.IntentProvider;
import menu.MenuItemType;

public class IntentMenuItem implements ItemInfo, IntentProvider {

    public final String title;
    public final Intent[] intents;
    public final String tag;

    @Override
    public MenuItemType type() {
        return MenuItemType.INTENT;
    }

    @Override
    public Intent[] getIntents() {
        return intents;
    }

    public String getTitle() {
        return title;
    }

    // Parcelable section

    public IntentMenuItem(Parcel in) {
        this.title = in.readString();
        this.tag = in.readString();
        // the parcel returns a Parcelable[], so copy it into an Intent[]
        Parcelable[] parcelables = in.readParcelableArray(Intent.class.getClassLoader());
        // A null array stays null; otherwise each element is copied into a typed Intent[], and an
        // element that is not an Intent raises ArrayStoreException.
        this.intents = parcelables != null ? Arrays.copyOf(parcelables, parcelables.length, Intent[].class) : null;
    }

    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Creator<IntentMenuItem> CREATOR = new Creator<IntentMenuItem>() {
        public IntentMenuItem createFromParcel(Parcel source) {
            return new IntentMenuItem(source);
        }

        public IntentMenuItem[] newArray(int size) {
            return new IntentMenuItem[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.tag);
        // A null intents array is recorded as null, so the reader gets null back.
        dest.writeParcelableArray(this.intents, flags);
    }
}
