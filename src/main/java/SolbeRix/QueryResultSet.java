package SolbeRix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The rows of a result under the columns of a select list: each item takes the source column of
 * its alias or name (ignoring case), else the one at its position; * takes them all. Function
 * fields carry the query's functions and are not columns.
 */
public class QueryResultSet extends MemoryResultSet {

    public QueryResultSet(ResultSet rs, SelectStatement select, DataConnection connection) throws Exception {
        super(columns(select, rs.getColumns(), true));
        int[][] map = sourceIndexes(select, rs.getColumns(), true);
        try {
            while (rs.next()) {
                Vector<Object> row = new Vector<Object>();
                for (int[] m : map) row.add(rs.getValue(m[0]));
                addRow(row);
            }
        } finally {
            rs.close();
        }
    }

    /**
     * For each output column {source index, select item index}; item -1 for a column of a *.
     * Without positional, an item no source column names gets index -1.
     */
    static int[][] sourceIndexes(SelectStatement select, ColumnInfo[] source, boolean positional) throws OlapException {
        List<int[]> map = new ArrayList<int[]>();
        List<Expression> items = items(select);
        if (items.isEmpty()) {
            for (int i = 0; i < source.length; i++) map.add(new int[] {i, -1});
        }
        for (int i = 0; i < items.size(); i++) {
            Expression e = items.get(i);
            if (e instanceof AllColumnsReference) {
                for (int j = 0; j < source.length; j++) map.add(new int[] {j, -1});
                continue;
            }
            int found = find(source, e.getAlias());
            if (found < 0) found = find(source, e.getName());
            if (found < 0 && positional && map.size() < source.length) found = map.size();
            if (found < 0 && positional) {
                throw new OlapException("QueryResultSet", "The result has no column [" + e.getAlias() + "].");
            }
            map.add(new int[] {found, i});
        }
        return map.toArray(new int[0][]);
    }

    /** The select items that are columns of the result. */
    static List<Expression> items(SelectStatement select) {
        List<Expression> items = new ArrayList<Expression>();
        if (select != null) {
            for (Object o : select.getColumns()) if (!(o instanceof FunctionField)) items.add((Expression) o);
        }
        return items;
    }

    static int find(ColumnInfo[] source, String name) {
        for (int i = 0; name != null && i < source.length; i++) {
            if (name.equalsIgnoreCase(source[i].getName())) return i;
        }
        return -1;
    }

    /** The columns of the select list over the source columns. */
    static ColumnInfo[] columns(SelectStatement select, ColumnInfo[] source, boolean positional) throws OlapException {
        int[][] map = sourceIndexes(select, source, positional);
        List<Expression> items = items(select);
        ColumnInfo[] out = new ColumnInfo[map.length];
        for (int i = 0; i < map.length; i++) {
            String name = map[i][1] >= 0 ? items.get(map[i][1]).getAlias() : source[map[i][0]].getName();
            out[i] = map[i][0] >= 0 ? renamed(source[map[i][0]], name, i + 1) : column(name, i + 1, Types.VARCHAR);
        }
        return out;
    }

    /** A column of a computed value. */
    static ColumnInfo column(String name, int ordinal, int type) {
        return ColumnInfo.create(null, ordinal, null, null, null, null, name, name, type, DataTypeNames.toTypeName(type),
                -1, -1, -1, true, true, false, false, false, null, null, name, null);
    }

    /** The source column under a new name and ordinal. */
    static ColumnInfo renamed(ColumnInfo c, String name, int ordinal) {
        return ColumnInfo.create(c, ordinal, c.getCatalogName(), c.getSchemaName(), c.getTableName(), c.getTableName(), name, c.getColumnName(), c.getDataType(),
                c.getTypeName(), c.getColumnSize(), c.getPrecision(), c.getScale(), c.isNullable(), c.isReadOnly(),
                c.isKey(), c.isUnique(), c.isAutoIncrement(), c.getDefaultValue(), c.getDescription(), name, null);
    }
}
