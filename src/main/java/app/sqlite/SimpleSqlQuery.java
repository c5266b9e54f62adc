/*
 * Holds SQL text with positional arguments and binds them onto a SqliteProgram. Each Java value is
 * mapped to one of the program's five typed setters.
 */
package app.sqlite;

public final class SimpleSqlQuery implements SqliteQuery {
  public final String mSql;
  public final Object[] mBindArgs;

  public SimpleSqlQuery(String query) {
    // With no arguments, bindTo binds nothing.
    this(query, null);
  }

  public SimpleSqlQuery(String query, Object[] bindArgs) {
    this.mSql = query;
    this.mBindArgs = bindArgs;
  }

  @Override
  public String getSql() {
    return mSql;
  }

  public static void bind(SqliteProgram program, Object[] bindArgs) {
    if (bindArgs == null) {
      return;
    }
    final int count = bindArgs.length;
    for (int i = 0; i < count; i++) {
      final Object arg = bindArgs[i];
      // Parameter indices start at 1. For example, args {"a", 5, null} give bindString(1, "a"),
      // bindLong(2, 5) and bindNull(3).
      final int index = i + 1;
      bindArg(program, index, arg);
    }
  }

  public static void bindArg(SqliteProgram program, int index, Object arg) {
    if (arg == null) {
      program.bindNull(index);
    } else if (arg instanceof byte[]) {
      program.bindBlob(index, (byte[]) arg);
    } else if (arg instanceof Float) {
      // Float widens to double, and Integer, Short and Byte below widen to long without loss.
      program.bindDouble(index, (Float) arg);
    } else if (arg instanceof Double) {
      program.bindDouble(index, (Double) arg);
    } else if (arg instanceof Long) {
      program.bindLong(index, (Long) arg);
    } else if (arg instanceof Integer) {
      program.bindLong(index, (Integer) arg);
    } else if (arg instanceof Short) {
      program.bindLong(index, (Short) arg);
    } else if (arg instanceof Byte) {
      program.bindLong(index, (Byte) arg);
    } else if (arg instanceof String) {
      program.bindString(index, (String) arg);
    } else if (arg instanceof Boolean) {
      Boolean bool = (Boolean) arg;
      // A Boolean is stored as the number 1 or 0.
      program.bindLong(index, bool ? 1 : 0);
    } else {
      // Any other type, such as Character, stops the bind with this exception, and the arguments
      // before it stay bound.
      throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
          + " Supported types: null, byte[], float, double, long, int, short, byte,"
          + " string");
    }
  }

  @Override
  public void bindTo(SqliteProgram program) {
    bind(program, mBindArgs);
  }

}
