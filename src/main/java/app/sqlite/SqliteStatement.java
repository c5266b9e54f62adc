/*
 * A compiled program that is bound first and then run as an insert or an update or delete.
 */
package app.sqlite;

public interface SqliteStatement extends SqliteProgram {

  long executeInsert();

  int executeUpdateDelete();
}
