/*
 * Robolectric tests of RatingHelper over a RatingAdapter backed by AppPreferences. update counts a
 * launch or clears an expired postponement, and shouldShow reports whether the prompt is due; a
 * stored state of 4 stops both.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.AppPreferences;
import settings.RatingAdapter;

@RunWith(RobolectricTestRunner.class)
public class RatingHelperTest {

    private RatingAdapter storage;

    @Before
    public void setUp() {
        // A fresh adapter for each test; Robolectric resets stored preferences between tests, so
        // counters start from zero.
        storage = new RatingAdapter(new AppPreferences(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void promptIsDueAfterFiveLaunches() {
        // Launches 1 to 4 keep shouldShow false, and the fifth makes it true with the counter at
        // 5.
        for (int launch = 1; launch < 5; launch++) {
            RatingHelper.update(storage);
            assertFalse(RatingHelper.shouldShow(storage));
        }
        RatingHelper.update(storage);
        assertTrue(RatingHelper.shouldShow(storage));
        assertEquals(5, storage.getLaunchCounter());
    }

    @Test
    public void postponedPromptWaitsForItsTime() {
        // A start time one minute ahead keeps the prompt from showing.
        storage.setTimeToStartRatingCheck(System.currentTimeMillis() + 60_000L);
        RatingHelper.update(storage);
        assertFalse(RatingHelper.shouldShow(storage));

        storage.setTimeToStartRatingCheck(System.currentTimeMillis() - 1L);
        RatingHelper.update(storage);
        assertTrue(RatingHelper.shouldShow(storage));
        // Once that time has passed, update clears it to 0.
        assertEquals(0L, storage.getTimeToStartRatingCheck());
    }

    @Test
    public void answeredPromptNeverComesBack() {
        // With state 4, update neither counts the launch, so the counter stays 1, nor allows the
        // prompt.
        storage.setState(4);
        storage.setLaunchCounter(1);
        RatingHelper.update(storage);
        assertFalse(RatingHelper.shouldShow(storage));
        assertEquals(1, storage.getLaunchCounter());
    }
}
