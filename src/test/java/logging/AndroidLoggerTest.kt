/*
 * Checks through Robolectric's ShadowLog that AndroidLogger writes to logcat under the tag
 * "[Koin]", mapping info and error to Log.INFO and Log.ERROR. Made with no argument it drops
 * debug; made with LogLevel.DEBUG it passes it.
 */
package logging

import android.util.Log
import log.LogLevel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AndroidLoggerTest {

    @Test
    fun writesToLogcatUnderKoinTag() {
        val logger = AndroidLogger()
        logger.debug("hidden")
        logger.info("loaded 2 definitions")
        logger.error("failed")

        val logs = ShadowLog.getLogsForTag("[Koin]")
        assertEquals(listOf(Log.INFO, Log.ERROR), logs.map { it.type })
        assertEquals("loaded 2 definitions", logs[0].msg)
    }

    @Test
    fun debugLevelPassesDebug() {
        AndroidLogger(LogLevel.DEBUG).debug("shown")

        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("[Koin]").single().type)
    }
}
