package io.codec

import bytes.Buffer
import bytes.Options
import bytes.Segment
import bytes.toUtf8Bytes

/**
 * ASCII bytes of the lowercase hex digits, indexed by digit value.
 */
internal val HEX_DIGIT_BYTES: ByteArray = "0123456789abcdef".toUtf8Bytes()

/**
 * Reads [newline] bytes as UTF-8 text and consumes the line terminator that follows them, "\r\n" or "\n".
 */
public fun Buffer.readUtf8Line(newline: Long): String {
    // newline is the index of the '\n'. A '\r' just before it is left out of the text. With
    // "ab\r\n" and newline 3, two bytes are read and two skipped.
    if (newline > 0 && getByte(newline - 1) == '\r'.code.toByte()) {
        // Read everything until '\r\n', then skip the '\r\n'.
        val result = readUtf8(newline - 1)
        skip(2L)
        return result
    } else {
        // Read everything until '\n', which may be nothing.
        val result = readUtf8(newline)
        skip(1L)
        return result
    }
}

/**
 * Walks the trie of [options] over this buffer's bytes without consuming them and returns the index of
 * the matching option, or -1 if none matches. If the buffer ends before a match is decided and
 * [selectTruncated] is true, -2 is returned.
 */
public fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean = false): Int {
    // An empty buffer decides nothing, so it counts as truncated when asked.
    val head = this.head ?: return if (selectTruncated) -2 else -1

    var currentBuffer = head.data
    var currentPos = head.pos
    var currentLimit = head.limit

    val trie = options.trie
    var currentSegment: Segment? = head
    var possiblePrefixLen = -1
    var scanOrSelectRemaining = 0

    outer@ while (true) {
        // Each node starts with its length and the option index that ends there. The length is
        // negative for a scan and is the branch count for a select. The option index is -1 if no
        // option ends there.
        val trieLen = trie[scanOrSelectRemaining++]
        val term = trie[scanOrSelectRemaining++]

        // Keeps the last option matched, which is returned when a later byte fails.
        if (term != -1) {
            possiblePrefixLen = term
        }

        // The bytes ran out exactly at a node boundary.
        if (currentSegment == null) {
            break@outer
        }

        val next: Int
        if (trieLen < 0) {
            // Scan: the next -trieLen bytes must all match.
            val end = scanOrSelectRemaining + trieLen * -1
            while (true) {
                val byte1 = currentBuffer[currentPos++].toInt() and 0xff
                if (byte1 != trie[scanOrSelectRemaining++]) {
                    return possiblePrefixLen
                }

                val scanOrSelectFinished = scanOrSelectRemaining == end
                if (currentPos == currentLimit) {
                    // Segments form a ring, so coming back to head means every byte has been read.
                    currentSegment = currentSegment!!.next!!
                    currentPos = currentSegment.pos
                    currentBuffer = currentSegment.data
                    currentLimit = currentSegment.limit

                    if (currentSegment === head) {
                        // The bytes ended in the middle of a scan, so the match is undecided.
                        if (!scanOrSelectFinished) {
                            break@outer
                        }
                        currentSegment = null
                    }
                }

                if (scanOrSelectFinished) {
                    next = trie[scanOrSelectRemaining]
                    break
                }
            }
        } else {
            // Select: take the one of trieLen branches that matches the next byte.
            val byte2b = currentBuffer[currentPos++].toInt() and 0xff
            val end = scanOrSelectRemaining + trieLen
            while (true) {
                if (scanOrSelectRemaining == end) {
                    return possiblePrefixLen
                }
                if (byte2b == trie[scanOrSelectRemaining]) {
                    next = trie[scanOrSelectRemaining + trieLen]
                    if (currentPos == currentLimit) {
                        currentSegment = currentSegment!!.next!!
                        currentPos = currentSegment.pos
                        currentBuffer = currentSegment.data
                        currentLimit = currentSegment.limit

                        if (currentSegment === head) {
                            currentSegment = null
                        }
                    }
                    break
                }
                scanOrSelectRemaining++
            }
        }

        // A non-negative next is a matched option index. A negative one is the negated offset of
        // the next node.
        if (next >= 0) {
            return next
        }
        scanOrSelectRemaining = -next
    }

    // Input ran out before a decision, so with selectTruncated the caller is told more bytes are
    // needed.
    if (selectTruncated) {
        return -2
    }

    return possiblePrefixLen
}
