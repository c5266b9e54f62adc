/*
 * Unchecked exception carrying only the message given to its constructor.
 */
package logging;

public class LogMessage extends RuntimeException {
    public LogMessage(String message) {
        super(message);
    }
}
