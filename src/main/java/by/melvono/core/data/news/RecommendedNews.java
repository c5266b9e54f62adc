/*
 * NewsItem with a preset ranking weight and no audio files.
 */
package by.melvono.core.data.news;

import java.util.Collections;

public class RecommendedNews extends NewsItem {

	public RecommendedNews(String title, String titleBel, String frontImageUrlSize1, String frontImageUrlSize2, 
			int id, boolean isPhoto, long pubDate, boolean isVideo, int region, boolean isInfographic,
			int categoryId, boolean isRead, int isAdvert, int isGeo, int position, int isBigImage, 
			String label, int views, float weight) {
		// The parameters arrive as isAdvert, isGeo, position but are passed on in NewsItem's
		// position, isAdvert, isGeo order. The weight is set afterwards because the superclass
		// constructor takes none.
		super(title, titleBel, frontImageUrlSize1, frontImageUrlSize2, id, isPhoto, pubDate, isVideo, 
				region, isInfographic, categoryId, isRead, position, isAdvert, isGeo, isBigImage, 
				label, views, Collections.<String> emptyList());
		super.setWeight(weight);
	}
}
