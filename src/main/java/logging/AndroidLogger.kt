/*
 * Logger that sends messages whose level is not below its configured one, INFO by default, to
 * Android's log under the [Koin] tag; DEBUG, INFO and ERROR map to d, i and e, others to e.
 */
package logging

import android.util.Log
import log.LogLevel as Level
import log.Logger

class AndroidLogger @JvmOverloads constructor(level: Level = Level.INFO) : Logger(level) {

    override fun write(level: Level, msg: String) {
        if (this.level <= level) {
            logToAndroid(msg, level)
        }
    }

    fun logToAndroid(msg: String, level: Level) {
        when (level) {
            Level.DEBUG -> Log.d(main, msg)
            Level.INFO -> Log.i(main, msg)
            Level.ERROR -> Log.e(main, msg)
            else -> Log.e(main, msg)
        }
    }

    companion object {
        private const val main = "[Koin]"
    }
}
