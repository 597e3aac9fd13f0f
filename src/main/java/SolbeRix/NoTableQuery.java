/*
 * Runs a SELECT that has no table: it loads the functions the statement uses, evaluates each item
 * once against an empty row map, types each column from its value, and returns a MemoryResultSet
 * with that one row or none.
 */
package SolbeRix;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A SELECT without a table: its items are computed once, giving one row, or none when its WHERE
 * does not hold.
 */
public class NoTableQuery extends BaseQuery {
    public NoTableQuery(DataConnection connection, Object context) {
        this.connection = connection;
        this.context = context;
    }

    public ResultSet execute(QueryDefinition definition) throws Exception {
        // The definition is set before execute(), which reads the query from it.
        setQuery(definition);
        return execute();
    }

    @Override
    protected ResultSet execute() throws Exception {
        checkState();
        SelectStatement select = query.getSelect();
        FunctionSet functions = new FunctionSet(connection);
        functions.load(select, scope);
        RowEvaluator row = new RowEvaluator(functions, new HashMap<String, Object>());
        List<Expression> items = QueryResultSet.items(select);
        ColumnInfo[] columns = new ColumnInfo[items.size()];
        Vector<Object> values = new Vector<Object>();
        try {
            // Items are evaluated before WHERE, so an item's error is thrown even when WHERE would
            // exclude the row.
            for (int i = 0; i < items.size(); i++) {
                Object v = items.get(i).evaluate(row).getObject();
                values.add(v);
                // The type comes from the value: a Number gives DOUBLE, a Boolean BOOLEAN, and
                // anything else, null included, VARCHAR.
                columns[i] = QueryResultSet.column(items.get(i).getAlias(), i + 1,
                        v instanceof Number ? Types.DOUBLE : v instanceof Boolean ? Types.BOOLEAN : Types.VARCHAR);
            }
        } catch (RowEvaluationException e) {
            // The wrapped error is thrown in place of the wrapper.
            throw e.getError();
        }
        MemoryResultSet rs = new MemoryResultSet(columns);
        // WHERE must give exactly true; false, null or unknown leaves a result that has its
        // columns but no row.
        if (select.getWhere() == null || select.getWhere().evaluate(row).equals(true)) rs.addRow(values);
        return rs;
    }
}
