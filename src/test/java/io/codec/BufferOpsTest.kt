/*
 * Checks byte and buffer helpers: UTF-8 lines read back by byte index, byte order in a long
 * buffer, Options prefix selection, UTF-16 length counting and segment lookup. bufferOf fills a
 * buffer by writing a whole ByteString into it.
 */
package io.codec

import bytes.Buffer
import bytes.ByteString
import bytes.Options
import bytes.SegmentedByteString
import bytes.toUtf8Bytes
import org.junit.Assert.assertEquals
import org.junit.Test

class BufferOpsTest {

    private fun bufferOf(text: String): Buffer {
        val bytes = text.toUtf8Bytes()
        val buffer = Buffer()
        ByteString(bytes).commonWrite(buffer, 0, bytes.size)
        return buffer
    }

    @Test
    fun readsUtf8LinesBackFromTheBuffer() {
        val buffer = bufferOf("ab\r\nпривет €\n")

        // 3 is the index of the first \n; the \r before it is dropped and the \n consumed. "привет
        // €" is 6 two-byte letters, a space and a three-byte euro sign, 16 bytes, the index of the
        // next \n.
        assertEquals("ab", buffer.readUtf8Line(3))
        val line = "привет €".toUtf8Bytes().size.toLong()
        assertEquals("привет €", buffer.readUtf8Line(line))
        assertEquals(0L, buffer.size)
    }

    @Test
    fun keepsBytesInOrderAcrossSegments() {
        val text = "0123456789".repeat(2000) + "é\n"
        val buffer = bufferOf(text)

        assertEquals('5'.code.toByte(), buffer.getByte(19995))
        assertEquals(text.dropLast(1), buffer.readUtf8Line(buffer.size - 1))
    }

    @Test
    fun selectsTheMatchingOption() {
        // A select node over 'a' (option 0) and 'b' (option 1).
        val options = Options(intArrayOf(2, -1, 'a'.code, 'b'.code, 0, 1))

        assertEquals(1, bufferOf("bx").selectPrefix(options))
        assertEquals(-1, bufferOf("c").selectPrefix(options))
        assertEquals(-2, Buffer().selectPrefix(options, selectTruncated = true))
    }

    @Test
    fun countsUtf16CharsOfCodePoints() {
        val bytes = "a€😀b".toUtf8Bytes()

        // 3 covers a, € and 😀, which needs a surrogate pair: 1 + 1 + 2 = 4. 10 exceeds the four
        // code points, so all five chars count.
        assertEquals(4, bytes.utf16LengthAt(3))
        assertEquals(5, bytes.utf16LengthAt(10))
        assertEquals(-1, "a\u0001".toUtf8Bytes().utf16LengthAt(5))
    }

    @Test
    fun findsTheSegmentHoldingAByte() {
        // The int array starts with the cumulative end offsets 3, 5 and 9. Byte 2 lies in [0,3),
        // byte 3 in [3,5) and byte 8 in [5,9).
        val string = SegmentedByteString(arrayOf(ByteArray(3), ByteArray(2), ByteArray(4)), intArrayOf(3, 5, 9, 0, 0, 0))

        assertEquals(0, string.segment(2))
        assertEquals(1, string.segment(3))
        assertEquals(2, string.segment(8))
    }

    @Test(expected = IllegalArgumentException::class)
    fun rejectsNonHexDigits() {
        hexDigitToInt('g')
    }
}
