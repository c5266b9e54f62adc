/*
 * Request parameters naming one news item by id, plus the inherited API version.
 */
package by.melvono.core.data.article

import by.melvono.core.data.BaseParams

class ArticleMetaRequest(val newsId: Int) : BaseParams()
