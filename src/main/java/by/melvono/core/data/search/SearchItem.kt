package by.melvono.core.data.search

/**
 * Object to search
 */
internal class SearchItem(
        val id: Int,
        val categoryId: Int,
        val pubDate: Long,
        val region: Int
)
