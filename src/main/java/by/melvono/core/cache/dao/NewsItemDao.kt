/*
 * Declares the cached news operations. Lists are read by category, position or time window
 * together with their read state, and items are written together with their category links. Those
 * links can also be cleared or reordered. Most of the methods declare SQLException.
 */
package by.melvono.core.cache.dao

import by.melvono.core.cache.CallableManager
import by.melvono.core.data.news.NewsItem

import com.j256.ormlite.dao.Dao

import java.sql.SQLException

interface NewsItemDao : Dao<NewsItem, Int> {

    /**
     * Ids in idsIgnore are left out of the result. limitTime filters only when allowPaging is set
     * and limitTime is less than a day before now.
     */
    @Throws(SQLException::class)
    fun getRecommendedNews(
        limitTime: Long,
        limitPosition: Long,
        adverts: Boolean,
        allowPaging: Boolean,
        vararg idsIgnore: Int?
    ): List<NewsItem>

    @Throws(SQLException::class)
    fun getBatchListByPosition(from: Long, to: Long, adverts: Boolean): List<NewsItem>

    @Throws(SQLException::class)
    fun getBatchListByTime(
        category: Int,
        from: Long,
        to: Long,
        adverts: Boolean
    ): List<NewsItem>

    @Throws(SQLException::class)
    fun getList(
        category: Int,
        from: Long,
        to: Long,
        adverts: Boolean,
        paged: Boolean
    ): List<NewsItem>

    fun updateList(call: CallableManager<List<*>>, category: Int)

    @Throws(SQLException::class)
    fun update(call: CallableManager<List<NewsItem>>)

    fun clearCategory(category: Int)

    @Throws(SQLException::class)
    fun getItemsByIdNews(ids: List<Int>): List<NewsItem?>

    /**
     * Saves the item, then links it to category. The returned status belongs to the link row, not
     * to the item row.
     */
    @Throws(SQLException::class)
    fun createOrUpdate(news: NewsItem, category: Int): Dao.CreateOrUpdateStatus?

    @Throws(SQLException::class)
    fun updateOrders(ids: List<Int>)
}
