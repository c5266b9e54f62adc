/*
 * Supplies a value of type V on each call to get.
 */
package common;

public interface ViewSource<V> {
	V get();
}
