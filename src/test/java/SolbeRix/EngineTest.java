/*
 * Tests several query-engine parts: the NEXT_N_MONTHS date function, tumbling and hopping window
 * aggregation, the QueryNode prefix tree, MemoryResultSet and RowCursor. The window tests feed
 * timed events through WindowFunction.update and read them back per OutputGroup. The prefix-tree
 * test builds and then unwinds items in order, so later assertions depend on earlier calls. The
 * result-set tests walk a cursor forward and back and read values by index or column name.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Jobs 27 to 29: NEXT_N_MONTHS, windows, the prefix tree, in-memory results, holders. */
class EngineTest
{
    @Test
    void nextNMonthsRunsFromNextMonthToFourMonthsAhead()
    {
        NextNMonthsFunction f = new NextNMonthsFunction(new QueryContext());
        f.setCount(3);
        // The expected range depends on today's date; in a January, for example, a count of 3 runs
        // from February 1 to May 1.
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd 00:00:00");
        assertEquals(first.plusMonths(1).format(fmt), f.getStartDate().getValue());
        assertEquals(first.plusMonths(4).format(fmt), f.getEndDate().getValue());
        assertEquals(ValueType.DATETIME, f.getEndDate().getType());
    }

    /** A windowed COUNT as a caller writes one: the number of events in each window. */
    static class WindowCount extends WindowFunction
    {
        WindowCount(FunctionExpression window)
        {
            super(window, "COUNT", new MappingKey());
        }

        /**
         * Each value maps a window start in milliseconds to its events; dividing by 1000 keys the
         * counts by second, and the TreeMap sorts them for the string comparison.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected AggregateValue combine(List<AggregateValue> values, Object params)
        {
            Map<Long, Integer> counts = new TreeMap<Long, Integer>();
            for (AggregateValue v : values)
            {
                ((Map<Long, List<Object>>) v.getValue()).forEach((start, events) -> counts.merge(start / 1000, events.size(), Integer::sum));
            }
            return new AggregateValue(counts);
        }

        @Override
        protected AggregateValue combineAll(List<AggregateValue> values)
        {
            return combine(values, null);
        }
    }

    private static Object counts(WindowFunction f, boolean last) throws Exception
    {
        // Events at 1, 4, 12, 17 and 23 seconds belong to group g; the one at 2 seconds belongs to
        // another group and must not be counted.
        OutputGroup g = new OutputGroup("g");
        for (long second : new long[] { 1, 4, 12, 17, 23 })
        {
            f.update(new EvaluationContext(g, second * 1000, "e" + second));
        }
        f.update(new EvaluationContext(new OutputGroup("other"), 2000, "x"));
        return (last ? f.getFinal(g) : f.getIntermediate(g)).getValue().toString();
    }

    @Test
    void tumblingAndHoppingWindowsCountTheirEvents() throws Exception
    {
        // Ten-second tumbling windows hold 1 and 4 in 0, 12 and 17 in 10, and 23 in 20.
        assertEquals("{0=2, 10=2, 20=1}", counts(new WindowCount(new FunctionExpression("TumblingWindow", "second", "10")), false));
        WindowCount hopping = new WindowCount(new FunctionExpression("hoppingwindow", new Literal(ValueType.STRING, "second"), 10, 5));
        // A hopping window of 10 seconds every 5 puts each event in two windows, for example 1 in
        // -5 and 0 and 23 in 15 and 20, which gives these six counts.
        assertEquals("{-5=2, 0=2, 5=1, 10=2, 15=2, 20=1}", counts(hopping, true));
        // Reading a final result again for a group named g gives an empty map.
        assertEquals("{}", hopping.getFinal(new OutputGroup("g")).getValue().toString());
        // An unknown window kind fails on the first update, and a hopping window without its hop
        // size fails too, both before the null context is used.
        Exception e = assertThrows(Exception.class, () -> new WindowCount(new FunctionExpression("SlidingWindow", 10)).update(null));
        assertEquals("Unsupported windowing function SlidingWindow", e.getMessage());
        assertThrows(Exception.class, () -> new WindowCount(new FunctionExpression("HoppingWindow", "second", 10)).update(null));
    }

    @Test
    void queryNodeKeepsAndCountsPrefixes() throws Exception
    {
        QueryNode root = new QueryNode(true);
        root.appendItem("a", "x");
        // The second item nests under the first: the root holds one item, and b is a child of a,
        // not a root-level prefix.
        root.appendItem("b", "y");
        QueryNodeItem a = root.getItem(0);
        assertEquals(1, root.getCount("a"));
        assertEquals(0, root.getCount("b"));
        assertEquals(1, root.itemCount());
        assertEquals("b", a.getChildren().get(0).getLocalPrefix());
        assertTrue(a.isResolved());
        assertEquals("y", a.getCurrentRemote());
        // updateLast replaces the last item's remote value, and removeLast then goes back to the
        // remote of the earlier item.
        root.updateLast("y2", "b2");
        assertEquals("[y2]", a.getMappingKeys().toString());
        root.removeLast("y", "b");
        assertEquals("x", a.getCurrentRemote());

        QueryNode child = root.addChild("n", "p");
        child.appendItem("a", "x");
        child.appendItem("a", "x");
        // The child node's items add to the counts seen from the root, so a reaches 2.
        assertEquals(2, root.getCount("a"));
        assertTrue(child.getItem(0).getChildren().get(0).isResolved());

        root.reset();
        assertEquals(0, root.itemCount());
        // reset removes the items but keeps the counts; clearAll removes both, and -1 then marks
        // an unknown prefix.
        assertEquals(2, root.getCount("a"));
        root.clearAll();
        assertEquals(-1, root.getCount("a"));
    }

    @Test
    void memoryResultSetMovesOverThreeRows() throws Exception
    {
        ColumnInfo n = ColumnInfo.create(null, 1, "c", "s", "t", "t", "n", "n", Types.VARCHAR, "string", 10, 5, 0,
                true, true, false, false, false, null, null, null, null);
        MemoryResultSet rs = new MemoryResultSet(new ColumnInfo[] { n });
        for (String v : new String[] { "1", "2", "3" })
        {
            rs.addRow(new Vector<Object>(List.of(v)));
        }
        assertTrue(rs.next());
        assertEquals("1", rs.getValue(0));
        assertTrue(rs.next());
        assertTrue(rs.next());
        assertFalse(rs.next());
        // The failed next leaves the cursor on the last row, so the value 3 can still be read,
        // converted to an integer or as text.
        assertEquals(3, rs.getValue(0, Types.INTEGER));
        assertEquals("3", rs.getValue(0, Types.VARCHAR));
        assertTrue(rs.previous());
        assertTrue(rs.hasRow(0));
        assertFalse(rs.hasRow(1));
        assertTrue(rs.previous());
        // Going back from the last row reaches the first row after two steps; a third step fails
        // and leaves the cursor on the first row.
        assertFalse(rs.previous());
        // 12 is the JDBC value of Types.VARCHAR, so this reads the text again.
        assertEquals("1", rs.getValue(0, 12));
        rs.close();
        assertFalse(rs.next());
    }

    @Test
    void rowCursorWalksRowsByColumnName() throws Exception
    {
        List<Row> rows = new ArrayList<Row>();
        for (String v : new String[] { "x", StringConstants.NULL_VALUE })
        {
            Row r = new Row();
            r.set("id", v);
            rows.add(r);
        }
        RowCursor<List<Row>> c = new RowCursor<List<Row>>(rows);
        // Column names come from the first row and are found without regard to case; an unknown
        // name gives -1.
        assertEquals(0, c.findColumn("id"));
        assertEquals(-1, c.findColumn("name"));
        assertTrue(c.next());
        assertEquals("x", c.getValue("ID"));
        assertTrue(c.next());
        // A stored NULL_VALUE marker is read back as null.
        assertNull(c.getValue(0));
        assertFalse(c.next());
        assertEquals(-1, new RowCursor<List<Row>>(new ArrayList<Row>()).findColumn("id"));
    }
}
