/*
 * Marker interface with no methods; implementers are identified by type alone.
 */
package handle;

public interface Handle {
}
