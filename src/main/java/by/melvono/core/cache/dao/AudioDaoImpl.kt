/*
 * Backs AudioDao by selecting the Audio rows whose article column matches any of the given news
 * ids, through ORMLite's query builder.
 */
package by.melvono.core.cache.dao

import by.melvono.core.data.news.Audio

import com.j256.ormlite.support.ConnectionSource

internal class AudioDaoImpl(connectionSource: ConnectionSource) :
    NewsBaseDaoImpl<Audio, Int>(
        connectionSource,
        Audio::class.java
    ), AudioDao {

    override fun getAll(news: List<Int>) = queryBuilder().where().`in`("article", news).query()!!

}
