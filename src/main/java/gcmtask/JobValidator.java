/*
 * Checks a job spec and returns error messages; ValidatingJobValidator treats any non-null list as
 * invalid.
 */
package gcmtask;

import java.util.List;

public interface JobValidator {
    List<String> validate(JobSpec spec);
}
