package by.melvono.core.data.search

import by.melvono.core.data.BaseParams

/**
 * Search params
 */
internal class SearchParams(
        val categories: List<Int>,
        val text: String
) : BaseParams()
