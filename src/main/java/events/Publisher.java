/*
 * Lets listeners of the given type register and unregister for events.
 */
package events;

public interface Publisher<Listener> {

    void register(Listener listener);

    void unregister(Listener listener);
}
