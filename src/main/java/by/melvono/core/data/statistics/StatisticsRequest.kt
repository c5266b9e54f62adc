/*
 * Statistics request params: a news id, a URL and a type, with constants 1 (start) and 2 (end).
 */
package by.melvono.core.data.statistics

import by.melvono.core.data.BaseParams

internal class StatisticsRequest(
        val newsId: Int,
        val url: String,
        val type: Int
) : BaseParams() {

    companion object {
        const val TYPE_START = 1
        const val TYPE_END = 2
    }
}
