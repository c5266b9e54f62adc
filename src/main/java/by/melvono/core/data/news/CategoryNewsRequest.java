/*
 * Request for news in a single category. It forwards its other settings to GetLastNewsRequest,
 * passes an empty list as that constructor's fourth argument, and keeps the category id itself.
 */
package by.melvono.core.data.news;

import java.util.Collections;
import java.util.List;

public class CategoryNewsRequest extends GetLastNewsRequest {

	private final int mCategoryId;
	
	public CategoryNewsRequest(int startTimestampSign, int categoryId, int maxItemsPerRequest, long lastUpdateTimestamp, List<Integer> regionIds, boolean isGeoLocationChecked, Integer nearRegionsLimit) {
		super(startTimestampSign, maxItemsPerRequest, lastUpdateTimestamp, Collections.emptyList(), regionIds, isGeoLocationChecked, nearRegionsLimit);
		this.mCategoryId = categoryId;
	}

	public int getCategoryId() {
		return mCategoryId;
	}
}
