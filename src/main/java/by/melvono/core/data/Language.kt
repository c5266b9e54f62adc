/*
 * Maps the two supported language codes to enum values; fromCode accepts only "be" or "ru" and
 * throws IllegalArgumentException for any other code.
 */
package by.melvono.core.data

enum class Language {
    BELORUSSIAN,
    RUSSIAN;

    companion object Defaults {
        const val BY = "be"
        const val RU = "ru"

        @JvmStatic
        fun fromCode(code: String): Language {
            return when (code) {
                BY -> BELORUSSIAN
                RU -> RUSSIAN
                else -> throw IllegalArgumentException("unknown code")
            }
        }
    }
}
