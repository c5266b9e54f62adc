package common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Actions waiting for an event; run() runs each of them.
 */
public class PendingActions implements Runnable {

	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	@Override
	public void run() {
		for (Runnable listener : listeners) {
			listener.run();
		}
	}
}
