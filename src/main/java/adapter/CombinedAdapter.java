/*
 * Interleaves extra rows into a wrapped RecyclerView adapter's list. rebuild fills rows, which
 * maps each shown position to a wrapped position or an encoded insert index. The count, view type
 * and bind methods all read that table. Any change in the wrapped adapter rebuilds and notifies,
 * and the notifying flag keeps this adapter's own observer from rebuilding a second time. Insert
 * views are cached per index in insertViews.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.util.Supplier;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import decoration.ItemSelectionProvider;

/**
 * Shows the rows of a wrapped adapter with inserted rows (view type -15) at the positions the
 * decorator marks, as many as it counts up to each position.
 */
public class CombinedAdapter<A extends RecyclerView.Adapter<RecyclerView.ViewHolder>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A wrapped view type equal to this value would be built as an insert container.
     */
    public static final int INSERT_VIEW_TYPE = -15;

    private final A adapter;
    private final ItemSelectionProvider decorator;
    private final Supplier<View> insertFactory;
    private final List<?> inserts;
    /**
     * Values of zero and up are wrapped positions; insert n is stored as -1 - n, so -1 is the
     * first insert.
     */
    private final List<Integer> rows = new ArrayList<>();
    private final List<View> insertViews = new ArrayList<>();
    /**
     * True only while a wrapped adapter change is being passed on.
     */
    private boolean notifying;

    public CombinedAdapter(A adapter, ItemSelectionProvider decorator, Supplier<View> insertFactory, List<?> inserts) {
        this.adapter = adapter;
        this.decorator = decorator;
        this.insertFactory = insertFactory;
        this.inserts = inserts;
        // Filled before observing, so the first layout already sees the right counts.
        rebuild();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Range events come here too: an insert shifts every later position, so only a
                // full rebuild keeps rows right.
                if (!notifying) {
                    notifying = true;
                    rebuild();
                    notifyDataSetChanged();
                    notifying = false;
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        });
        // A change told to this adapter itself counts the rows again too.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (!notifying) {
                    rebuild();
                }
            }
        });
    }

    public void rebuild() {
        rows.clear();
        int count = adapter.getItemCount();
        int inserted = 0;
        // The loop stops once all wrapped rows are placed, so no insert follows the last one and
        // an empty wrapped adapter gives no rows. Example: three rows, an ad position only at row
        // 1 with a count of 1, gives rows [0, -1, 1, 2].
        for (int row = 0, position = 0; position < count; row++) {
            // An insert goes in only while the decorator's count at this row is above the inserts
            // placed so far, and never without both factory and decorator.
            if (insertFactory != null && decorator != null && decorator.isAdPosition(row) && decorator.getSelectionType(row) > inserted) {
                rows.add(-1 - inserted);
                inserted++;
            } else {
                rows.add(position++);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        int row = rows.get(position);
        return row < 0 ? INSERT_VIEW_TYPE : adapter.getItemViewType(row);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == INSERT_VIEW_TYPE) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(container) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int row = rows.get(position);
        if (row >= 0) {
            adapter.onBindViewHolder(holder, row);
            return;
        }
        View view = getInsertView(-1 - row);
        FrameLayout container = (FrameLayout) holder.itemView;
        // A view has only one parent, so it leaves any other container first; a view already in
        // this container is left alone.
        if (view.getParent() != container) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.removeAllViews();
            container.addView(view);
        }
    }

    private View getInsertView(int index) {
        // Fills slots up to index, each from the matching inserts entry when that entry is a View,
        // else from the factory.
        while (insertViews.size() <= index) {
            int next = insertViews.size();
            insertViews.add(next < inserts.size() && inserts.get(next) instanceof View ? (View) inserts.get(next) : insertFactory.get());
        }
        return insertViews.get(index);
    }
}
