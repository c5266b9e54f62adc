/*
 * DAO for cached currency rates, stored and read back by date.
 */
package by.melvono.core.cache.dao

import by.melvono.core.data.rates.RatesResult

import com.j256.ormlite.dao.Dao

interface RatesResultDao : Dao<RatesResult, Int> {
    fun createOrUpdateAll(date: Long, ratesResults: List<RatesResult>)
    fun queryByDate(date: Long): List<RatesResult>
}
