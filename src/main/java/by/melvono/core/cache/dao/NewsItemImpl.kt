/*
 * Caches news items through ORMLite and keeps each item's audio rows and its CategoryNews link
 * rows in step with the item row. List reads first ask CategoryNewsImpl for the matching links,
 * then load the items by id. They do this with a raw query that left-joins readinfo to derive
 * is_read, and the rows are mapped by column name. Writes go through createOrUpdate(news,
 * category), which replaces the audio rows, saves the item and then saves its link. The
 * recommended feed rebuilds a table of read counts per rubric on every call before it ranks the
 * items.
 */
package by.melvono.core.cache.dao

import by.melvono.core.cache.CallableManager
import by.melvono.core.data.categoriesnews.CategoryNews
import by.melvono.core.data.news.NewsItem
import by.melvono.core.orm.dao.CategoryNewsImpl
import by.melvono.core.orm.dao.MetaDataInfoImpl

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RawRowMapper
import com.j256.ormlite.support.ConnectionSource

import app.text.CollectionUtils
import app.text.Joiner

import java.sql.SQLException
import java.util.concurrent.TimeUnit

internal class NewsItemImpl(connectionSource: ConnectionSource) :
        NewsBaseDaoImpl<NewsItem, Int>(connectionSource, NewsItem::class.java), NewsItemDao {

    /**
     * These helper DAOs share this DAO's connection source, so their writes can join this DAO's
     * callInTransaction blocks.
     */
    private val mMetaDataInfoImpl: MetaDataInfoImpl
    private val mCategoryNewsImpl: CategoryNewsImpl
    private val mAudioDao: AudioDaoImpl

    init {
        mMetaDataInfoImpl = MetaDataInfoImpl(connectionSource)
        mCategoryNewsImpl = CategoryNewsImpl(connectionSource)
        mAudioDao = AudioDaoImpl(connectionSource)
    }

    /**
     * Each value is found by column name. A column listed twice resolves to its first occurrence,
     * so putting newsitem.id AS id first in a select makes that id win. A missing column gives
     * index -1 and the lookup throws. Flags count as true only for the string "1". Audio files are
     * always left empty here.
     */
    private fun createNewsItemMapper(): RawRowMapper<NewsItem> =
            RawRowMapper { columnNames: Array<out String>, resultColumns: Array<out String> ->
                val columnList = listOf(*columnNames)
                val resultList = listOf(*resultColumns)
                return@RawRowMapper NewsItem(resultList[columnList.indexOf("title")],
                        resultList[columnList.indexOf("titleBel")],
                        resultList[columnList.indexOf("frontImageUrlSize1")],
                        resultList[columnList.indexOf("frontImageUrlSize2")],
                        resultList[columnList.indexOf("id")].toInt(),
                        "1" == resultList[columnList.indexOf("isPhoto")],
                        resultList[columnList.indexOf("pubDate")].toLong(),
                        "1" == resultList[columnList.indexOf("isVideo")],
                        resultList[columnList.indexOf("region")].toInt(),
                        "1" == resultList[columnList.indexOf("isInfographic")],
                        resultList[columnList.indexOf("categoryId")].toInt(),
                        "1" == resultList[columnList.indexOf("is_read")],
                        resultList[columnList.indexOf("position")].toInt(),
                        resultList[columnList.indexOf("is_advert")].toInt(),
                        resultList[columnList.indexOf("isGeo")].toInt(),
                        resultList[columnList.indexOf("bigImage")].toInt(),
                        resultList[columnList.indexOf("label")],
                        resultList[columnList.indexOf("views")].toInt(), emptyList())
            }

    /**
     * Keeps only the news ids of the links, in link order, and loads those items.
     */
    private fun fillFromCategoryNews(list: List<CategoryNews>, adverts: Boolean): List<NewsItem> =
            queryWithRead(CollectionUtils.map(list) { it.newsId }, adverts)

    /**
     * ids must already be a comma-joined list of ids. When adverts is false, advert rows are
     * excluded. The SQL ordering is later overridden by queryWithRead.
     */
    private fun getNewsByIdsQuery(ids: String, adverts: Boolean): String =
            """
         SELECT *, readinfo._id AS _id,
              CASE WHEN _id NOT NULL
              THEN 1 ELSE 0 END AS is_read
              FROM newsitem
              LEFT JOIN readinfo ON newsitem.id = readinfo._id
              WHERE id IN ($ids)
              ${if (!adverts) " AND is_advert  = 0" else ""}
              ORDER BY is_read ASC, pubDate DESC
              """

    private fun queryWithRead(ids: List<Int>, adverts: Boolean): List<NewsItem> {
        // Ids are written straight into the IN clause. They are Ints, so no quoting is needed.
        val statements = Joiner.join(ids) { it.toString() }
        val captor = queryRaw(getNewsByIdsQuery(statements, adverts), createNewsItemMapper())
        val list: MutableList<NewsItem> = captor.results
        // Results are fully read before the close, so the returned list stays usable.
        captor.close()
        // keep the order in which the ids were requested
        list.sortWith { o1, o2 -> ids.indexOf(o1.id).compareTo(ids.indexOf(o2.id)) }
        return list
    }

    /**
     * Only metadata and link rows for the category are removed. The news items and their audio
     * rows stay.
     */
    override fun clearCategory(category: Int) {
        mMetaDataInfoImpl.removeForCategory(category)
        mCategoryNewsImpl.removeForCategory(category)
    }

    override fun getBatchListByPosition(from: Long, to: Long, adverts: Boolean) =
            fillFromCategoryNews(mCategoryNewsImpl.getBatchListByPosition(from, to), adverts)

    override fun getBatchListByTime(category: Int, from: Long, to: Long, adverts: Boolean) =
            fillFromCategoryNews(mCategoryNewsImpl.getBatchListByTime(category, from, to), adverts)

    /**
     * Unlike the other reads, this uses the query builder. No readinfo join is applied and the
     * requested id order is not restored.
     */
    override fun getItemsByIdNews(ids: List<Int>): List<NewsItem> =
            queryBuilder().where().`in`("id", ids).query()

    override fun getList(category: Int, from: Long, to: Long, adverts: Boolean, allowPaging: Boolean): List<NewsItem> =
            fillFromCategoryNews(mCategoryNewsImpl.getListIDsNewsItem(category, from, to, allowPaging), adverts)

    override fun getRecommendedNews(limitTime: Long, limitPosition: Long, adverts: Boolean, allowPaging: Boolean, vararg idsIgnore: Int?): List<NewsItem> {
        // Rebuilt on every call so that the priorities below reflect the current readinfo.
        executeRaw("""
            DROP TABLE IF EXISTS categories_read_info
            """)
        // For each rubric, counts the articles that have a readinfo row.
        executeRaw("       CREATE TABLE categories_read_info AS SELECT rubricid,\n" +
                "       \t    \t SUM(CASE WHEN readinfo._id NOT NULL THEN 1 ELSE 0 END) as READ\n" +
                "       FROM article\n" +
                "LEFT JOIN readinfo ON article.id = readinfo._id\n" +
                "GROUP BY rubricid")
        // Selects links in category -5 with position below limitPosition; limitPosition also caps
        // the row count. Priority is 1 plus 0.1 times the number of distinct read counts below the
        // rubric's own. For example, rubric counts 0, 2, 2 and 5 give priorities 1.0, 1.1, 1.1 and
        // 1.2. Weight is multiplied by the priority, or kept as is when the priority is null. Rows
        // are ordered by higher position, then unread, then lower readOrder, higher weight and
        // newer pubDate.
        val captor = queryRaw("SELECT newsitem.id AS id, *,\n" +
                "              CASE WHEN readinfo._id NOT NULL\n" +
                "              THEN 1 ELSE 0 END AS is_read,\n" +
                "              CASE WHEN priority NOT NULL THEN weight * priority ELSE weight END AS weight\n" +
                "              FROM categorynews\n" +
                "              LEFT JOIN readinfo ON categorynews.idNew = readinfo._id\n" +
                "              LEFT JOIN newsitem ON categorynews.idNew = newsitem.id\n" +
                "              LEFT JOIN (SELECT rubricid,\n" +
                "                                           1 + (SELECT COUNT() FROM (SELECT DISTINCT read FROM categories_read_info AS t WHERE read < categories_read_info.read)) * 0.1 AS priority\n" +
                "                              FROM category\n" +
                "                              LEFT JOIN categories_read_info\n" +
                "                                    ON category.id = rubricid)\n" +
                "                       ON newsitem.categoryId = rubricid\n" +
                "              WHERE categorynews.category = -5 AND categorynews.position < $limitPosition\n" +
                "              AND categorynews.idNew NOT IN (${Joiner.join(listOf(*idsIgnore)) { it.toString() }})\n" +
                "              ${if (!adverts) "AND is_advert = 0 " else ""}\n" +
                "              ${if (allowPaging && System.currentTimeMillis() - limitTime < TimeUnit.DAYS.toMillis(1)) "AND categorynews.pubDate < $limitTime " else ""}\n" +
                "              ORDER BY categorynews.position DESC,\n" +
                "              is_read ASC,\n" +
                "              categorynews.readOrder ASC,\n" +
                "              weight DESC,\n" +
                "              categorynews.pubDate DESC\n" +
                "               LIMIT $limitPosition\n" +
                "              OFFSET 0", createNewsItemMapper())
        val list = captor.results
        captor.close()
        return list
    }

    /**
     * Not part of NewsItemDao. The callable runs inside the transaction, so a failure there, or in
     * the write, aborts the whole block. A catID of 0 falls back to the item's own category when
     * that category is non-zero.
     */
    fun update(call: CallableManager<out NewsItem>, catID: Int) {
        callInTransaction {
            try {
                val item = call.call()
                // without an explicit category the item's own category is used
                createOrUpdate(item, if (catID == 0 && item.categoryId != 0) item.categoryId else catID)
            } catch (e: SQLException) {
                // Rethrown after logging, so that callInTransaction still sees the failure and
                // rolls back.
                e.printStackTrace()
                throw e
            }
        }
    }

    override fun updateList(call: CallableManager<List<*>>, category: Int) {
        // The callable runs outside any transaction. When the list is empty, nothing is written.
        val list = call.call()
        if (!CollectionUtils.isEmpty(list)) {
            callInTransaction {
                for (item in list) {
                    // Each element is cast to NewsItem. An element of another type throws, and the
                    // transaction is aborted.
                    createOrUpdate(item as NewsItem, category)
                }
                // The block has to yield a value for callInTransaction, so it returns the list.
                list
            }
        }
    }

    /**
     * Adds 1 to readOrder on every link row of these news ids, in all categories, with a single
     * UPDATE. For example, a readOrder of 0 becomes 1. The recommended feed sorts readOrder
     * ascending, so bumped items move down.
     */
    override fun updateOrders(ids: List<Int>) {
        val updateBuilder = mCategoryNewsImpl.updateBuilder()
        updateBuilder.where().`in`("idNew", ids)
        updateBuilder.updateColumnExpression("readOrder", "readOrder + 1")
        updateBuilder.update()
    }

    /**
     * Every item save passes through here, including the one in createOrUpdate(news, category).
     * All of the item's Audio rows are deleted first, then the current audioFiles are saved, so
     * audio dropped from the item disappears. This method opens no transaction of its own.
     */
    override fun createOrUpdate(data: NewsItem): Dao.CreateOrUpdateStatus {
        val builder = mAudioDao.deleteBuilder()
        builder.where().eq("article", data.id)
        builder.delete()
        data.audioFiles.forEach { mAudioDao.createOrUpdate(it) }
        return super.createOrUpdate(data)
    }

    override fun deleteById(integer: Int?): Int {
        // Link rows are removed before the item row. The !! makes a null id throw before anything
        // is deleted.
        mCategoryNewsImpl.deleteByIdNews(integer!!)
        return super.deleteById(integer)
    }

    /**
     * Goes through queryWithRead so that is_read is filled in. Adverts are included, and a missing
     * id yields null.
     */
    override fun queryForId(integer: Int): NewsItem? {
        val list = queryWithRead(listOf(integer), true)
        return if (list.isNotEmpty()) list[0] else null
    }

    override fun update(call: CallableManager<List<NewsItem>>) {
        callInTransaction {
            try {
                // Each item is linked to its own categoryId. Any failure aborts the whole batch.
                call.call().forEach { data ->
                    createOrUpdate(data, data.categoryId)
                }
            } catch (e: SQLException) {
                e.printStackTrace()
                throw e
            }
        }
    }

    override fun createOrUpdate(news: NewsItem, category: Int): Dao.CreateOrUpdateStatus {
        // The item and audio status is discarded; only the link's status is returned.
        createOrUpdate(news)
        val categoryNews = CategoryNews(category, news.id, news.pubDate, news.position)
        return mCategoryNewsImpl.createOrUpdate(categoryNews)
    }

}
