/*
 * Keeps one NewsState in the inherited Gson preference store under the "news" key prefix, holding
 * it in the public state field between loadState and saveState.
 */
package app.news2;

import android.content.Context;

import app.prefs2.IndexedGsonPreference;

public class NewsCache extends IndexedGsonPreference<NewsState> {

    public NewsState state;

    public NewsCache(Context context, int version) {
        super(context, version);
    }

    @Override
    public String getKeyPrefix() {
        return "news";
    }

    public NewsState loadState() {
        state = super.load(NewsState.class);
        // When nothing is stored yet, callers get an empty NewsState instead of null.
        if (state == null) {
            state = new NewsState();
        }
        return state;
    }

    public void saveState() {
        NewsState state = this.state;
        // Throws NullPointerException when state is null, before anything is saved.
        state.getClass();
        super.save(state);
    }
}
