package by.melvono.core.data.weather

/**
 * System weather object
 */
class Weather(

        val temperature: Int,

        val humidity: String?,

        val pressure: String?,

        val weather: String?,

        val city: String?,

        val imageUrl: String?
)
