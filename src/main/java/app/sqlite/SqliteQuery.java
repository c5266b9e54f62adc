/*
 * Pairs SQL text with a step that binds its parameters onto a program.
 */
package app.sqlite;

public interface SqliteQuery {
  String getSql();

  void bindTo(SqliteProgram statement);

}
