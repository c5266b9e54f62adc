/*
 * Adds a single footer row after a RecyclerView's content while loading is true. Subclasses supply
 * the content count, view types, holders and binding, and the final getItemCount, getItemViewType,
 * onCreateViewHolder and onBindViewHolder add the footer at the last position. wrap adapts any
 * plain adapter by forwarding the content calls and lifecycle callbacks to it, skipping the
 * footer's holder. setLoading refreshes the whole list so the footer appears or goes away.
 */
package widget.paging;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class FooterAdapter<LVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View type reserved for the footer row.
	 */
	public final int footerViewType = 101;
	/**
	 * The one view used for every footer holder.
	 */
	public View footerView;
	public boolean loading;

	public FooterAdapter(View footerView) {
		this.footerView = footerView;
	}

	/**
	 * An adapter that is already a FooterAdapter comes back unchanged, so wrapping twice does not
	 * add a second footer.
	 */
	public static FooterAdapter wrap(final RecyclerView.Adapter adapter, View footerView) {
		if (adapter instanceof FooterAdapter) {
			return (FooterAdapter) adapter;
		}
		return new FooterAdapter(footerView) {
			@Override
			public int getContentCount() {
				return adapter.getItemCount();
			}

			@Override
			public int getContentViewType(int position) {
				return adapter.getItemViewType(position);
			}

			@Override
			public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
				adapter.onBindViewHolder(holder, position);
			}

			@Override
			public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
				return adapter.onCreateViewHolder(parent, viewType);
			}

			@Override
			public long getItemId(int position) {
				// Positions at or past the content count belong to the footer, which has no stable
				// id.
				if (position >= getContentCount()) {
					return RecyclerView.NO_ID;
				}
				return adapter.getItemId(position);
			}

			@Override
			public void onAttachedToRecyclerView(@androidx.annotation.NonNull RecyclerView recyclerView) {
				adapter.onAttachedToRecyclerView(recyclerView);
			}

			@Override
			public void onDetachedFromRecyclerView(@androidx.annotation.NonNull RecyclerView recyclerView) {
				adapter.onDetachedFromRecyclerView(recyclerView);
			}

			@Override
			public boolean onFailedToRecycleView(@androidx.annotation.NonNull RecyclerView.ViewHolder holder) {
				return adapter.onFailedToRecycleView(holder);
			}

			@Override
			public void onViewAttachedToWindow(@androidx.annotation.NonNull RecyclerView.ViewHolder holder) {
				// Footer holders are made by this adapter, not by the inner one, so they are never
				// passed on to it.
				if (!(holder instanceof FooterViewHolder)) {
					adapter.onViewAttachedToWindow(holder);
				}
			}

			@Override
			public void onViewDetachedFromWindow(@androidx.annotation.NonNull RecyclerView.ViewHolder holder) {
				if (!(holder instanceof FooterViewHolder)) {
					adapter.onViewDetachedFromWindow(holder);
				}
			}

			@Override
			public void onViewRecycled(@androidx.annotation.NonNull RecyclerView.ViewHolder holder) {
				super.onViewRecycled(holder);
				if (!(holder instanceof FooterViewHolder)) {
					adapter.onViewRecycled(holder);
				}
			}

			@Override
			public void registerAdapterDataObserver(@androidx.annotation.NonNull RecyclerView.AdapterDataObserver observer) {
				// Registering the observer on both adapters lets change notifications from the
				// inner adapter reach the RecyclerView too.
				super.registerAdapterDataObserver(observer);
				adapter.registerAdapterDataObserver(observer);
			}

			@Override
			public void setHasStableIds(boolean hasStableIds) {
				super.setHasStableIds(hasStableIds);
				adapter.setHasStableIds(hasStableIds);
			}

			@Override
			public void unregisterAdapterDataObserver(@androidx.annotation.NonNull RecyclerView.AdapterDataObserver observer) {
				super.unregisterAdapterDataObserver(observer);
				adapter.unregisterAdapterDataObserver(observer);
			}
		};
	}

	public boolean isLoading() {
		return loading;
	}

	public abstract int getContentCount();

	/**
	 * Example: 20 content items give 21 while loading and 20 otherwise.
	 */
	public final int getItemCount() {
		if (loading) {
			return getContentCount() + 1;
		} else {
			return getContentCount();
		}
	}

	public abstract int getContentViewType(int position);

	public final int getItemViewType(int position) {
		// Only the last position is the footer, and only while loading; with 20 content items that
		// is position 20.
		if (loading && position == getItemCount() - 1) {
			return footerViewType;
		} else {
			return getContentViewType(position);
		}
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		// notifyDataSetChanged rebinds every row, since the footer row is added or removed at the
		// end.
		notifyDataSetChanged();
	}

	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Content positions are bound through an unchecked cast to LVH; the footer row is never
		// bound, and its view is shown as given.
		if (!loading || (getItemViewType(position) != footerViewType)) {
			bindContentViewHolder((LVH) holder, position);
		}
	}

	public abstract void bindContentViewHolder(LVH holder, int position);

	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A footer holder is made only while loading; with loading off, view type 101 goes to
		// createContentViewHolder.
		if (loading && (viewType == footerViewType)) {
			return new FooterViewHolder(footerView);
		} else {
			return createContentViewHolder(parent, viewType);
		}
	}

	public abstract LVH createContentViewHolder(ViewGroup parent, int viewType);

	/**
	 * Holder for the footer; wrap's callbacks use its type to tell footer rows from content rows.
	 */
	public class FooterViewHolder extends RecyclerView.ViewHolder {

		public FooterViewHolder(View view) {
			super(view);
		}

	}

}
