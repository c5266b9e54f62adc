package util;

import androidx.core.util.Pair;

/**
 * A vote count with the user's own vote.
 */
public class VotePair<F, S> extends Pair<F, S> {

    public VotePair(F first, S second) {
        super(first, second);
    }
}
