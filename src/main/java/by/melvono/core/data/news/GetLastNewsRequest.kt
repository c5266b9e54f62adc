/*
 * Open class, so subclasses can extend these news-listing parameters: page, limit, ignored ids and
 * rubrics, advert flag and last push value.
 */
package by.melvono.core.data.news

import by.melvono.core.data.BaseParams

open class GetLastNewsRequest(
  val geoTarget: Int, val page: Int, val limit: Long, val ignore: List<Int>,
  val ignoreRubrics: List<Int>, val withAdvert: Boolean, val lastPush: Int
) : BaseParams()
