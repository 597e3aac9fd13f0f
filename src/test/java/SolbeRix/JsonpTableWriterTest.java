/*
 * Drives JsonpTableWriter through start, one writeRow per row and end, then compares the whole
 * output. The output is the callback name wrapping an object with data rows, columnnames and
 * columntypes, or an error object. Rows come either from RowSource values with a name-to-index map
 * or from a RowCursor positioned on a Row.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Rows written as a JSONP table. */
class JsonpTableWriterTest
{
    /**
     * Builds a row whose cells are found by name through a map from each name to its position in
     * values.
     */
    private static RowSource row(String[] names, Object... values)
    {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < names.length; i++)
        {
            map.put(names[i], i);
        }
        Vector<Object> cells = new Vector<Object>(java.util.Arrays.asList(values));
        return new RowSource("", new RowValues(true, map, cells, null));
    }

    @Test
    void writesEveryColumnWithStarAndEscapes() throws Exception
    {
        StringWriter out = new StringWriter();
        WriterContext ctx = new WriterContext(out);
        // The callback keeps only characters such as letters, digits and the dot, so
        // "cb();alert(1)" is written as "cbalert1".
        ctx.options.callback = "cb();alert(1)";
        JsonpTableWriter w = new JsonpTableWriter();
        w.addColumn("*", null, null);
        w.start(ctx);
        w.writeRow(ctx, row(new String[] { "id", "name" }, "1", "Ann \"A\"\n"));
        w.writeRow(ctx, row(new String[] { "id", "name", "extra" }, "2", null, "x</script>"));
        w.end(ctx);
        assertEquals("cbalert1({\"data\":[[\"1\",\"Ann \\\"A\\\"\\n\"],[\"2\",\"\",\"x\\u003c/script>\"]],"
                + "\"columnnames\":[\"id\",\"name\",\"extra\"],\"columntypes\":[\"string\",\"string\",\"string\"]})",
                out.toString());
        // Writing marks the context's properties with jsonp = true.
        assertEquals("true", ctx.getProperties().get("jsonp"));
    }

    @Test
    void writesConfiguredColumnsWithAliasAndTypeFromACursor() throws Exception
    {
        Row r = new Row();
        r.set("id", "7");
        r.set("secret", "s");
        java.util.List<Row> rows = new java.util.ArrayList<Row>();
        rows.add(r);
        RowCursor<java.util.List<Row>> cursor = new RowCursor<java.util.List<Row>>(rows);
        // The cursor must already stand on a row, since writeRow reads the current row and does
        // not advance it.
        assertTrue(cursor.next());
        StringWriter out = new StringWriter();
        WriterContext ctx = new WriterContext(out);
        ctx.options.callback = "my.cb";
        JsonpTableWriter w = new JsonpTableWriter();
        // Only configured columns are written, so "secret" is left out. The alias replaces the
        // name and the given type replaces the default "string", while the value stays a quoted
        // string.
        w.addColumn("id", "int", "ID");
        w.start(ctx);
        w.writeRow(ctx, cursor);
        w.end(ctx);
        assertEquals("my.cb({\"data\":[[\"7\"]],\"columnnames\":[\"ID\"],\"columntypes\":[\"int\"]})", out.toString());
    }

    @Test
    void writesEveryColumnOfACursorWithStar() throws Exception
    {
        java.util.List<Row> rows = new java.util.ArrayList<Row>();
        for (String[] cells : new String[][] { { "1", "Ann", "Oslo" }, { "2", "Bob", "Rome" } })
        {
            Row r = new Row();
            r.set("id", cells[0]);
            r.set("name", cells[1]);
            r.set("city", cells[2]);
            rows.add(r);
        }
        RowCursor<java.util.List<Row>> cursor = new RowCursor<java.util.List<Row>>(rows);
        StringWriter out = new StringWriter();
        WriterContext ctx = new WriterContext(out);
        ctx.options.callback = "cb";
        JsonpTableWriter w = new JsonpTableWriter();
        w.addColumn("*", null, null);
        w.start(ctx);
        // Each next moves to the following Row. With "*", the column order follows the order in
        // which the cells were set.
        while (cursor.next())
        {
            w.writeRow(ctx, cursor);
        }
        w.end(ctx);
        assertEquals("cb({\"data\":[[\"1\",\"Ann\",\"Oslo\"],[\"2\",\"Bob\",\"Rome\"]],\"columnnames\":[\"id\",\"name\",\"city\"],"
                + "\"columntypes\":[\"string\",\"string\",\"string\"]})", out.toString());
    }

    @Test
    void errorIsWrappedInTheCallback() throws Exception
    {
        StringWriter out = new StringWriter();
        WriterContext ctx = new WriterContext(out);
        ctx.options.callback = "cb";
        // error needs no start or end: the code and message are wrapped in the callback on their
        // own.
        new JsonpTableWriter().error(ctx, new OlapException("500", "boom"));
        assertEquals("cb({\"error\":{\"code\":\"500\",\"message\":\"boom\"}})", out.toString());
    }
}
