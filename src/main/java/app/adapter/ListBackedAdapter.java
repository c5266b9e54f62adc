/*
 * Base list adapter serving count and items from its own copy of the supplied list; subclasses
 * build the views.
 */
package app.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBackedAdapter<T> extends BaseAdapter{
    public List<T> items;

    public ListBackedAdapter(List<T> initialItems){
        items = new ArrayList<>(initialItems);
    }

    @Override
    public int getCount(){
        return items.size();
    }

    @Override
    public T getItem(int position){
        return items.get(position);
    }

    @Override
    public long getItemId(int position){
        // Ids equal positions, not item identity.
        return position;
    }
}
