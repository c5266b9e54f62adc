/*
 * A Logger at NONE whose write discards every message.
 */
package log

class NoopLogger : Logger(LogLevel.NONE) {

    override fun write(level: LogLevel, msg: String) {

    }
}
