/*
 * Abstract wrapper that exposes a single Throwable through getThrowable.
 */
package app.throwable;

public abstract class ThrowableHolder {
    public abstract Throwable getThrowable();
}
