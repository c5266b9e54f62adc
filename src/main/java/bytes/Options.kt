package bytes

/**
 * A set of byte strings encoded as a trie that [io.codec.selectPrefix] walks over a buffer.
 */
class Options(@JvmField val trie: IntArray)
