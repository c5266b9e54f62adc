/*
 * Argument and thread checks. checkNotNull throws NullPointerException with the given message, and
 * checkObserver compares the current looper with the main looper.
 */
package data.comments;

import android.os.Looper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

public final class Preconditions {

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Fails the observer and returns false when not called on the main thread.
     */
    public static boolean checkObserver(Observer<?> observer) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The observer receives a disposable before onError, which keeps the
            // subscribe-then-terminate order observers expect.
            observer.onSubscribe(Disposables.empty());
            observer.onError(new IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().getName()));
            return false;
        }
        return true;
    }
}
