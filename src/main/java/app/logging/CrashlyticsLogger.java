/*
 * Reports messages and errors. Release builds send them to Firebase Crashlytics. Debug builds
 * write them to Logcat or, when throwOnError is set, rethrow the error wrapped in a
 * RuntimeException. The instance methods pass this work to AppContext.submit instead of calling it
 * directly.
 */
package app.logging;

import android.util.Log;

import app.debug.AppContext;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsLogger implements ErrorReporter {

	public static void logMessage(String message) {
		if (!AppContext.getInstance().isDebug()) {
			// Perform operations on real (non-debug) device
			FirebaseCrashlytics.getInstance().log(message);
		} else {
			// Perform operations on debug device
			Log.e("CrashlyticsLogger", message);
		}
	}

	public static void logException(Throwable throwable) {
		if (!AppContext.getInstance().isDebug()) {
			// Perform operations on real (non-debug) device
			FirebaseCrashlytics.getInstance().recordException(throwable);
		} else {
			// Perform operations on debug device
			if (AppContext.getInstance().isThrowOnError()) {
				// When reached through logError, this is thrown from within the task given to
				// AppContext.submit.
				throw new RuntimeException("Debug exception (non-fatal on release): ", throwable);
			} else {
				Log.d("CrashlyticsLogger", "Debug exception (non-fatal on release): ", throwable);
			}
		}
	}

	@Override
	public void log(String message) {
		AppContext.getInstance().submit(() -> logMessage(message));
	}

	@Override
	public void logError(Throwable throwable) {
		AppContext.getInstance().submit(() -> logException(throwable));
	}
}
