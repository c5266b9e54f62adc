/*
 * Stores one object as JSON in SharedPreferences and reads it back. The key from buildKey names
 * both the preferences file, opened once in the constructor, and the single entry inside it. save
 * serializes and commits, while load and loadType return null when nothing has been stored.
 */
package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.Type;

import com.google.gson.Gson;

public abstract class GsonPreference<T> {
    public Context context;
    public SharedPreferences.Editor editor;
    public String logTag = "PreferanceGSON";
    public SharedPreferences preferences;

    public abstract String buildKey();

    public GsonPreference(Context context) {
        this.context = context;
        // This runs during construction, so a subclass's buildKey is called before the subclass
        // constructor body has run.
        initPreferences();
    }

    public String getPreferenceKey() {
        return buildKey();
    }

    public void initPreferences() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(getPreferenceKey(), 0);
        this.preferences = sharedPreferences;
        this.editor = sharedPreferences.edit();
    }

    public T load(Class<T> type) {
        String json = this.preferences.getString(getPreferenceKey(), null);
        if (json == null) {
            return null;
        }
        Log.i(this.logTag, "load:" + json);
        return new Gson().fromJson(json, type);
    }

    public <T> T loadType(Type type) {
        String json = this.preferences.getString(getPreferenceKey(), null);
        if (json == null) {
            return null;
        }
        Log.i(this.logTag, "load:" + json);
        return new Gson().fromJson(json, type);
    }

    public void save(T object) {
        String json = new Gson().toJson(object);
        Log.i(this.logTag, "save:" + json);
        this.editor.putString(getPreferenceKey(), json);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        this.editor.commit();
    }
}
