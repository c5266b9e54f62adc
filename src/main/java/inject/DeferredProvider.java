/*
 * Wraps a provider whose real delegate arrives later: until then get returns null through the
 * UNINITIALIZED placeholder, and setDelegate swaps in the delegate once and passes it to the
 * pending handler.
 */
package inject;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * Provider whose delegate is set once, later than its creation.
 */
public class DeferredProvider<T> implements Provider<T> {
    public static final Deferred.DeferredHandler<Object> NO_OP_INIT = new Deferred.DeferredHandler() {
        public void handle(Provider provider) {
        }
    };
    public static final Provider<Object> UNINITIALIZED = new Provider() {
        public Object get() {
            return null;
        }
    };

    public Deferred.DeferredHandler<T> pendingInit;
    public volatile Provider<T> delegate;

    public DeferredProvider(Deferred.DeferredHandler<T> pendingInit, Provider<T> delegate) {
        this.pendingInit = pendingInit;
        this.delegate = delegate;
    }

    public static <T> DeferredProvider<T> createUninitialized() {
        return new DeferredProvider<T>((Deferred.DeferredHandler<T>) NO_OP_INIT, (Provider<T>) UNINITIALIZED);
    }

    public void setDelegate(Provider<T> delegate) {
        // Compared by identity with the shared placeholder, so a second call, or a call on a
        // provider built with another delegate, throws.
        if (this.delegate != UNINITIALIZED) {
            throw new IllegalStateException("provide() can be called only once.");
        } else {
            Deferred.DeferredHandler<T> init;
            synchronized (this) {
                init = pendingInit;
                pendingInit = null;
                this.delegate = delegate;
            }
            // The handler runs after the lock is released, with the new delegate, and pendingInit
            // is cleared so the handler is not kept.
            init.handle(delegate);
        }
    }

    @Override
    public T get() {
        return delegate.get();
    }
}
