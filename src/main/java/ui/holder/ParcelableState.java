package ui.holder;

import android.os.Parcelable;

/**
 * An interface which allows to save and restore a state.
 */

public interface ParcelableState {

    /**
     * Pack up the state into a single {@link Parcelable}.
     *
     * @return Parcelable with the state.
     */
    Parcelable saveState();

    /**
     * Restore the state from a single {@link Parcelable}.
     *
     * @param state Parcelable with the state to restore.
     */
    void restoreState(Parcelable state);

}
