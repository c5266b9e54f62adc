/*
 * Request parameters that name a type, a city id and a count.
 */
package by.melvono.core.data.recommended

import by.melvono.core.data.BaseParams

class GetLocalRecommendedParams(val type: Int, val cityId: Int, val count: Int) : BaseParams()
