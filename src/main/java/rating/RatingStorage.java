/*
 * Stores a state, a launch counter and a start time for rating checks.
 */
package rating;

public interface RatingStorage {
    long getTimeToStartRatingCheck();

    int getState();

    void setTimeToStartRatingCheck(long timeToStartRatingCheck);

    int getLaunchCounter();

    void setState(int state);

    void setLaunchCounter(int launchCounter);
}
