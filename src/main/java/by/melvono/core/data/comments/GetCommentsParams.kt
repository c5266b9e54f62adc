/*
 * Comment list request parameters: news id and the maxResults, startFrom, order and showQuote
 * integers, plus the API version.
 */
package by.melvono.core.data.comments

import by.melvono.core.data.BaseParams

class GetCommentsParams(
    val newsId: Int,
    val maxResults: Int,
    val startFrom: Int,
    val order: Int,
    val showQuote: Int
) : BaseParams()
