/*
 * ORMLite entity for the favorite table, storing one news id per row beside a generated primary
 * key.
 */
package by.melvono.core.data.favorites;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "favorite")
public class Favorite {

	public static final String NEWS_ID = "idFavorite";

	@DatabaseField(generatedId = true, columnName = "id")
	private int mId;

	@DatabaseField(columnName = NEWS_ID)
	private int mNewsId;

	@SuppressWarnings("unused")
	public Favorite() {
		super();
	}

	/**
	 * The id given here becomes the stored news id; mId is left for ORMLite to generate.
	 */
	public Favorite(int id) {
		this.mNewsId = id;
	}

	public int getFavoritesId() {
		return mNewsId;
	}

}
