/*
 * Immutable holder of seven settings: two integers and five booleans.
 */
package config

class AppConfig(
    val newsSource: Int,
    val newsCategory: Int,
    val adsEnabled: Boolean,
    val adsAllowed: Boolean,
    val newsRegion: Boolean,
    val deviceType: Boolean,
    val adsZoneId: Boolean
)
