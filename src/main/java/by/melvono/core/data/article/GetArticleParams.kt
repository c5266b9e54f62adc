/*
 * Article request parameters: id, res string, tag and image flags and a timestamp, plus the
 * inherited API version.
 */
package by.melvono.core.data.article

import by.melvono.core.data.BaseParams

class GetArticleParams(
    val id: Int,
    val res: String,
    val removeTags: Boolean,
    val rawTags: Boolean,
    val removeImages: Boolean,
    val timestamp: Long
) : BaseParams()
