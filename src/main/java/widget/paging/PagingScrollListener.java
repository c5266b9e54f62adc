/*
 * Counts pages and calls onLoadMore with the next page number once scrolling brings the first
 * visible position within threshold items of the end. After that it requests nothing more until
 * setLoading(false).
 */
package widget.paging;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PagingScrollListener extends RecyclerView.OnScrollListener {

	public int currentPage = 1;
	public int threshold = 2; // next page is requested when this close to the end
	public boolean loading;
	public LayoutPositionHelper layoutHelper;
	public int pageOffset = 0;
	public int visibleCount;
	public int firstVisiblePosition;
	public int totalItemCount;

	public abstract void onLoadMore(int page);

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		layoutHelper = LayoutPositionHelper.of(recyclerView);

		visibleCount = recyclerView.getChildCount();
		totalItemCount = layoutHelper.getItemCount();

		firstVisiblePosition = layoutHelper.findFirstVisiblePosition();

		// Example: with 20 items, 5 children and first visible position 13, 15 <= 15 holds, so
		// page 2 is requested on the first trigger.
		if (!loading && ((totalItemCount - visibleCount) <= (firstVisiblePosition + threshold))) {
			currentPage++;
			loading = true;
			onLoadMore(currentPage);
		}
	}
}
