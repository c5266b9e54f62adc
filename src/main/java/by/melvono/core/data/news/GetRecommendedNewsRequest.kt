/*
 * Request parameters holding five strings: vendor, user id, page url, IP address and user agent.
 */
package by.melvono.core.data.news

import by.melvono.core.data.BaseParams

class GetRecommendedNewsRequest(
  val vendor: String, val userId: String, val url: String, val ip: String,
  val userAgent: String
) : BaseParams()
