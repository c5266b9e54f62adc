/*
 * Article metadata holding an update time, optional comments metadata and optional reaction counts
 * keyed by string.
 */
package by.melvono.core.data.article

import by.melvono.core.data.comments.CommentsMeta

class ArticleMeta(
    val updateTime: Long,
    val commentsMeta: CommentsMeta?,
    val reactions: Map<String, Int>?
)
