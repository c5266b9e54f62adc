package app.fragment;

import android.os.Bundle;

/**
 * A fragment that takes new arguments while it is already added.
 */
public interface StatefulFragment {
    void restoreState(Bundle state);

    interface Listener {
    }
}
