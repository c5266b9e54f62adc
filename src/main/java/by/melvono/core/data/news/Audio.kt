/*
 * OrmLite entity for rows of the "audio" table, each pairing an article number with an audio
 * location; OrmLite needs the empty constructor to build instances when reading rows.
 */
package by.melvono.core.data.news

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "audio")
class Audio {
  @DatabaseField(columnName = "id", generatedId = true)
  private var id: Int = 0
  @DatabaseField(columnName = "article")
  var article: Int? = null
  /**
   * The property is named path but is stored in the "url" column.
   */
  @DatabaseField(columnName = "url")
  var path: String? = null
  constructor() {}
  constructor(article: Int, path: String) {
    this.article = article
    this.path = path
  }
}
