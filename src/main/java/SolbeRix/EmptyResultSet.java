package SolbeRix;

import java.util.List;
import java.util.Vector;

/**
 * The columns of a query with the given rows (none, for a schema-only request): the select items
 * typed by the source table's columns; items the table has no column for are text.
 */
public class EmptyResultSet extends MemoryResultSet {
    public EmptyResultSet(List<Object> rows, SelectStatement select, DataConnection connection, BaseQuery owner) throws Exception {
        super(QueryResultSet.columns(select, sourceColumns(select, connection), false));
        for (Object row : rows) addRow((Vector) row);
    }

    private static ColumnInfo[] sourceColumns(SelectStatement select, DataConnection connection) throws Exception {
        TableSource t = select == null ? null : select.getTable();
        if (t == null || connection == null) return new ColumnInfo[0];
        if (t.hasInnerTable()) {
            return QueryResultSet.columns(t.getInner(), sourceColumns(t.getInner(), connection), false);
        }
        ColumnInfo[] cols = connection.getTableCatalog().getColumns(t.getCatalog(), t.getSchema(), t.getName());
        return cols == null ? new ColumnInfo[0] : cols;
    }
}
