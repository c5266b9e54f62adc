/*
 * Checks a settings table keyed by id. merge copies only the ids set in the other table, so 4 is
 * kept, 7 is overwritten and 5 is added, giving three entries. Unset values read as defaults, and
 * setting id 42 leaves the table empty.
 */
package net.lorralin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class Settings2Test {

    @Test
    fun mergesOnlyTheValuesThatAreSet() {
        val settings = Settings2().set(4, 100).set(7, 16384)
        settings.merge(Settings2().set(5, 65535).set(7, 32768))

        assertEquals(3, settings.size)
        assertEquals(100, settings.maxConcurrentStreams)
        assertEquals(32768, settings.maxFrameSize)
        assertEquals(65535, settings.getInitialWindowSize(1))
    }

    @Test
    fun unsetValuesFallBackToDefaults() {
        val settings = Settings2().set(42, 1)

        assertFalse(settings.isSet(1))
        assertEquals(0, settings.size)
        assertEquals(-1, settings.headerTableSize)
        assertEquals(Integer.MAX_VALUE, settings.maxConcurrentStreams)
        assertEquals(65535, settings.maxFrameSize)
    }
}
