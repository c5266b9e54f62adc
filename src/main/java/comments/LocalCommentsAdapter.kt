package comments

import androidx.core.util.Supplier

/**
 * Extension of [CommentsAdapter] that also counts locally stored comments.
 * [localCommentsProvider] is used to get the stored data
 */
class LocalCommentsAdapter(
    textSize: Int,
    items: MutableList<CommentViewModel>, 
    private val orderProvider: Supplier<Int>,
    private val localCommentsProvider: Supplier<List<CommentViewModel>>
) : CommentsAdapter(textSize, items) {

    /**
     * Stored local comments are added on top of the base count, which already includes any
     * headers.
     */
    override fun getItemCount() = super.getItemCount() + localCommentsProvider.get().size

    /**
     * The rows after the base ones show the stored local comments.
     */
    override fun itemAt(position: Int): CommentViewModel {
        val local = position - super.getItemCount()
        return if (local >= 0) localCommentsProvider.get()[local] else super.itemAt(position)
    }

}
