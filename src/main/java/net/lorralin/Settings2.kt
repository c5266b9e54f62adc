/*
 * Stores up to ten integer settings by id, with bit id of flags marking which ones are set. set
 * ignores ids outside 0..9, get returns the raw slot (0 if never set), and merge copies only
 * another instance's set values. The typed getters test one bit and otherwise fall back to a
 * default. For example, set(4, 100) sets flag 0x10, so maxConcurrentStreams returns 100 instead of
 * Integer.MAX_VALUE.
 */
package net.lorralin

/** Settings values; a bit in [flags] marks each value that is set.  */
class Settings2 {
    private var flags = 0
    private val values = IntArray(COUNT)

    /** Sets all values defined in `other`.  */
    fun merge( other: Settings2) {
        for (i in 0 until COUNT) {
            if (!other.isSet(i)) continue
            set(i, other[i])
        }
    }

    operator fun set( id: Int,  value: Int): Settings2 {
        if (id < 0 || id >= values.size) {
            return this  // Discard unknown settings.
        }

        val bit = 1 shl id
        flags = flags or bit
        values[id] = value
        return this
    }

    fun isSet( id: Int): Boolean {
        val bit = 1 shl id
        return flags and bit != 0
    }

    operator fun get( id: Int): Int {
        return values[id]
    }

    /**
     * Counts the values that are set, not the slots.
     */
    val size: Int
        get() = Integer.bitCount(flags)

    val headerTableSize: Int
        get() = if (flags and 0x2 != 0) values[1] else -1

    val maxConcurrentStreams: Int
        get() = if (flags and 0x10 != 0) values[4] else Integer.MAX_VALUE

    val maxFrameSize: Int
        get() = if (flags and 0x80 != 0) values[7] else 65535

    fun getInitialWindowSize( defaultValue: Int): Int {
        return if (flags and 0x20 != 0) values[5] else defaultValue
    }

    companion object {

        /** Total number of settings.  */
        private val COUNT = 10
    }
}
