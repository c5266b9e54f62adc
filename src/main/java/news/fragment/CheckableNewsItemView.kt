/*
 * A BaseNewsItemView whose layout is the checkable news list item.
 */
package news.fragment

import android.content.Context

import by.dalviria.android.R

class CheckableNewsItemView(context: Context) : BaseNewsItemView(context) {

    override fun getLayoutId(): Int {
        return R.layout.list_item_checkable_news
    }
}
