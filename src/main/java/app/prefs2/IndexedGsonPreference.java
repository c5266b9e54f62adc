/*
 * Keys a GSON-backed preference by a prefix plus a numeric index, so prefix "feed" with index 2
 * yields the key "feed2".
 */
package app.prefs2;

import android.content.Context;

public abstract class IndexedGsonPreference<T> extends GsonPreference<T> {
    public String defaultPrefsName = "PreferanceGSON";
    public int keyIndex;

    public abstract String getKeyPrefix();

    public IndexedGsonPreference(Context context, int keyIndex) {
        super(context);
        this.keyIndex = keyIndex;
    }

    @Override // app.prefs2.GsonPreference
    public String buildKey() {
        return getKeyPrefix() + this.keyIndex;
    }
}
