package bytes

/**
 * A byte string kept in [segments]; the first segments.size entries of [directory] are the cumulative byte counts at
 * the end of each segment, the next ones the start offsets of the bytes inside each segment.
 */
class SegmentedByteString(@JvmField val segments: Array<ByteArray>, @JvmField val directory: IntArray)
