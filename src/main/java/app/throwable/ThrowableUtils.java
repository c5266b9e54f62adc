/*
 * Returns the Throwable carried by a ThrowableHolder, delegating directly to its getter.
 */
package app.throwable;

public final class ThrowableUtils {
    public static Throwable unwrapThrowable(ThrowableHolder holder) {
        return holder.getThrowable();
    }
}
