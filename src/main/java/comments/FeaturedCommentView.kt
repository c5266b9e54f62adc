/*
 * Comment item view that inflates the featured comment layout instead.
 */
package comments

import android.content.Context
import by.dalviria.android.R

class FeaturedCommentView(
    context: Context
) : CommentItemView(context) {

    override fun getLayoutId() = R.layout.list_item_featured_comment
}
