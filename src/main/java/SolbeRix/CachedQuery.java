package SolbeRix;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Vector;

/**
 * A query answered from the cache database. It is run like any query (QueryExecutor), but what
 * the server would run goes to the cache as SQL. A cube's table in the cache holds its finest
 * rows, so a query without GROUP BY or aggregates sums the numeric columns (the measures) over
 * the other columns, as the cube does.
 */
public class CachedQuery extends QueryExecutor {
    private QueryOptions options;

    public void setOptions(QueryOptions options) {
        this.options = options;
    }

    public ResultSet open(Object context) throws Exception {
        this.context = context;
        request = options;
        setMode(MODE_PLAIN);
        return createResultSet();
    }

    @Override
    protected QueryExecutor newSubquery() {
        CachedQuery q = new CachedQuery();
        q.options = options;
        return q;
    }

    @Override
    protected ResultSet runPlain(SelectStatement s) throws Exception {
        CacheDatabase cache = connection.getCacheConnection();
        SelectStatement c = (SelectStatement) s.clone();
        TableSource t = c.getTable();
        c.setTable(new TableSource(new TableName(t.getName()), t.getAlias()));
        boolean aggregated = !c.getGroupBy().isEmpty();
        for (Object o : c.getColumns()) aggregated |= QueryAnalysis.isAggregate((Expression) o);
        ColumnInfo[] stored = cache.getColumns(t.getName());
        if (!aggregated && stored != null) {
            ExpressionList items = new ExpressionList();
            ExpressionList groups = new ExpressionList();
            boolean sums = false;
            for (Object o : c.getColumns()) {
                Expression e = (Expression) o;
                if (e instanceof ColumnReference && isNumber(stored, e.getName())) {
                    ExpressionList<Expression> args = new ExpressionList<Expression>();
                    args.add(e);
                    FunctionExpression sum = new FunctionExpression("SUM", args);
                    sum.setAlias(e.getAlias());
                    items.add(sum);
                    sums = true;
                } else {
                    items.add(e);
                    if (e instanceof ColumnReference) groups.add(e);
                }
            }
            if (sums) {
                c.setColumns(items);
                c.setGroupBy(groups, c.getGroupByMode());
            }
        }
        try (Connection db = cache.open();
             java.sql.Statement st = db.createStatement();
             java.sql.ResultSet rs = st.executeQuery(c.toSql())) {
            ResultSetMetaData md = rs.getMetaData();
            ColumnInfo[] columns = new ColumnInfo[md.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = QueryResultSet.column(md.getColumnLabel(i + 1), i + 1, md.getColumnType(i + 1));
            }
            MemoryResultSet result = new MemoryResultSet(columns);
            while (rs.next()) {
                Vector<Object> row = new Vector<Object>();
                for (int i = 0; i < columns.length; i++) row.add(rs.getObject(i + 1));
                result.addRow(row);
            }
            return result;
        }
    }

    private static boolean isNumber(ColumnInfo[] columns, String name) {
        for (ColumnInfo c : columns) {
            if (c.getName().equalsIgnoreCase(name)) {
                int t = c.getType();
                return t == Types.DOUBLE || t == Types.BIGINT || t == Types.INTEGER || t == Types.NUMERIC || t == Types.REAL || t == Types.FLOAT;
            }
        }
        return false;
    }
}
