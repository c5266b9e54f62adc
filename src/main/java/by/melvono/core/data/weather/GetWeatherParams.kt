package by.melvono.core.data.weather

import by.melvono.core.data.BaseParams

/**
 * Params to get weather
 */
class GetWeatherParams(
        val date: Long,
        val city: Int
) : BaseParams()
