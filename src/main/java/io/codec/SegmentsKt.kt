package io.codec

import bytes.SegmentedByteString

/**
 * Searches [value] in this array between [fromIndex] (inclusive) and [toIndex] (exclusive) by binary search.
 * Returns its index, or -(insertion point) - 1 if it was not found.
 */
public fun IntArray.binarySearch(value: Int, fromIndex: Int, toIndex: Int): Int {
    var lo = fromIndex
    var hi = toIndex - 1

    while (lo <= hi) {
        // ushr keeps the midpoint correct even when lo + hi overflows Int.
        val mid = (lo + hi).ushr(1)

        val midVal = get(mid)

        when {
            midVal < value -> {
                lo = mid + 1
            }
            midVal > value -> {
                hi = mid - 1
            }
            else -> {
                // key found
                return mid
            }
        }
    }
    // key not found
    return -(lo + 1)
}

/**
 * Returns the index of the segment that holds the byte at [index].
 */
public fun SegmentedByteString.segment(index: Int): Int {
    // Searching index + 1 means an exact hit is the segment whose directory entry equals index +
    // 1.
    val pos = directory.binarySearch(index + 1, fromIndex = 0, toIndex = segments.size)
    // A miss is -(insertion point) - 1, and inv() turns it back into that insertion point.
    return if (pos >= 0) pos else pos.inv()
}
