/*
 * A database handle that runs plain SQL, queries and compiled statements, and controls
 * transactions. A SqliteQuery supplies both the SQL and the binding of its own arguments.
 */
package app.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SqliteDatabase extends Closeable {
  boolean isOpen();

  String getPath();

  void execSql(String sql);

  Cursor rawQuery(String sql);

  void beginTransaction();

  void setTransactionSuccessful();

  void endTransaction();

  boolean inTransaction();

  Cursor query(SqliteQuery query);

  Cursor queryWithSignal(SqliteQuery query, CancellationSignal cancellationSignal);

  SqliteStatement compileStatement(String sql);

  void execSqlWithArgs(String sql, Object[] args);

  List<Pair<String, String>> getAttachedDbs();
}
