/*
 * A pager adapter over a list that is only appended to. Pages are built on demand by createPage
 * from the item at that position, and the page count follows the list only through addItems.
 */
package app.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"PMD"})
public abstract class ItemPagerAdapter<E extends Fragment, T> extends TrackablePagerAdapter {
	public List<T> items = new ArrayList<>();

	public int count = 0;

	public ItemPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	
	public void addItems(List<T> itemList) {
		this.items.addAll(itemList);
		// count is refreshed only here. Items added straight to the public list stay unseen by the
		// pager until the next addItems.
		this.count = items.size();
	}
	
	public T itemAt(int idx) {
		// Returns null past the end, but a negative idx still throws from the list.
		return (idx >= count) ? null : items.get(idx);
	}

	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	public E getItem(int arg0) {
		return createPage(arg0, items.get(arg0));
	}

	public abstract E createPage(int position, T item);
}
