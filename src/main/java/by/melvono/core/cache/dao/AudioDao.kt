/*
 * ORMLite DAO for Audio rows keyed by Int, with a lookup by news ids.
 */
package by.melvono.core.cache.dao

import by.melvono.core.data.news.Audio

import com.j256.ormlite.dao.Dao

interface AudioDao : Dao<Audio, Int> {

    fun getAll(news: List<Int>): List<Audio>
}
