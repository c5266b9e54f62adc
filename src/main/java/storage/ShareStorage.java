/*
 * Persists the list of share targets as one Gson JSON string under a single key in a private
 * preferences file; saveActivities replaces the whole list and loadActivities reads it back.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import by.dalviria.android.share.ShareActivity;

/**
 * Keeps the share targets with their weights as JSON in preferences.
 */
public class ShareStorage {

	private static final String KEY_ACTIVITIES = "share_activities";

	private final SharedPreferences preferences;
	private final Gson gson = new Gson();

	public ShareStorage(Context context) {
		preferences = context.getSharedPreferences("ShareStorage", Context.MODE_PRIVATE);
	}

	public List<ShareActivity> loadActivities() {
		String json = preferences.getString(KEY_ACTIVITIES, null);
		if (json == null) {
			// Returns null, not an empty list, when nothing was ever saved.
			return null;
		}
		return gson.fromJson(json, new TypeToken<List<ShareActivity>>() {
		}.getType());
	}

	public void saveActivities(List<ShareActivity> activities) {
		// apply updates the in-memory preferences at once and writes to disk in the background.
		preferences.edit().putString(KEY_ACTIVITIES, gson.toJson(activities)).apply();
	}
}
