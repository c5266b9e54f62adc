/*
 * NewsItem subtype stored in the lastnews table through its own DAO, LastNewsImpl. It adds no
 * fields, so its rows use NewsItem's columns.
 */
package by.melvono.core.data.news;

import by.melvono.core.orm.dao.LastNewsImpl;

import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(daoClass = LastNewsImpl.class, tableName = "lastnews")
public class LastNews extends NewsItem {

	/**
	 * ORMLite needs a no-argument constructor to build rows.
	 */
	public LastNews() {
		super();
	}

	public LastNews(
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
			final int position, 
			final int isAdvert, 
			final int isGeo,
			final int isBigImage, 
			final String label, 
			final int views, 
			final List<String> audioUrls) {
		// Forwards every argument unchanged; the parameter order matches NewsItem's, with position
		// before isAdvert and isGeo.
		super(title, titleBel, frontImageUrlSize1, frontImageUrlSize2, id, isPhoto, pubDate, 
				isVideo, region, isInfographic, categoryId, isRead, position, isAdvert, isGeo, 
				isBigImage, label, views, audioUrls);
	}
}
