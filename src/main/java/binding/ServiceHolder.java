/*
 * Connects to a service of type T as a Single and releases it as a Completable.
 */
package binding;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface ServiceHolder<T> {

    Single<T> connect();

    Completable disconnect();
}
