/*
 * Ties a paging scroll listener to a RecyclerView, so that scrolling near the end shows the footer
 * and asks a LoadMoreListener for the next page. attach reuses the controller already recorded for
 * a RecyclerView, and detach drops it and removes its listener. After the loaded page is handled,
 * release must be called to clear both loading flags; until then no further page is requested.
 */
package widget.paging;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoadMoreController {

	/**
	 * Weak entries: a controller stays reachable through its scroll listener, an inner class that
	 * refers to it, as long as that listener stays on the RecyclerView.
	 */
	public static ArrayList<WeakReference<LoadMoreController>> instances;
	public       boolean                                       enabled = true;
	public       LoadMoreListener                              loadMoreListener;
	public       RecyclerView                                  recyclerView;
	public       FooterAdapter                                 footerAdapter;
	public       View                                          footerView;
	public final PagingScrollListener scrollListener;

	public LoadMoreController(@NonNull final RecyclerView recyclerView, View footerView) {
		this.recyclerView = recyclerView;
		this.footerView = footerView;

		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (!(adapter instanceof FooterAdapter)) {
			wrapAdapter(adapter);
		} else {
			footerAdapter = (FooterAdapter) adapter;
		}

		scrollListener = new PagingScrollListener() {
			@Override
			public void onLoadMore(final int page) {
				// The work is posted rather than run inside the scroll callback, so setLoading's
				// notifyDataSetChanged happens outside it; the flags are checked when the posted
				// task runs.
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						// The footer's loading flag blocks a second request while one is pending;
						// setting it first adds the footer before the listener starts loading.
						if (enabled && loadMoreListener != null && !footerAdapter.isLoading()) {
							footerAdapter.setLoading(true);
							loadMoreListener.onLoadMore(page);
						}
					}
				});
			}
		};
		recyclerView.addOnScrollListener(scrollListener);
	}

	public static LoadMoreController attach(@NonNull RecyclerView recyclerView, View footerView) {
		if (instances == null) {
			instances = new ArrayList<>();
		} else {
			for (int i = 0; i < instances.size(); i++) {
				LoadMoreController controller = instances.get(i).get();
				// Cleared or detached entries are removed during the search, and i steps back so
				// the element moved into slot i is still checked.
				if (controller == null || controller.getRecyclerView() == null) {
					instances.remove(i);
					i--;
				} else if (controller.getRecyclerView().equals(recyclerView)) {
					return controller;
				}
			}
		}

		LoadMoreController instance = new LoadMoreController(recyclerView, footerView);
		instances.add(new WeakReference<>(instance));

		// The constructor has already wrapped the adapter, so this call sees a FooterAdapter and
		// keeps it.
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null) {
			instance.wrapAdapter(adapter);
		}

		return instance;
	}

	/**
	 * Drops this RecyclerView's controller and any cleared entries; the controller's scroll
	 * listener is removed from the RecyclerView.
	 */
	public static void detach(RecyclerView recyclerView) {
		if (instances == null) return;
		for (int i = 0; i < instances.size(); i++) {
			LoadMoreController controller = instances.get(i).get();
			if (controller == null || controller.getRecyclerView() == null || controller.getRecyclerView().equals(recyclerView)) {
				if (controller != null && controller.getRecyclerView() != null) {
					controller.getRecyclerView().removeOnScrollListener(controller.scrollListener);
				}
				instances.remove(i);
				i--;
			}
		}

	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public void release() {
		// Clears the footer flag and the listener's own flag; if either stays set, the next load
		// is blocked.
		footerAdapter.setLoading(false);
		scrollListener.setLoading(false);
	}

	public void wrapAdapter(RecyclerView.Adapter adapter) {
		if (adapter == null) {
			return;
		}
		// For an adapter that is already a FooterAdapter, wrap returns it unchanged, so the same
		// adapter ends up set.
		if (adapter instanceof FooterAdapter) {
			recyclerView.setAdapter(adapter);
		}
		recyclerView.setAdapter(FooterAdapter.wrap(adapter, footerView));
		footerAdapter = (FooterAdapter) recyclerView.getAdapter();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public interface LoadMoreListener {
		void onLoadMore(int page);
	}

}
