package by.melvono.core.cache.dao

import by.melvono.core.cache.CallableManager
import by.melvono.core.data.news.NewsItem

import com.j256.ormlite.dao.Dao

interface NewsItemDao : Dao<NewsItem, Int> {

    fun getRecommendedNews(
        limitTime: Long,
        limitPosition: Long,
        adverts: Boolean,
        allowPaging: Boolean,
        vararg idsIgnore: Int?
    ): List<NewsItem>

    fun getBatchListByPosition(from: Long, to: Long, adverts: Boolean): List<NewsItem>

    fun getBatchListByTime(
        category: Int,
        from: Long,
        to: Long,
        adverts: Boolean
    ): List<NewsItem>

    fun getList(
        category: Int,
        from: Long,
        to: Long,
        adverts: Boolean,
        paged: Boolean
    ): List<NewsItem>

    fun updateList(call: CallableManager<List<*>>, category: Int)

    fun update(call: CallableManager<List<NewsItem>>)

    fun clearCategory(category: Int)

    fun getItemsByIdNews(ids: List<Int>): List<NewsItem?>

    fun createOrUpdate(news: NewsItem, category: Int): Dao.CreateOrUpdateStatus?

    fun updateOrders(ids: List<Int>)
}
