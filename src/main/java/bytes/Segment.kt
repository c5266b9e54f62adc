package bytes

/**
 * A piece of a [Buffer]: the readable bytes of [data] lie between [pos] and [limit]. The segments of a buffer form a ring.
 */
class Segment(@JvmField val data: ByteArray, @JvmField var pos: Int, @JvmField var limit: Int) {
    @JvmField var next: Segment? = null
    @JvmField var prev: Segment? = null

    companion object {
        const val SIZE = 8192
    }
}
