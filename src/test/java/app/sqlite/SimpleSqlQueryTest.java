/*
 * Checks SimpleSqlQuery.bindTo against a recording SqliteProgram. Each argument is bound in order
 * at a 1-based index, with the bind method chosen by its Java type, and an argument of an
 * unsupported type makes bindTo throw IllegalArgumentException.
 */
package app.sqlite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SimpleSqlQueryTest {

    /**
     * Records each bind as "index:kind value"; blobs record only their length, so the expected
     * string stays short.
     */
    private static class RecordingProgram implements SqliteProgram {
        final List<String> bound = new ArrayList<>();

        @Override
        public void bindNull(int paramIndex) {
            bound.add(paramIndex + ":null");
        }

        @Override
        public void bindLong(int paramIndex, long value) {
            bound.add(paramIndex + ":long " + value);
        }

        @Override
        public void bindDouble(int paramIndex, double value) {
            bound.add(paramIndex + ":double " + value);
        }

        @Override
        public void bindString(int paramIndex, String value) {
            bound.add(paramIndex + ":string " + value);
        }

        @Override
        public void bindBlob(int paramIndex, byte[] value) {
            bound.add(paramIndex + ":blob " + value.length);
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void bindsEachArgumentByItsType() {
        RecordingProgram program = new RecordingProgram();
        SimpleSqlQuery query = new SimpleSqlQuery("SELECT * FROM news WHERE id = ?",
                new Object[]{null, 7, true, 1.5f, "ru", new byte[3]});

        query.bindTo(program);

        assertEquals("SELECT * FROM news WHERE id = ?", query.getSql());
        // null binds as null, Integer 7 and Boolean true both bind as longs (true as 1), Float
        // 1.5f binds as a double, and the 3-byte array binds as a blob.
        assertEquals("[1:null, 2:long 7, 3:long 1, 4:double 1.5, 5:string ru, 6:blob 3]", program.bound.toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsUnsupportedArguments() {
        // A plain Object matches none of the supported types.
        new SimpleSqlQuery("SELECT ?", new Object[]{new Object()}).bindTo(new RecordingProgram());
    }
}
