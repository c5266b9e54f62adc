/*
 * Wraps another validator and adds a throwing path: validateOrThrow runs the delegate's check and
 * turns any returned error list into a JobValidationException.
 */
package gcmtask;

import android.text.TextUtils;

import java.util.List;

public class ValidatingJobValidator implements JobValidator {

    public final JobValidator delegate;

    public ValidatingJobValidator(JobValidator delegate) {
        this.delegate = delegate;
    }

    @Override
    public List<String> validate(JobSpec spec) {
        return delegate.validate(spec);
    }

    public static void throwIfInvalid(List<String> restrictions) {
        // Only null counts as valid; an empty list still throws, leaving the message as
        // "JobParameters is invalid: " with nothing after it.
        if (restrictions != null) {
            throw new JobValidationException("JobParameters is invalid", restrictions);
        }
    }

    public final void validateOrThrow(JobSpec spec) {
        throwIfInvalid(validate(spec));
    }

    public static final class JobValidationException extends RuntimeException {
        public final List<String> errors;

        public JobValidationException(String message, List<String> errors) {
            // Errors are joined with a newline and dash between them, so ["a", "b"] gives
            // "JobParameters is invalid: a\n  - b".
            super(message + ": " + TextUtils.join("\n  - ", errors));
            this.errors = errors;
        }
    }
}
