/*
 * Checks a provider that stands in until its delegate arrives, and the default lookups of
 * BaseContainer. Before setDelegate, get returns null; afterwards it returns the delegate's value.
 * A second setDelegate throws IllegalStateException. The container test overrides only the two
 * provider lookups, so it checks get and getAll as built on them.
 */
package inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.inject.Provider;

import org.junit.Test;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class DeferredProviderTest {

    @Test
    public void returnsNullUntilTheDelegateIsSet() {
        DeferredProvider<String> provider = DeferredProvider.createUninitialized();
        assertNull(provider.get());

        provider.setDelegate(() -> "ready");

        assertEquals("ready", provider.get());
    }

    @Test
    public void handsTheNewDelegateToThePendingHandler() {
        AtomicReference<Provider<String>> handled = new AtomicReference<>();
        // The constructor takes the handler first and the current delegate second. The double cast
        // lets the shared UNINITIALIZED value be passed where a Provider<String> is wanted.
        DeferredProvider<String> provider = new DeferredProvider<>(handled::set, (Provider<String>) (Provider<?>) DeferredProvider.UNINITIALIZED);
        Provider<String> delegate = () -> "value";

        provider.setDelegate(delegate);

        assertEquals(delegate, handled.get());
    }

    @Test(expected = IllegalStateException.class)
    public void delegateCanBeSetOnlyOnce() {
        DeferredProvider<String> provider = DeferredProvider.createUninitialized();
        provider.setDelegate(() -> "a");
        provider.setDelegate(() -> "b");
    }

    @Test
    public void containerReturnsNullForAnUnknownComponent() {
        BaseContainer container = new BaseContainer() {
            @Override
            public <T> Provider<Set<T>> getSetProvider(Class<T> anInterface) {
                return Collections::emptySet;
            }

            @Override
            public <T> Provider<T> getProvider(Class<T> anInterface) {
                // Only String is known, and any other class gets a null provider, which get is
                // expected to turn into a null result.
                return anInterface == String.class ? () -> anInterface.cast("known") : null;
            }
        };

        assertEquals("known", container.get(String.class));
        assertNull(container.get(Integer.class));
        assertEquals(0, container.getAll(Integer.class).size());
    }
}
