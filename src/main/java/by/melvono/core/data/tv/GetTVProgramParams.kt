/*
 * Params pairing an int id with a Long date, extending BaseParams.
 */
package by.melvono.core.data.tv

import by.melvono.core.data.BaseParams

internal class GetTVProgramParams(
    val id: Int,
    val date: Long
) : BaseParams()
