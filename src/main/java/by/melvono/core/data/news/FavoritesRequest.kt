/*
 * Request parameters that carry only a list of ids, built on BaseParams.
 */
package by.melvono.core.data.news

import by.melvono.core.data.BaseParams

class FavoritesRequest(val ids: List<Int>) : BaseParams()
