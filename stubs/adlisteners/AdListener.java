// Stand-in for the in-app ad SDK's AdListener (not served here): told when an AdView's ad loaded or failed; does nothing unless overridden.
package adlisteners;

import android.view.View;

public class AdListener {
    public void onAdClicked(View view) {
    }

    public void onAdLoaded(View view) {
    }

    public void onAdFailed(View view) {
    }
}
