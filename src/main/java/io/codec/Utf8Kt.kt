package io.codec

import bytes.Buffer
import bytes.ByteString

/**
 * Lowercase hex digits, indexed by digit value.
 */
internal val HEX_DIGITS = charArrayOf(
    '0',
    '1',
    '2',
    '3',
    '4',
    '5',
    '6',
    '7',
    '8',
    '9',
    'a',
    'b',
    'c',
    'd',
    'e',
    'f'
)

/**
 * Returns the number of UTF-16 chars taken by the first [codePointLimit] code points of these UTF-8 bytes.
 */
public fun ByteArray.utf16LengthAt(codePointLimit: Int): Int = utf16LengthAtCodePoint(this, codePointLimit)

/**
 * Returns the number of UTF-16 chars taken by the first [codePointLimit] code points of the UTF-8 bytes in
 * [string], or the chars of all of them if there are fewer code points.
 *
 * Returns -1 if malformed UTF-8 or a control character other than '\n' and '\r' comes before that point.
 */
internal fun utf16LengthAtCodePoint(
    string: ByteArray, codePointLimit: Int,
): Int {
    var i = 0
    var charCount = 0
    var codePoints = 0
    val size = string.size
    while (i < size) {
        val c: Int = string[i].toInt()

        if (c >= 0) {
            // 1-byte code point
            if (codePoints++ == codePointLimit) {
                return charCount // We've reached our desired code point.
            }

            // && binds tighter than ||, so '\n' and '\r' pass while other C0 controls and DEL are
            // rejected.
            if ((c != '\n'.code) && (c != '\r'.code) &&
                ((c in 0..31) ||
                        (c in 127..159)) ||
                (c == 65533)
            ) {
                return -1 // Malformed or unwanted character.
            }

            // A single byte is below 0x80, so it always adds one char.
            charCount += if (c < 0x010000) 1 else 2
            i += 1
            // Consume (possibly many) 1-byte code points in a single burst for efficiency.
            while (i < size) {
                val cCopy = string[i].toInt()
                if (cCopy < 0) break // Non-ASCII code point, check it below.

                i++
                if (codePoints++ == codePointLimit) {
                    return charCount // We've reached our desired code point.
                }

                if ((cCopy != '\n'.code) && (cCopy != '\r'.code) &&
                    ((cCopy in 0..31) ||
                            (cCopy in 127..159)) ||
                    (cCopy == 65533)
                ) {
                    return -1 // Malformed or unwanted character.
                }

                charCount += if (cCopy < 0x010000) 1 else 2
            }
            continue
        }

        val codePoint: Int
        // c is a sign-extended byte, so shr 5 == -2 means the lead bits are 110.
        if (c shr 5 == -0x2) {
            // 2-byte code point
            if (size <= i + 1) {
                // A truncated or malformed sequence still succeeds if the limit was reached before
                // it.
                return if (codePoints == codePointLimit) charCount else -1
            }

            val c2: Int = string[i + 1].toInt()
            if (c2 and 0xc0 != 0x80) {
                return if (codePoints == codePointLimit) charCount else -1
            }

            // XOR with 0x0f80 cancels the sign-extended lead bits and the 10 continuation marker.
            // For C3 A9 this gives 0xe9.
            codePoint = c2 xor 0x0f80 xor (c shl 6)
            if (codePoint < 0x80) {
                return if (codePoints == codePointLimit) charCount else -1 // Reject overlong encoding.
            }

            if (codePoints++ == codePointLimit) {
                return charCount // We've reached our desired code point.
            }

            if ((codePoint != '\n'.code) && (codePoint != '\r'.code) &&
                ((codePoint in 0..31) ||
                        (codePoint in 127..159)) ||
                (codePoint == 65533)
            ) {
                return -1 // Malformed or unwanted character.
            }

            charCount += if (codePoint < 0x010000) 1 else 2
            i += 2
        } else if (c shr 4 == -0x2) {
            // 3-byte code point
            if (size <= i + 2) {
                return if (codePoints == codePointLimit) charCount else -1
            }

            val c2: Int = string[i + 1].toInt()
            if (c2 and 0xc0 != 0x80) {
                return if (codePoints == codePointLimit) charCount else -1
            }

            val c3: Int = string[i + 2].toInt()
            if (c3 and 0xc0 != 0x80) {
                return if (codePoints == codePointLimit) charCount else -1
            }

            // The constant cancels the 1110 lead bits and both continuation markers. For E2 82 AC
            // this gives 0x20ac.
            codePoint = c3 xor -0x01e080 xor (c2 shl 6) xor (c shl 12)
            if (codePoint < 0x0800) {
                return if (codePoints == codePointLimit) charCount else -1 // Reject overlong encoding.
            }

            // Encoded surrogates are malformed.
            if (codePoint in 0xd800..0xdfff) {
                return if (codePoints == codePointLimit) charCount else -1
            }

            if (codePoints++ == codePointLimit) {
                return charCount // We've reached our desired code point.
            }

            if ((codePoint != '\n'.code) && (codePoint != '\r'.code) &&
                ((codePoint in 0..31) ||
                        (codePoint in 127..159)) ||
                (codePoint == 65533)
            ) {
                return -1 // Malformed or unwanted character.
            }

            charCount += if (codePoint < 0x010000) 1 else 2
            i += 3
        } else {
            // 4-byte code point
            if (c shr 3 != -0x2) {
                return if (codePoints == codePointLimit) charCount else -1 // Malformed UTF-8 initial byte.
            }

            if (size <= i + 3) {
                return if (codePoints == codePointLimit) charCount else -1
            }

            val c2: Int = string[i + 1].toInt()
            if (c2 and 0xc0 != 0x80) {
                return if (codePoints == codePointLimit) charCount else -1
            }

            val c3: Int = string[i + 2].toInt()
            if (c3 and 0xc0 != 0x80) {
                return if (codePoints == codePointLimit) charCount else -1
            }

            val c4: Int = string[i + 3].toInt()
            if (c4 and 0xc0 != 0x80) {
                return if (codePoints == codePointLimit) charCount else -1
            }

            codePoint = c4 xor 0x381f80 xor (c3 shl 6) xor (c2 shl 12) xor (c shl 18)

            if (codePoint > 0x10ffff) {
                return if (codePoints == codePointLimit) charCount else -1
            }

            // 4-byte encoding for surrogates is malformed.
            if (codePoint in 0xd800..0xdfff) {
                return if (codePoints == codePointLimit) charCount else -1
            }

            // Reject overlong encoding.
            if (codePoint < 0x010000) {
                return if (codePoints == codePointLimit) charCount else -1
            }

            if (codePoints++ == codePointLimit) {
                return charCount // We've reached our desired code point.
            }

            if ((codePoint != '\n'.code) && (codePoint != '\r'.code) &&
                ((codePoint in 0..31) ||
                        (codePoint in 127..159)) ||
                (codePoint == 65533)
            ) {
                return -1 // Malformed or unwanted character.
            }

            // A four-byte code point is at least 0x10000 and takes a surrogate pair, so it adds
            // two.
            charCount += if (codePoint < 0x010000) 1 else 2
            i += 4
        }
    }
    // The limit was never reached, so this is the char count of the whole array.
    return charCount
}

internal fun hexDigitToInt(hexDigitChar: Char): Int = hexDigitValue(hexDigitChar)

/** Returns the integer value of this character in hex (0-9, a-f, A-F). */
internal fun hexDigitValue(char: Char): Int {
    return if (char in '0'..'9') {
        char - '0'
    } else if (char in 'a'..'f') {
        char - 'a' + 10
    } else if (char in 'A'..'F') {
        char - 'A' + 10
    } else {
        // Any character outside 0-9, a-f and A-F is rejected instead of given a value.
        throw IllegalArgumentException("Unexpected hex digit: $char")
    }
}

public fun ByteString.commonWrite(buffer: Buffer, offset: Int, byteCount: Int) {
    // Writes byteCount bytes of data starting at offset.
    buffer.write(data, offset, byteCount)
}
