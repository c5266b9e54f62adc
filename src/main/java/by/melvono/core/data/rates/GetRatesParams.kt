/*
 * Request parameters that carry a single date as a Long.
 */
package by.melvono.core.data.rates

import by.melvono.core.data.BaseParams

class GetRatesParams(val date: Long) : BaseParams()
