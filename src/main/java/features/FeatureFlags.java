package features;

/**
 * Switches for the app's optional features.
 */
public enum FeatureFlags {
    FEATURE_HINTS(true),
    OFFLINE_MODE(true);

    public final boolean enabled;

    FeatureFlags(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
