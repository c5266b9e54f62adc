/*
 * Stores currency rate results in a rates table described by a hand-built table config. Writes
 * stamp each result with one date and run inside a single transaction. Reads select a date's rows
 * with a raw query and rebuild the results by column name. from_currency is the table's id, so
 * createOrUpdate matches existing rows by that column alone.
 */
package by.melvono.core.cache.dao

import by.melvono.core.data.rates.RatesResult

import com.j256.ormlite.dao.RawRowMapper
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseFieldConfig
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig

import java.util.Arrays

internal class RatesResultDaoImpl(source: ConnectionSource?) :
        NewsBaseDaoImpl<RatesResult, Int>(source, tableConfig), RatesResultDao {

    override fun createOrUpdateAll(date: Long, ratesResults: List<RatesResult>) {
        callInTransaction {
            ratesResults.forEach { item ->
                item.date = date
                createOrUpdate(item)
            }
        }
    }

    override fun queryByDate(date: Long): List<RatesResult> {
        // The date is a Long inserted directly into the SQL. The date column itself is not
        // selected.
        val sqlQuery: String = """SELECT from_currency, to_currency, amount, rate, change
         |                                  FROM rates
         |                                  WHERE date = $date;""".trimMargin()
        // Column indexes are looked up per row from the returned names. This works whatever the
        // order of the selected columns.
        val captor = queryRaw(sqlQuery, RawRowMapper { columnNames, resultColumns ->
            val idxFromCurrency = columnNames.indexOf("from_currency")
            val idxToCurrency = columnNames.indexOf("to_currency")
            val idxAmount = columnNames.indexOf("amount")
            val idxRate = columnNames.indexOf("rate")
            val idxChange = columnNames.indexOf("change")
            RatesResult(
                    resultColumns[idxFromCurrency],
                    resultColumns[idxToCurrency],
                    resultColumns[idxAmount].toInt(),
                    resultColumns[idxRate].toDouble(),
                    resultColumns[idxChange].toDouble()
            )
        })

        val list: List<RatesResult> = captor.results
        captor.close()

        return list
    }

    companion object {

        /**
         * Each entry pairs a RatesResult property name with its column and type. Only fromCurrency
         * is marked as the id.
         */
        val tableConfig: DatabaseTableConfig<RatesResult> = DatabaseTableConfig(
                RatesResult::class.java,
                "rates",
                Arrays.asList<DatabaseFieldConfig>(
                        SimpleDatabaseFieldConfig("date", "date", DataType.LONG),
                        SimpleDatabaseFieldConfig("fromCurrency", "from_currency", DataType.STRING, true),
                        SimpleDatabaseFieldConfig("toCurrency", "to_currency", DataType.STRING),
                        SimpleDatabaseFieldConfig("amount", "amount", DataType.INTEGER),
                        SimpleDatabaseFieldConfig("rate", "rate", DataType.DOUBLE),
                        SimpleDatabaseFieldConfig("change", "change", DataType.DOUBLE)
                )
        )
    }
}
