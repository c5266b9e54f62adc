/*
 * Checks the network-flag helpers and ValidatingJobValidator under Robolectric with a plain
 * Application. The validator tests pass a lambda as the rules and a null job, so they exercise
 * only how a rule result becomes success or an exception, not any real rule.
 */
package gcmtask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JobValidationTest {

    @Test
    public void networkFlagsSplitInFlagOrder() {
        // 3 = 2 | 1 comes back as [2, 1]. 17 = 16 | 1 gives only [1], so decompose drops the 16
        // bit. 13 = 1 | 4 | 8.
        assertArrayEquals(new int[]{2, 1}, NetworkFlags.decompose(3));
        assertArrayEquals(new int[]{1}, NetworkFlags.decompose(17));
        assertEquals(13, NetworkFlags.combine(new int[]{1, 4, 8}));
        assertEquals(0, NetworkFlags.combine(null));
    }

    @Test
    public void validJobPasses() {
        new ValidatingJobValidator(spec -> null).validateOrThrow(null);
    }

    @Test
    public void invalidJobThrowsWithEveryError() {
        try {
            new ValidatingJobValidator(spec -> Arrays.asList("no tag", "no service")).validateOrThrow(null);
        } catch (ValidatingJobValidator.JobValidationException e) {
            assertEquals("JobParameters is invalid: no tag\n  - no service", e.getMessage());
            assertEquals(2, e.errors.size());
            return;
        }
        throw new AssertionError("not thrown");
    }
}
