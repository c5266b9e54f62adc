package comments

class CommentViewModel(
    val index: Int,
    val depth: Int,
    val timestamp: Long,
    var rank: Int,
    var state: Int,
    var selected: Boolean?,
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
        // A later timestamp places this comment after the other; comparing the longs keeps
        // timestamps more than 24 days apart from overflowing an Int difference.
        return timestamp.compareTo(other.timestamp)
    }
}
