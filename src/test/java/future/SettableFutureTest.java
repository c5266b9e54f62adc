/*
 * Checks a settable future three ways. A value set after creation is what get returns, and a
 * second set is refused with false. A future bound through setFuture takes the value its source
 * gets later. An exception given to setException comes back from get inside an ExecutionException
 * whose cause is that same instance.
 */
package future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class SettableFutureTest {

    @Test
    public void deliversTheValueSetLater() throws Exception {
        SettableFuture<String> future = SettableFuture.create();
        assertFalse(future.isDone());

        future.set("done");

        assertEquals("done", future.get());
        assertFalse(future.set("again"));
    }

    @Test
    public void followsAnotherFuture() throws Exception {
        SettableFuture<String> source = SettableFuture.create();
        SettableFuture<String> future = SettableFuture.create();
        future.setFuture(source);

        source.set("from source");

        assertEquals("from source", future.get());
    }

    @Test
    public void rethrowsTheFailure() throws Exception {
        SettableFuture<String> future = SettableFuture.create();
        IOException failure = new IOException("offline");
        future.setException(failure);

        try {
            future.get();
        } catch (ExecutionException e) {
            assertSame(failure, e.getCause());
            return;
        }
        // Reached only if get returned normally instead of throwing.
        throw new AssertionError("not thrown");
    }
}
