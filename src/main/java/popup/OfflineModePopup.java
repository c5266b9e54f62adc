package popup;

import android.app.Activity;

import app.core.dispatch.NewsRepository;
import by.melvono.core.data.preferences.SimplePreferences;
import io.reactivex.Single;

/**
 * Reports that the offline mode offer was shown, sending the given preferences to the server.
 */
public class OfflineModePopup {
    public final NewsRepository repository;

    public OfflineModePopup(NewsRepository repository) {
        this.repository = repository;
    }

    public Single<Object> show(Activity activity, SimplePreferences preferences) {
        return repository.checkPreferences(activity, preferences);
    }
}
