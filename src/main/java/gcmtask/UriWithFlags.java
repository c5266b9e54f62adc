/*
 * Pairs a required URI with an int of flags as an immutable value whose equality and hash cover
 * both fields.
 */
package gcmtask;

import android.net.Uri;

public final class UriWithFlags {
    public final Uri uri;
    public final int flags;

    public UriWithFlags(Uri uri, int flags) {
        // Rejecting null here lets equals and hashCode call uri methods without null checks.
        if (uri == null) {
            throw new IllegalArgumentException("URI must not be null.");
        }

        this.uri = uri;
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        }
        if (!(another instanceof UriWithFlags)) {
            return false;
        }

        UriWithFlags that = (UriWithFlags) another;

        return this.flags == that.flags && this.uri.equals(that.uri);
    }

    @Override
    public int hashCode() {
        // XOR keeps hashCode consistent with equals, since equal pairs share the URI hash and
        // flags; the same URI with different flags usually hashes differently.
        return uri.hashCode() ^ flags;
    }
}
