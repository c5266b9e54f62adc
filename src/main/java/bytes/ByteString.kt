package bytes

/**
 * An immutable sequence of bytes.
 */
class ByteString(@JvmField val data: ByteArray)
