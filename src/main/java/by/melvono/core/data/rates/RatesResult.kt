/*
 * One currency conversion rate in which every field has a default, and @JvmOverloads creates Java
 * constructors that include a no-argument one.
 */
package by.melvono.core.data.rates

data class RatesResult @JvmOverloads constructor(val fromCurrency: String = "", val toCurrency: String = "",
                       val amount: Int = 1, val rate: Double = 0.0, val change: Double = 0.0,
                       var date: Long = 0)
