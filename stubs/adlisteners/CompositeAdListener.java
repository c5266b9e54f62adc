// Stand-in for the in-app ad SDK's CompositeAdListener (not served here): passes each event on to the listeners it was given.
package adlisteners;

import android.view.View;

public class CompositeAdListener extends AdListener {
    private final AdListener[] listeners;

    public CompositeAdListener(AdListener... listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onAdLoaded(View view) {
        for (AdListener listener : listeners) {
            listener.onAdLoaded(view);
        }
    }

    @Override
    public void onAdFailed(View view) {
        for (AdListener listener : listeners) {
            listener.onAdFailed(view);
        }
    }
}
