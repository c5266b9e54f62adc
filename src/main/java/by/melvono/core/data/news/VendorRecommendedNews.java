/*
 * NewsItem for vendor-supplied recommendations that never has audio files. It also keeps a click
 * URL and a view pixel string, both fixed at construction and without database columns.
 */
package by.melvono.core.data.news;

import java.util.Collections;

public class VendorRecommendedNews extends NewsItem {

	private final String mClickUrl;
	
	private final String mViewPixel;
	
	public VendorRecommendedNews(
			final String title, 
			final String titleBel, 
			final String frontImageUrlSize1,
			final String frontImageUrlSize2, 
			final int id, 
			final boolean isPhoto, 
			final long pubDate, 
			final boolean isVideo,
			final int region, 
			final boolean isInfographic, 
			final int categoryId, 
			final boolean isRead,
			final int isAdvert, 
			final int isGeo, 
			final int position, 
			final int isBigImage, 
			final String label,
			final String clickUrl, 
			final String viewPixel, 
			final int views) {
		
		// Reorders isAdvert, isGeo and position into NewsItem's position, isAdvert, isGeo order
		// before forwarding them, and passes an empty audio list.
		super(title, titleBel, frontImageUrlSize1, frontImageUrlSize2, id, isPhoto, pubDate, isVideo, 
				region, isInfographic, categoryId, isRead, position, isAdvert, isGeo, isBigImage, 
				label, views, Collections.<String> emptyList());

		this.mClickUrl = clickUrl;
		this.mViewPixel = viewPixel;
	}

	public String getClickUrl() {
		return mClickUrl;
	}

	public String getViewPixel() {
		return mViewPixel;
	}

}
