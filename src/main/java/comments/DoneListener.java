/*
 * A callback with no arguments and no return value.
 */
package comments;

public interface DoneListener {
    void perform();
}
