/*
 * Common contract for parcelable menu entries, each reporting its MenuItemType.
 */
package by.dalviria.shared.ui.menu;

import android.os.Parcelable;

import menu.MenuItemType;

public interface ItemInfo extends Parcelable {
    MenuItemType type();
}
