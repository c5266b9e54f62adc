package errors;

import app.logging.ErrorReporter;
import app.text.Log2;

import io.reactivex.functions.Consumer;

/**
 * onError handler for subscriptions whose failures are only reported, never shown.
 */
public class ErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) {
        Log2.getHelper(ErrorReporter.class).logError(throwable);
    }
}
