/*
 * Rebuilds SQLite tables in place so each ends up with exactly a given column list, types and key,
 * keeping only rows that pass a filter. Both revision functions call updateTable once per table.
 * updateTable renames the table to a _tmp name, creates a fresh table under the old name, copies
 * the listed columns across with INSERT OR IGNORE, then drops the _tmp copy. Columns left out of a
 * list are lost, and rows failing the filter or clashing on the key are not copied.
 */
@file:JvmName("SqliteMigrationKt")

package by.melvono.core.helper

import android.database.sqlite.SQLiteDatabase
import java.sql.SQLException

/**
 * Every filter requires a column to equal its own INTEGER cast, so rows where that value is NULL,
 * fractional (2.5 casts to 2) or non-numeric text are left behind.
 */
@Throws(SQLException::class)
fun migrateToRevision21(database: SQLiteDatabase) {
    // article is filtered on rubricid as well as id, so a row with a valid id but a failing
    // rubricid is still dropped.
    updateTable(
            database,
            "article",
            arrayOf(
                    Column("commentCount", "INTEGER"),
                    Column("external", "VARCHAR"),
                    Column("htmlText", "VARCHAR"),
                    Column("id", "INTEGER"),
                    Column("pubDate", "BIGINT"),
                    Column("rubricid", "INTEGER"),
                    Column("shortUrl", "VARCHAR"),
                    Column("threadId", "VARCHAR"),
                    Column("title", "VARCHAR"),
                    Column("iUpdateTime", "BIGINT"),
                    Column("valid", "INTEGER")),
            "id",
            whereClause = "CAST(`id` AS INTEGER) == `id` AND CAST(`rubricid` AS INTEGER) == `rubricid`")
    updateTable(
            database,
            "relativenews",
            arrayOf(
                    Column("id", "INTEGER"),
                    Column("url", "VARCHAR"),
                    Column("title", "VARCHAR"),
                    Column("article", "INTEGER")),
            "id",
            whereClause = "CAST(`id` AS INTEGER) == `id`")
    // readOrder's DEFAULT 0 enters the definition verbatim but only affects later inserts that
    // omit it; copied rows keep their old value, NULL included.
    updateTable(
            database,
            "categorynews",
            arrayOf(
                    Column("id", "VARCHAR"),
                    Column("category", "INTEGER"),
                    Column("idNew", "INTEGER"),
                    Column("pubDate", "BIGINT"),
                    Column("readOrder", "INTEGER DEFAULT 0")),
            "id",
            whereClause = "CAST(`id` AS INTEGER) == `id`")
    // favorite passes no primaryKey because id already declares INTEGER PRIMARY KEY AUTOINCREMENT;
    // adding PRIMARY KEY(`id`) too would give two primary keys, which SQLite rejects.
    updateTable(
            database,
            "favorite",
            arrayOf(
                    Column("catId", "INTEGER"),
                    Column("id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                    Column("idFavorite", "INTEGER"),
                    Column("time", "BIGINT")),
            whereClause = "CAST(`id` AS INTEGER) == `id`")
    updateTable(
            database,
            "metaitem",
            arrayOf(
                    Column("categoryId", "INTEGER"),
                    Column("id", "INTEGER"),
                    Column("pubDate", "BIGINT"),
                    Column("region", "INTEGER")),
            "id",
            whereClause = "CAST(`id` AS INTEGER) == `id`")
    // With id as key, INSERT OR IGNORE keeps one row per id and skips any others sharing it.
    updateTable(
            database,
            "lastnews",
            arrayOf(
                    Column("position", "INTEGER"),
                    Column("categoryId", "INTEGER"),
                    Column("id", "INTEGER"),
                    Column("pubDate", "BIGINT"),
                    Column("region", "INTEGER"),
                    Column("isVideo", "SMALLINT"),
                    Column("isPhoto", "SMALLINT"),
                    Column("bigImage", "INTEGER"),
                    Column("is_advert", "INTEGER"),
                    Column("isInfographic", "SMALLINT"),
                    Column("title", "VARCHAR"),
                    Column("summary", "VARCHAR"),
                    Column("frontImageUrl", "VARCHAR"),
                    Column("frontImageUrlSize1", "VARCHAR"),
                    Column("frontImageUrlSize2", "VARCHAR"),
                    Column("commentCount", "INTEGER"),
                    Column("shortUrl", "VARCHAR"),
                    Column("weight", "FLOAT"),
                    Column("views", "INTEGER"),
                    Column("label", "VARCHAR")),
            "id",
            whereClause = "CAST(`id` AS INTEGER) == `id`")
    // migrateToRevision32 rebuilds newsitem again, adding titleBel, summaryBel and position and
    // removing frontImageUrl, commentCount and shortUrl.
    updateTable(
            database,
            "newsitem",
            arrayOf(
                    Column("categoryId", "INTEGER"),
                    Column("id", "INTEGER"),
                    Column("pubDate", "BIGINT"),
                    Column("region", "INTEGER"),
                    Column("isVideo", "SMALLINT"),
                    Column("isPhoto", "SMALLINT"),
                    Column("bigImage", "INTEGER"),
                    Column("is_advert", "INTEGER"),
                    Column("isInfographic", "SMALLINT"),
                    Column("title", "VARCHAR"),
                    Column("summary", "VARCHAR"),
                    Column("frontImageUrl", "VARCHAR"),
                    Column("frontImageUrlSize1", "VARCHAR"),
                    Column("frontImageUrlSize2", "VARCHAR"),
                    Column("commentCount", "INTEGER"),
                    Column("shortUrl", "VARCHAR"),
                    Column("weight", "FLOAT"),
                    Column("views", "INTEGER"),
                    Column("label", "VARCHAR")),
            "id",
            whereClause = "CAST(`id` AS INTEGER) == `id`")
    // The generated statement here is CREATE TABLE `readinfo` (`_id` INTEGER, PRIMARY
    // KEY(`_id`));.
    updateTable(
            database,
            "readinfo",
            arrayOf(
                    Column("_id", "INTEGER")),
            "_id",
            whereClause = "CAST(`_id` AS INTEGER) == `_id`")
    // tutanalitics filters on idnews, not id; a copied row with NULL id gets a fresh rowid, as
    // SQLite does for INTEGER PRIMARY KEY.
    updateTable(
            database,
            "tutanalitics",
            arrayOf(
                    Column("id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                    Column("idnews", "INTEGER")),
            whereClause = "CAST(`idnews` AS INTEGER) == `idnews`")
    updateTable(
            database,
            "topitem",
            arrayOf(
                    Column("id", "INTEGER"),
                    Column("position", "INTEGER"),
                    Column("categoryId", "INTEGER"),
                    Column("status", "VARCHAR"),
                    Column("title", "VARCHAR"),
                    Column("summary", "VARCHAR"),
                    Column("frontImageUrl", "VARCHAR"),
                    Column("discuss", "VARCHAR"),
                    Column("postid", "VARCHAR"),
                    Column("pubDate", "BIGINT"),
                    Column("resource", "VARCHAR"),
                    Column("commentCount", "INTEGER"),
                    Column("shortUrl", "VARCHAR"),
                    Column("label", "VARCHAR")),
            "id",
            whereClause = "CAST(`id` AS INTEGER) == `id`")
}

/**
 * Replaces table with one holding exactly columns, plus a table-level PRIMARY KEY when primaryKey
 * is given, and copies rows satisfying whereClause. Names are only wrapped in backticks and
 * whereClause is pasted as raw SQL, so all must be valid for the table.
 */
fun updateTable(
        database: SQLiteDatabase,
        table: String,
        columns: Array<Column>,
        primaryKey: String? = null,
        whereClause: String) {
    // Renaming first frees the name for the new table while old rows stay readable; this requires
    // that no table named table_tmp already exists.
    database.execSQL("ALTER TABLE `$table` RENAME TO `${table}_tmp`;")
    // Each Column becomes `name` type; the key clause rides in the closing postfix, so article's
    // statement ends `valid` INTEGER, PRIMARY KEY(`id`));. Type text is verbatim, which is how
    // DEFAULT and AUTOINCREMENT get in.
    database.execSQL("CREATE TABLE `$table` ${columns.joinToString(", ", "(", "${if (primaryKey != null) ", PRIMARY KEY(`$primaryKey`)" else ""})", transform = { "`${it.name}` ${it.type}" })};")
    // INSERT and SELECT lists come from the same array in the same order, so values land in
    // same-named columns; OR IGNORE skips a second row with id 7 instead of aborting the copy.
    database.execSQL("""
            INSERT OR IGNORE INTO `$table` ${columns.joinToString(", ", "(", ")", transform = { "`${it.name}`" })}
            SELECT ${columns.joinToString(", ", transform = { "`${it.name}`" })}
            FROM `${table}_tmp` WHERE $whereClause;
            """)
    // Dropping last keeps the old data until the copy has run; afterwards unlisted columns and
    // filtered rows are gone.
    database.execSQL("DROP TABLE `${table}_tmp`;")
}

/**
 * Each listed column must already exist in the old table, since the SELECT reads every one by
 * name.
 */
@Throws(SQLException::class)
fun migrateToRevision32(database: SQLiteDatabase) {
    updateTable(
            database,
            "newsitem",
            arrayOf(
                    Column("categoryId", "INTEGER"),
                    Column("id", "INTEGER"),
                    Column("pubDate", "BIGINT"),
                    Column("region", "INTEGER"),
                    Column("isVideo", "SMALLINT"),
                    Column("isPhoto", "SMALLINT"),
                    Column("bigImage", "INTEGER"),
                    Column("is_advert", "INTEGER"),
                    Column("isInfographic", "SMALLINT"),
                    Column("title", "VARCHAR"),
                    Column("titleBel", "VARCHAR"),
                    Column("summary", "VARCHAR"),
                    Column("summaryBel", "VARCHAR"),
                    Column("frontImageUrlSize1", "VARCHAR"),
                    Column("frontImageUrlSize2", "VARCHAR"),
                    Column("weight", "FLOAT"),
                    Column("views", "INTEGER"),
                    Column("label", "VARCHAR"),
                    Column("position", "INTEGER")),
            "id",
            whereClause = "CAST(`id` AS INTEGER) == `id`")
    // This list is identical to newsitem's above; editing one without the other makes the tables
    // diverge.
    updateTable(
            database,
            "lastnews",
            arrayOf(
                    Column("categoryId", "INTEGER"),
                    Column("id", "INTEGER"),
                    Column("pubDate", "BIGINT"),
                    Column("region", "INTEGER"),
                    Column("isVideo", "SMALLINT"),
                    Column("isPhoto", "SMALLINT"),
                    Column("bigImage", "INTEGER"),
                    Column("is_advert", "INTEGER"),
                    Column("isInfographic", "SMALLINT"),
                    Column("title", "VARCHAR"),
                    Column("titleBel", "VARCHAR"),
                    Column("summary", "VARCHAR"),
                    Column("summaryBel", "VARCHAR"),
                    Column("frontImageUrlSize1", "VARCHAR"),
                    Column("frontImageUrlSize2", "VARCHAR"),
                    Column("weight", "FLOAT"),
                    Column("views", "INTEGER"),
                    Column("label", "VARCHAR"),
                    Column("position", "INTEGER")),
            "id",
            whereClause = "CAST(`id` AS INTEGER) == `id`")
    // Unlike tutanalitics, the filter tests id itself, so rows with a NULL id are dropped rather
    // than renumbered.
    updateTable(
            database,
            "images",
            arrayOf(
                    Column("id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                    Column("article_rus", "INTEGER"),
                    Column("article_bel", "INTEGER"),
                    Column("orig_url", "VARCHAR"),
                    Column("title", "VARCHAR"),
                    Column("url", "VARCHAR"),
                    Column("video", "VARCHAR")),
            whereClause = "CAST(`id` AS INTEGER) == `id`")
    // article changes from INTEGER to VARCHAR, so under TEXT affinity a copied value 5 is stored
    // as '5'; url is dropped.
    updateTable(
            database,
            "relativenews",
            arrayOf(
                    Column("id", "INTEGER"),
                    Column("title", "VARCHAR"),
                    Column("titleBel", "VARCHAR"),
                    Column("article", "VARCHAR")),
            "id",
            whereClause = "CAST(`id` AS INTEGER) == `id`")
    // favorite shrinks to id and idFavorite; catId and time from the revision-21 layout are
    // discarded.
    updateTable(
            database,
            "favorite",
            arrayOf(
                    Column("id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                    Column("idFavorite", "INTEGER")),
            whereClause = "CAST(`id` AS INTEGER) == `id`")
    // topitem is cut to seven columns with titleBel added; status, summary, position and the rest
    // are dropped.
    updateTable(
            database,
            "topitem",
            arrayOf(
                    Column("id", "INTEGER"),
                    Column("categoryId", "INTEGER"),
                    Column("title", "VARCHAR"),
                    Column("titleBel", "VARCHAR"),
                    Column("frontImageUrl", "VARCHAR"),
                    Column("pubDate", "BIGINT"),
                    Column("label", "VARCHAR")),
            "id",
            whereClause = "CAST(`id` AS INTEGER) == `id`")
    // channelitem must already exist with these five columns for the rename and SELECT to succeed.
    updateTable(
            database,
            "channelitem",
            arrayOf(
                    Column("id", "INTEGER"),
                    Column("title", "VARCHAR"),
                    Column("imageUrl", "VARCHAR"),
                    Column("adult", "VARCHAR"),
                    Column("videoFeed", "VARCHAR")),
            "id",
            whereClause = "CAST(`id` AS INTEGER) == `id`")
}
