/*
 * Request parameters listing the ids to fetch, plus the inherited API version.
 */
package by.melvono.core.data.data

import by.melvono.core.data.BaseParams

class GetDataParams(
    val ids: List<Int>
) : BaseParams()
