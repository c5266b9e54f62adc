/*
 * Checks a Logger subclass that records each written line as its level and message. At INFO, debug
 * is dropped, info and error pass, and a lazy DEBUG message is never built. At NONE, even error is
 * dropped.
 */
package log

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoggerTest {

    private class Recording(level: LogLevel) : Logger(level) {
        val lines = ArrayList<String>()
        override fun write(level: LogLevel, msg: String) {
            lines.add("$level $msg")
        }
    }

    @Test
    fun passesMessagesAtOrAboveItsLevel() {
        val logger = Recording(LogLevel.INFO)
        logger.debug("d")
        logger.info("i")
        logger.error("e")
        logger.logLazy(LogLevel.DEBUG) { throw AssertionError("not evaluated") }

        assertEquals(listOf("INFO i", "ERROR e"), logger.lines)
    }

    @Test
    fun levelNoneDropsEverything() {
        val logger = Recording(LogLevel.NONE)
        logger.error("e")

        assertTrue(logger.lines.isEmpty())
    }
}
