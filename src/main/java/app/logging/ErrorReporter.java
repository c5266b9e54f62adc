/*
 * Sink for log messages and errors; CrashlyticsLogger implements it.
 */
package app.logging;

public interface ErrorReporter {
    void log(String message);
    void logError(Throwable throwable);
}
