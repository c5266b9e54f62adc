/*
 * Each put returns the builder so calls chain. build returns the same Bundle, not a copy, so puts
 * after build still change it.
 */
package args;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Fluent builder of argument bundles.
 */
public class BundleBuilder {
    /**
     * Public, so the bundle can also be read or changed without calling build.
     */
    public final Bundle bundle = new Bundle();

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder put(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}
