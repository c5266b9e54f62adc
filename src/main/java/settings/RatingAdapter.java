/*
 * Adapts AppPreferences to RatingStorage, mapping each call onto one preference getter or setter
 * and keeping no state of its own. The launch counter is read through the AppPreferences overload
 * whose default is 5.
 */
package settings;

import rating.RatingStorage;

/**
 * Класс для рейтинга
 */
public class RatingAdapter implements RatingStorage {

    public AppPreferences settings;

    public RatingAdapter(AppPreferences settings) {
        this.settings = settings;
    }

    @Override
    public long getTimeToStartRatingCheck() {
        return settings.getTimeToStartRatingCheck();
    }

    /**
     * The rating state is persisted under the stepToStartRatingDialog key, which reads as 0 when
     * unset.
     */
    @Override
    public int getState() {
        return settings.getStepToStartRatingDialog();
    }

    @Override
    public void setTimeToStartRatingCheck(long timeToStartRatingCheck) {
        settings.setTimeToStartRatingCheck(timeToStartRatingCheck);
    }

    @Override
    public int getLaunchCounter() {
        return settings.getLaunchCounter();
    }

    @Override
    public void setState(int stepToStartRatingDialog) {
        settings.setStepToStartRatingDialog(stepToStartRatingDialog);
    }

    @Override
    public void setLaunchCounter(int launchCounter) {
        settings.setLaunchCounter(launchCounter);
    }
}
