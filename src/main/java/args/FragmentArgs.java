package args;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Attaches arguments to a new fragment and hands the same fragment back.
 */
public final class FragmentArgs {

    public static <F extends Fragment> F withArguments(F fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        return fragment;
    }
}
