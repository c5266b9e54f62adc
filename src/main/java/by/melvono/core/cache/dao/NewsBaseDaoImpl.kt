/*
 * ORMLite DAO base extended by the app's DAOs, built from either an entity class or a table
 * config. The overrides pass straight to BaseDaoImpl and give Kotlin callers plain list, entity
 * and count types. callInTransaction runs a block in one database transaction on this DAO's
 * connection source.
 */
package by.melvono.core.cache.dao

import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.misc.TransactionManager
import com.j256.ormlite.stmt.PreparedDelete
import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig

import java.util.concurrent.Callable

/** Base of the app's DAOs: the operations the DAOs run without handling SQLException; queryForId still throws. */
abstract class NewsBaseDaoImpl<T, ID> : BaseDaoImpl<T, ID> {

    constructor(connectionSource: ConnectionSource?, dataClass: Class<T>) : super(connectionSource, dataClass)

    constructor(connectionSource: ConnectionSource?, tableConfig: DatabaseTableConfig<T>) : super(connectionSource, tableConfig)

    /**
     * TransactionManager commits when the callable returns, and rolls back and rethrows when it
     * throws.
     */
    fun <CT> callInTransaction(callable: Callable<CT>): CT = TransactionManager.callInTransaction(connectionSource, callable)

    override fun queryForAll(): List<T> = super.queryForAll()

    override fun query(preparedQuery: PreparedQuery<T>): List<T> = super.query(preparedQuery)

    override fun queryForFirst(preparedQuery: PreparedQuery<T>): T = super.queryForFirst(preparedQuery)

    override fun delete(preparedDelete: PreparedDelete<T>): Int = super.delete(preparedDelete)
}
