/*
 * A shared instance holds a volatile flag, so a write is seen at once across threads.
 */
package app.onboarding;

public class OnboardingFlags {

    public static final OnboardingFlags instance = new OnboardingFlags();

    public volatile boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
