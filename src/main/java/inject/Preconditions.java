/*
 * Static checks that throw IllegalArgumentException, IllegalStateException or NullPointerException
 * when a condition fails; the null checks return their argument so they can be used inline.
 */
package inject;

public final class Preconditions {
    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public static <T> T requireNonNull(T obj) {
        if(obj == null)
            throw new NullPointerException();
        return obj;
    }

    public static <T> T requireNonNullMessage(T obj, String message) {
        if(obj == null)
            throw new NullPointerException(message);
        return obj;
    }

    /**
     * Differs from checkArgument only in the exception type it throws.
     */
    public static void checkState(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalStateException(errorMessage);
        }
    }
}
