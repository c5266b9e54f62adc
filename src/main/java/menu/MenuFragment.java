/*
 * Shows the host activity's menu entries in an ExpandableListView, keeps the adapter's selection
 * across recreation, and routes clicks to the host. onAttach takes the activity as MenuCallbacks,
 * and onCreate pulls out any saved selection. onViewCreated finds the list and calls refresh,
 * which builds a new adapter, applies the remembered selection and, on a fresh start, opens the
 * selected entry's fragment. Clicks update the adapter's selection and then either open a fragment
 * or start an intent. updateCheckedItems mirrors the adapter's selection into the list's checked
 * rows.
 */
package menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import by.dalviria.android.R;
import app.resources2.ViewIds;

import by.dalviria.shared.ui.menu.GroupMenuItem;
import by.dalviria.shared.ui.menu.ItemInfo;

import base.BaseFragment;

/**
 * Menu list fragment. Expandable list view with two level items.
 * Item hierarchy: topItem -> itemsGroup -> items
 *
 * <p>The host activity must implement {@link MenuCallbacks} interface.
 */
public class MenuFragment extends BaseFragment {
    /**
     * Set from the activity in onAttach and cleared in onDetach. The activity must implement
     * MenuCallbacks, or the cast fails.
     */
    public MenuCallbacks host;
    public ExpandableListView listView;
    public MenuAdapter adapter;
    /**
     * Selection read back in onCreate. While set, refresh opens no fragment, and the first refresh
     * clears it.
     */
    public Bundle savedState;
    public Context context;

    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_menu;
    }

    @Override
    public int getNavigationLevel() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        host = (MenuCallbacks) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selection is nested in its own bundle under one key. After being copied out, it is
        // removed from the incoming bundle.
        if (savedInstanceState != null && savedInstanceState.containsKey("selected_menu_fragment_state")) {
            savedState = savedInstanceState.getBundle("selected_menu_fragment_state");
            savedInstanceState.remove("selected_menu_fragment_state");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = new Bundle();
        // Saves the adapter's live selection; the adapter must already exist, so the view must
        // have been created.
        state.putInt("selected_group", adapter.getSelectedGroup());
        state.putInt("selected_child", adapter.getSelectedChild());
        outState.putBundle("selected_menu_fragment_state", state);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(ViewIds.listView);
        // refresh needs listView to be set first.
        refresh();
    }

    /**
     * Setup menu on menu view created.
     */
    public void refresh() {
        int groupPosition;
        int childPosition;
        // The starting pair is the host's initial group with no child, or the saved pair after
        // recreation. Example: if the host returns 2, the pair is (2, -1).
        if (savedState == null) {
            groupPosition = host.getSelectedGroup();
            childPosition = -1;
        } else {
            groupPosition = savedState.getInt("selected_group");
            childPosition = savedState.getInt("selected_child");
        }
        // An existing adapter means refresh has already run, and its live selection wins over both
        // sources.
        if (adapter != null) {
            groupPosition = adapter.getSelectedGroup();
            childPosition = adapter.getSelectedChild();
        }
        // Built with no selected item, so the new adapter starts at (-1, -1), and the remembered
        // pair is applied below.
        adapter = new MenuAdapter(context, host, host.getMenuItems(), null);
        listView.setAdapter(adapter);
        // The pair is applied only if the list has no checked row yet; a child of -1 leaves the
        // default in place.
        if (listView.getCheckedItemPosition() < 0 && adapter.getSelectedGroup() == -1) {
            adapter.setSelectedGroup(groupPosition);
            if (childPosition != -1) {
                adapter.setSelectedChild(childPosition);
            }
        }
        updateCheckedItems(listView);
        listView.setOnChildClickListener(this::onChildClick);
        listView.setOnGroupClickListener(this::onGroupClick);
        // Only on a fresh start does the selected entry's fragment open. After recreation,
        // savedState is just cleared, so later calls take the adapter's selection.
        if (savedState == null) {
            // With no selection, getGroup(-1) returns the placeholder entry.
            ItemInfo item = adapter.getGroup(adapter.getSelectedGroup());
            if (item.type() == MenuItemType.ITEM || item.type() == MenuItemType.ACTION) {
                // ITEM and ACTION entries must implement FragmentTarget for these casts.
                host.openFragment(((FragmentTarget) item).getFragmentClass(),
                        ((FragmentTarget) item).getArguments());
            } else if (item.type() == MenuItemType.GROUP && adapter.getSelectedChild() != -1) {
                GroupMenuItem group = (GroupMenuItem) item;
                // Skips a child index that doesn't fit the group's current children; for example,
                // child 4 of a group with three children opens nothing.
                if (group.getItems().size() > adapter.getSelectedChild()) {
                    ItemInfo child = group.getItem(adapter.getSelectedChild());
                    host.openFragment(((FragmentTarget) child).getFragmentClass(),
                            ((FragmentTarget) child).getArguments());
                }
            }
        } else {
            savedState = null;
        }
    }

    /**
     * Select and highlight items for given item. Don't open fragment.
     *
     * @param item The item to be selected.
     */
    public void selectItem(ItemInfo item) {
        adapter.selectItem(item);
        updateCheckedItems(listView);
    }

    private boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        GroupMenuItem groupItem = (GroupMenuItem) adapter.getGroup(groupPosition);
        ItemInfo item = groupItem.getItem(childPosition);
        if (item.type() == MenuItemType.ITEM || item.type() == MenuItemType.ACTION) {
            // Records the choice on the group item as well as in the adapter.
            groupItem.setSelectedItem(childPosition);
            adapter.setSelectedGroup(groupPosition);
            adapter.setSelectedChild(childPosition);
            host.openFragment(((FragmentTarget) item).getFragmentClass(),
                    ((FragmentTarget) item).getArguments());
        }
        updateCheckedItems(parent);
        // Returning true marks the click as handled.
        return true;
    }

    private boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        ItemInfo item = adapter.getGroup(groupPosition);
        if (item.type() == MenuItemType.ITEM || item.type() == MenuItemType.ACTION) {
            adapter.setSelectedGroup(groupPosition);
            adapter.setSelectedChild(-1);
            host.openFragment(((FragmentTarget) item).getFragmentClass(), ((FragmentTarget) item).getArguments());
        } else if (item.type() == MenuItemType.GROUP) {
            // Returning true below consumes the list's default group-click handling, so expansion
            // is toggled here by hand.
            if (parent.isGroupExpanded(groupPosition)) {
                parent.collapseGroup(groupPosition);
            } else {
                parent.expandGroup(groupPosition);
            }
        } else if (item.type() == MenuItemType.INTENT) {
            adapter.setSelectedGroup(groupPosition);
            adapter.setSelectedChild(-1);
            // The intent row is selected before any start is attempted, even if no intent can be
            // handled.
            startFirstAvailable(((IntentProvider) item).getIntents());
        }
        updateCheckedItems(parent);
        return true;
    }

    /* Starts the first intent that some activity can handle. */
    public final void startFirstAvailable(Intent[] intents) {
        // Tries the intents in order, and ActivityNotFoundException moves on to the next one. If
        // none resolves, or the array is empty, nothing starts.
        for (Intent i : intents) {
            try {
                startActivity(i);
                return;
            } catch (ActivityNotFoundException e){
                // skip
            }
        }
    }

    /**
     * Selects the menu item and opens fragment for the item.
     *
     * @param item The item to be selected
     */
    public void selectAndOpen(ItemInfo item) {
        selectItem(item);
        // selectItem has already set the adapter's positions; only ITEM and ACTION entries open a
        // fragment here.
        if (item.type() == MenuItemType.ITEM || item.type() == MenuItemType.ACTION) {
            host.openFragment(((FragmentTarget) item).getFragmentClass(), ((FragmentTarget) item).getArguments());
        }
    }

    public final void updateCheckedItems(ExpandableListView listView) {
        // Group and child positions are converted to packed and then flat list positions before
        // checking. With a child selected, both the group row and the child row are checked, the
        // child last.
        if (adapter.getSelectedGroup() != -1) {
            listView.setItemChecked(
                    listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(adapter.getSelectedGroup())),
                    true
            );
        }
        if (adapter.getSelectedChild() != -1) {
            listView.setItemChecked(
                    listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(adapter.getSelectedGroup(), adapter.getSelectedChild())),
                    true
            );
        }
    }
}
