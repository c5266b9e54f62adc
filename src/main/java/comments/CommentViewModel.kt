/*
 * Holds one comment's display data and vote state, ordered by timestamp alone.
 */
package comments

import kotlin.math.sign

class CommentViewModel(
    val newsId: Int,
    val id: Int,
    val timestamp: Long,
    var likes: Int,
    var dislikes: Int,
    var vote: Boolean?,
    val name: String,
    val formattedTime: String,
    val blocks: List<Quote>,
    val threadId: String,
    /** 0 = featured */
    val priority: Int,
) : Comparable<CommentViewModel> {

    /**
     * Comments are sorted by timestamp, oldest first
     */
    override fun compareTo(other: CommentViewModel): Int {
        // Only the sign is returned, e.g. 100 vs 250 gives -150, so -1.
        val dif = timestamp - other.timestamp
        return dif.sign
    }
}
