/*
 * Filters messages by a minimum level and passes the rest to the subclass's write. At INFO, debug
 * is dropped while info and error are written. logLazy builds its message only after the check
 * passes.
 */
package log

abstract class Logger(var level: LogLevel = LogLevel.INFO) {
    fun debug(msg: String) {
        log(LogLevel.DEBUG, msg)
    }
    fun info(msg: String) {
        log(LogLevel.INFO, msg)
    }
    fun error(msg: String) {
        log(LogLevel.ERROR, msg)
    }
    fun isLoggable(lvl: LogLevel): Boolean {
        return level.ordinal <= lvl.ordinal
    }
    fun isEnabled(lvl: LogLevel): Boolean {
        return level.ordinal <= lvl.ordinal
    }
    fun log(lvl: LogLevel, s: String) {
        if(isLoggable(lvl)) {
            write(lvl, s)
        }
    }
    fun logLazy(lvl: LogLevel, msg: () -> String) {
        if(isEnabled(lvl)) {
            log(lvl, msg())
        }
    }

    abstract fun write(level: LogLevel, msg: String)
}
