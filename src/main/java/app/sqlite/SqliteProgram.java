/*
 * The setters for SQL parameters, one for each storage type. SimpleSqlQuery maps every Java value
 * it accepts onto these five calls.
 */
package app.sqlite;

import java.io.Closeable;

public interface SqliteProgram extends Closeable {

  void bindNull(int paramIndex);

  void bindLong(int paramIndex, long value);

  void bindDouble(int paramIndex, double value);

  void bindString(int paramIndex, String value);

  void bindBlob(int paramIndex, byte[] value);

}
