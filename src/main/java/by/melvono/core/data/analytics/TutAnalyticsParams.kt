/*
 * Request parameters carrying a list of news ids plus the inherited API version.
 */
package by.melvono.core.data.analytics

import by.melvono.core.data.BaseParams

class TutAnalyticsParams(
    val newsIds: List<Int>
) : BaseParams()
