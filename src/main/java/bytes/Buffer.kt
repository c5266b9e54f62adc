/*
 * Stores a byte queue in a circular doubly linked list of Segment.SIZE-byte arrays. write copies
 * into the tail and starts a new segment when the tail is full, while skip and readBytes consume
 * from the head and unlink each segment they empty. size always equals the readable bytes across
 * all segments, and every read checks it first, so head is non-null whenever size is positive.
 */
package bytes

import java.io.EOFException

/**
 * Bytes kept in a ring of [Segment]s starting at [head]; reads take from the head, writes append at the tail.
 */
class Buffer {
    @JvmField var head: Segment? = null

    var size: Long = 0L
        private set

    fun getByte(pos: Long): Byte {
        if (pos < 0 || pos >= size) throw IndexOutOfBoundsException("pos=$pos size=$size")
        var s = head!!
        var offset = pos
        // Walks forward, subtracting each segment's readable length from offset; for example, with
        // a full first segment of 8192 bytes, pos 8200 lands on byte 8 of the second segment.
        while (offset >= s.limit - s.pos) {
            offset -= s.limit - s.pos
            s = s.next!!
        }
        return s.data[s.pos + offset.toInt()]
    }

    fun write(source: ByteArray, offset: Int, byteCount: Int): Buffer {
        if (offset < 0 || byteCount < 0 || offset + byteCount > source.size) {
            throw IndexOutOfBoundsException("size=${source.size} offset=$offset byteCount=$byteCount")
        }
        var from = offset
        val end = offset + byteCount
        while (from < end) {
            val tail = writableSegment()
            // Fills the tail's free room first; with tail limit 8000 and 500 bytes to write, 192
            // go into the tail and 308 into a new segment.
            val toCopy = minOf(end - from, Segment.SIZE - tail.limit)
            System.arraycopy(source, from, tail.data, tail.limit, toCopy)
            from += toCopy
            tail.limit += toCopy
        }
        size += byteCount
        return this
    }

    fun readUtf8(byteCount: Long): String = String(readBytes(byteCount), Charsets.UTF_8)

    fun skip(byteCount: Long) {
        // Checking against size before the loop means a too-short buffer throws without consuming
        // anything.
        if (byteCount > size) throw EOFException()
        var remaining = byteCount
        while (remaining > 0) {
            val s = head!!
            val toSkip = minOf(remaining, (s.limit - s.pos).toLong()).toInt()
            s.pos += toSkip
            remaining -= toSkip
            size -= toSkip
            if (s.pos == s.limit) removeHead(s)
        }
    }

    private fun readBytes(byteCount: Long): ByteArray {
        // The result is a single ByteArray, so counts above Int.MAX_VALUE are rejected.
        if (byteCount < 0 || byteCount > Int.MAX_VALUE) throw IllegalArgumentException("byteCount: $byteCount")
        if (byteCount > size) throw EOFException()
        val result = ByteArray(byteCount.toInt())
        var offset = 0
        while (offset < result.size) {
            val s = head!!
            val toCopy = minOf(result.size - offset, s.limit - s.pos)
            System.arraycopy(s.data, s.pos, result, offset, toCopy)
            offset += toCopy
            s.pos += toCopy
            size -= toCopy
            if (s.pos == s.limit) removeHead(s)
        }
        return result
    }

    private fun writableSegment(): Segment {
        val h = head
        if (h == null) {
            val s = Segment(ByteArray(Segment.SIZE), 0, 0)
            s.next = s
            s.prev = s
            head = s
            return s
        }
        val tail = h.prev!!
        // Only free room after limit is reused; space before pos is not reclaimed.
        if (tail.limit < Segment.SIZE) return tail
        val s = Segment(ByteArray(Segment.SIZE), 0, 0)
        s.prev = tail
        s.next = h
        tail.next = s
        h.prev = s
        return s
    }

    private fun removeHead(s: Segment) {
        // A segment linked to itself is the only one left, so the buffer becomes empty.
        if (s.next === s) {
            head = null
        } else {
            val next = s.next!!
            val prev = s.prev!!
            prev.next = next
            next.prev = prev
            head = next
        }
        s.next = null
        s.prev = null
    }
}
