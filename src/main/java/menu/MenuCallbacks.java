package menu;

import android.os.Bundle;

import by.dalviria.shared.ui.menu.ItemInfo;

import java.util.List;

import base.BaseFragment;

/**
 * Interface for callbacks from menu fragment to its host activity.
 */
public interface MenuCallbacks<F extends BaseFragment> {
    /**
     * Returns menu items to populate menu list
     *
     * @return a List of ItemInfo
     */
    List<ItemInfo> getMenuItems();

    /**
     * Tells which group item is selected (initially).
     *
     * @return position of a selected group item
     */
    int getSelectedGroup();


    /**
     * Callback for handling menu item selection.
     *
     * @param item The selected item
     */
    void onItemSelected(ItemInfo item);

    /**
     * Callback for opening fragment when menu item clicked.
     *
     * @param fragmentClass The fragment class to open
     * @param data The arguments for fragment
     */
    void openFragment(Class<? extends F> fragmentClass, Bundle data);
}
