/*
 * Presents a flat list of menu entries as a two-level expandable list, where each GROUP entry
 * supplies child rows. The adapter keeps one selection as a pair of positions, a top-level index
 * and a child index, with -1 meaning none. selectItem derives that pair from an item, and the row
 * builders read it to decide which dividers to hide. getItemView picks a row builder by the item's
 * runtime class. Each builder reuses the recycled view when its tag is the matching holder;
 * otherwise it inflates a layout and tags it with a new holder.
 */
package menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.dalviria.android.R;
import app.resources2.ViewIds;

import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import by.dalviria.shared.ui.menu.ActionMenuItem;
import by.dalviria.shared.ui.menu.CustomMenuItem;
import by.dalviria.shared.ui.menu.DividerMenuItem;
import by.dalviria.shared.ui.menu.GroupMenuItem;
import by.dalviria.shared.ui.menu.HeaderMenuItem;
import by.dalviria.shared.ui.menu.IntentMenuItem;
import by.dalviria.shared.ui.menu.ItemInfo;
import by.dalviria.shared.ui.menu.NoSelectionMenuItem;
import by.dalviria.shared.ui.menu.SimpleMenuItem;

import app.text.Log2;

import java.util.ArrayList;
import java.util.List;

import app.debug.AppContext;
import common.AppContextProvider;
import app.logging.ErrorReporter;

/**
 * Menu {@link BaseExpandableListAdapter} for {@link android.widget.ExpandableListView}.
 * Implements logic to select proper items.
 * Special logic for {@link MenuItemType#NO_SELECTION} items.
 */
public class MenuAdapter extends BaseExpandableListAdapter {

    public final Context context;
    /**
     * Own copy of the caller's list, made in the constructor. Top-level entries are the list's
     * groups, and GROUP entries supply the children.
     */
    public final List<ItemInfo> items;
    public final MenuCallbacks host;

    /**
     * Selected top-level position, or -1 for none. Together with selectedChild it forms one
     * selection: (g, -1) selects top entry g, and (g, c) selects child c of group g.
     */
    public int selectedGroup = -1;
    public int selectedChild = -1;

    /**
     * items must be assigned before selectItem runs, because selectItem searches that list. A null
     * selectedItem leaves both positions at -1.
     */
    public MenuAdapter(Context context, MenuCallbacks host, List<ItemInfo> items, ItemInfo selectedItem) {
        this.context = context;
        this.host = host;
        this.items = new ArrayList<>(items);
        if (selectedItem != null) {
            selectItem(selectedItem);
        }
    }

    @Override
    public ItemInfo getGroup(int i) {
        // -1 is the adapter's no-selection value, so a lookup with it yields a placeholder entry
        // instead of an exception. MenuFragment.refresh relies on this when nothing is selected.
        if (i == -1) {
            return new NoSelectionMenuItem();
        }
        if (i < items.size()) {
            return items.get(i);
        } else {
            Log2.getHelper(ErrorReporter.class).logError(new IllegalStateException("tried to access not existing menu item"));
            return new NoSelectionMenuItem();
        }
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int i) {
        // Ids are just positions, which shift when the list changes, hence hasStableIds returns
        // false.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public ItemInfo getChild(int i, int i1) {
        // Only valid for GROUP entries; any other entry fails the cast. getChildrenCount reports
        // zero for those, so the list requests no children there.
        return ((GroupMenuItem) items.get(i)).getItem(i1);
    }

    @Override
    public int getChildrenCount(int i) {
        ItemInfo item = items.get(i);
        if (item.type() == MenuItemType.GROUP) {
            return ((GroupMenuItem) item).getItemCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    public int getSelectedGroup() {
        return selectedGroup;
    }

    public int getSelectedChild() {
        return selectedChild;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        boolean hideDivider;
        // For the last child, the next row is the following top-level entry. Its divider hides
        // when this child is selected, when the next group is selected, or when the next top-level
        // entry is non-selectable. Example: the last child of group 2 with selectedGroup 3 loses
        // its divider.
        if (isLastChild) {
            //get last item in the group
            hideDivider = (groupPosition == this.selectedGroup && childPosition == this.selectedChild) || groupPosition + 1 == this.selectedGroup || isNextNonSelectable(groupPosition, items);
        } else {
            // Inside the group, the neighbour is the next sibling in the group's own child list.
            hideDivider = isNextNonSelectable(childPosition, ((GroupMenuItem) items.get(groupPosition)).getItems());
        }
        // Passes false as isGroup, so a GroupMenuItem shown as a child always gets the collapsed
        // icon.
        return getItemView(((GroupMenuItem) items.get(groupPosition)).getItem(childPosition), false, hideDivider, convertView);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A collapsed group drops its divider when isHighlighted holds; an expanded one keeps it,
        // because its children follow. Only simple and intent rows act on this flag.
        return getItemView(items.get(groupPosition), isExpanded, !isExpanded && isHighlighted(groupPosition), convertView);
    }

    public final boolean isHighlighted(int groupPosition) {
        // True when this entry is selected, when the entry after it is selected, or when the entry
        // after it is non-selectable. Example: with selectedGroup 3, positions 2 and 3 both give
        // true.
        return groupPosition == this.selectedGroup || groupPosition + 1 == this.selectedGroup || isNextNonSelectable(groupPosition, items);
    }

    /**
     * Returns false when position + 1 reaches the size of the adapter's own list. Otherwise it is
     * true when the entry at position + 1 of the passed list is HEADER, NO_SELECTION or DIVIDER,
     * that is, anything but ITEM, ACTION, INTENT or GROUP. Example: for [ITEM, DIVIDER], position
     * 0 gives true.
     */
    public final boolean isNextNonSelectable(int groupPosition, List<ItemInfo> items) {
        return groupPosition + 1 < this.items.size() &&
                items.get(groupPosition + 1).type() != MenuItemType.ITEM &&
                items.get(groupPosition + 1).type() != MenuItemType.ACTION &&
                items.get(groupPosition + 1).type() != MenuItemType.INTENT &&
                items.get(groupPosition + 1).type() != MenuItemType.GROUP;
    }

    public void setSelectedChild(int selectedChild) {
        this.selectedChild = selectedChild;
    }

    public void setSelectedGroup(int selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public void selectItem(ItemInfo item) {
        // Only ITEM and ACTION entries can become selected. GROUP, INTENT, HEADER and DIVIDER
        // items leave the selection as it was.
        if (item.type() == MenuItemType.ITEM || item.type() == MenuItemType.ACTION) {
            // The first match in list order wins; if nothing matches, the old selection stays.
            for (int i = 0; i < items.size(); i++) {
                ItemInfo item1 = items.get(i);
                if (item.equals(item1)) {
                    // get top items
                    setSelectedGroup(i);
                    setSelectedChild(-1);
                    return;
                }
                if (item1.type() == MenuItemType.GROUP) {
                    // get child items
                    int childIndex = ((GroupMenuItem) item1).getItems().indexOf(item);
                    if (childIndex >= 0) {
                        setSelectedGroup(i);
                        setSelectedChild(childIndex);
                        return;
                    }
                }
            }
        } else if (item.type() == MenuItemType.NO_SELECTION) {
            // NO_SELECTION clears both positions.
            setSelectedGroup(-1);
            setSelectedChild(-1);
        }
    }

    public View getItemView(ItemInfo item, boolean isGroup, boolean removeDivider, View convertView) {
        // Only simple and intent rows use removeDivider, and isGroup matters only for group rows.
        // Any other runtime class throws.
        View view;
        if (item instanceof HeaderMenuItem) {
            view = getHeaderView(((HeaderMenuItem) item), convertView);
        } else if (item instanceof SimpleMenuItem) {
            view = getSimpleView(((SimpleMenuItem) item), convertView, removeDivider);
        } else if (item instanceof CustomMenuItem) {
            view = getCustomView(((CustomMenuItem) item), convertView);
        } else if (item instanceof GroupMenuItem) {
            view = getGroupItemView(((GroupMenuItem) item), isGroup, convertView);
        } else if (item instanceof IntentMenuItem) {
            view = getIntentView(((IntentMenuItem) item), convertView, removeDivider);
        } else if (item instanceof DividerMenuItem) {
            view = getDividerView(convertView);
        } else if (item instanceof ActionMenuItem) {
            view = getActionView(((ActionMenuItem) item), convertView);
        } else {
            throw new IllegalStateException("unsupported view type");
        }
        return view;
    }

    public final View getDividerView(View convertView) {
        View view;
        // A convertView is reused only if its tag marks it as a divider row. A tag holding any
        // other holder means it was built from a different layout.
        if (convertView != null && convertView.getTag() instanceof DividerHolder) {
            view = convertView;
        } else {
            // The divider layout has nothing to bind, so a reused divider needs no further work.
            view = LayoutInflater.from(context).inflate(R.layout.list_item_menu_divider, null, true);
            view.setTag(new DividerHolder());
        }
        return view;
    }

    public final View getActionView(ActionMenuItem item, View convertView) {
        View view;
        ActionHolder holder;
        if (convertView != null && convertView.getTag() instanceof ActionHolder) {
            view = convertView;
            holder = (ActionHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_menu_action, null, true);
            holder = new ActionHolder(view.findViewById(ViewIds.icon), view.findViewById(ViewIds.title));
            view.setTag(holder);
        }

        // An icon resource of 0 means no icon: the view is hidden and no click listener is set.
        if (item.getIconRes() != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.getIconRes());
            holder.icon.setContentDescription(item.getName());
            // Only the icon reacts to clicks here; tapping it opens the action's fragment and
            // records an event.
            holder.icon.setOnClickListener(vw -> onActionClick(item, vw));
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.title.setText(item.getTitle());
        return view;
    }

    private void onActionClick(ActionMenuItem v, View vw) {
        // Opens the action class with null arguments, then tracks an event built from "menu" and
        // the item's name.
        host.openFragment(v.getActionClass(), null);
        Log2.getHelper(ScreenEventTracker.class).trackEvent(AppContextProvider.empty(), new AnalyticsEvent("menu", v.getName()));
    }

    public final View getCustomView(CustomMenuItem item, View convertView) {
        View view;
        // Always inflates anew and ignores convertView, because each custom item names its own
        // layout.
        view = LayoutInflater.from(context).inflate(item.getLayoutId(), null, true);
        // The empty CustomHolder tag stops every other builder from reusing this view, since none
        // of their instanceof checks match it.
        view.setTag(new CustomHolder());
        return view;
    }

    public final View getGroupItemView(GroupMenuItem item, boolean isGroup, View convertView) {
        View view;
        GroupHolder holder;
        if (convertView != null && convertView.getTag() instanceof GroupHolder) {
            view = convertView;
            holder = (GroupHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_menu_group, null, true);
            holder = new GroupHolder(view.findViewById(ViewIds.title),
                    view.findViewById(ViewIds.icon),
                    view.findViewById(ViewIds.divider));
            view.setTag(holder);
        }

        // isGroup carries the expanded state from getGroupView; child rows pass false.
        if (isGroup) {
            holder.icon.setImageResource(R.drawable.ic_menu_group_expanded);
        } else {
            holder.icon.setImageResource(R.drawable.ic_menu_group_collapsed);
        }
        // Group rows always show their divider, whatever getGroupView computed.
        holder.divider.setVisibility(View.VISIBLE);
        holder.title.setText(item.getTitle());
        return view;
    }

    public final View getIntentView(IntentMenuItem item, View convertView, boolean hideDivider) {
        View view;
        ItemHolder holder;
        // Intent and simple rows share list_item_menu_item and ItemHolder, so either may receive
        // the other's recycled view. Every field is rebound below for that reason.
        if (convertView != null && convertView.getTag() instanceof ItemHolder) {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_menu_item, null, true);
            holder = new ItemHolder(view.findViewById(ViewIds.icon),
                    view.findViewById(ViewIds.title),
                    view.findViewById(ViewIds.divider));
            view.setTag(holder);
        }

        // Intent rows never show an icon. Hiding it also clears one left behind by a recycled
        // simple row.
        holder.icon.setVisibility(View.GONE);
        holder.title.setText(item.getTitle());
        if (hideDivider) {
            // INVISIBLE keeps the divider's space, so the row height stays the same when it is
            // hidden.
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public final View getSimpleView(SimpleMenuItem item, View convertView, boolean hideDivider) {
        View view;
        ItemHolder holder;
        if (convertView != null && convertView.getTag() instanceof ItemHolder) {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_menu_item, null, true);
            holder = new ItemHolder(view.findViewById(ViewIds.icon),
                    view.findViewById(ViewIds.title),
                    view.findViewById(ViewIds.divider));
            view.setTag(holder);
        }

        // Same icon rule as action rows, but without a click listener.
        if (item.getIconRes() != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.getIconRes());
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.title.setText(item.getTitle());
        if (hideDivider) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public final View getHeaderView(HeaderMenuItem item, View convertView) {
        View view;
        HeaderHolder holder;
        if (convertView != null && convertView.getTag() instanceof HeaderHolder) {
            view = convertView;
            holder = (HeaderHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_menu_header, null, true);
            holder = new HeaderHolder(view.findViewById(ViewIds.title));
            view.setTag(holder);
        }
        // The title is a string resource resolved through AppContext rather than the adapter's own
        // context.
        holder.title.setText(AppContext.get().getText(item.getTitleRes()));
        return view;
    }

    /**
     * Views of simple and intent rows, cached as the row's tag so rebinding skips findViewById.
     */
    public final class ItemHolder {
        public final ImageView icon;
        public final TextView title;
        public final View divider;

        public ItemHolder(ImageView icon, TextView title, View divider) {
            this.icon = icon;
            this.title = title;
            this.divider = divider;
        }
    }

    public final class ActionHolder {
        public final ImageView icon;
        public final TextView title;

        public ActionHolder(ImageView icon, TextView title) {
            this.icon = icon;
            this.title = title;
        }
    }

    public final class HeaderHolder {
        public final TextView title;

        public HeaderHolder(TextView title) {
            this.title = title;
        }
    }

    public final class GroupHolder {
        public final TextView title;
        public final ImageView icon;
        public final View divider;

        public GroupHolder(TextView title, ImageView icon, View divider) {
            this.title = title;
            this.icon = icon;
            this.divider = divider;
        }
    }

    /**
     * Empty marker tag that identifies divider rows for the reuse check.
     */
    public final class DividerHolder {
    }

    /**
     * Empty marker tag that makes custom rows unusable by the other builders.
     */
    public final class CustomHolder {
    }
}
