/*
 * Answers a query from the local cache database rather than the server. open sets the context, the
 * options as the request and plain mode, then builds the result set, and newSubquery passes the
 * options on. runPlain works on a clone of each SELECT in order: it points the clone at the cache
 * table, sums the measures when the query does not aggregate, respells column names from the
 * cache's metadata, and replaces WHERE literals with JDBC markers. It then runs the SQL on a cache
 * connection and copies every row into memory.
 */
package SolbeRix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A query answered from the cache database. It is run like any query (QueryExecutor), but what
 * the server would run goes to the cache as SQL, the WHERE's values as parameters. A cube's
 * table in the cache holds its finest rows, so a query without GROUP BY or aggregates sums the
 * numeric columns (the measures) over the other columns, as the cube does.
 */
public class CachedQuery extends QueryExecutor {
    /**
     * Shared with every subquery through newSubquery, and used as the request in open.
     */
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
        // Subqueries get the same options, so nested queries are answered from the cache as well.
        CachedQuery q = new CachedQuery();
        q.options = options;
        return q;
    }

    @Override
    protected ResultSet runPlain(SelectStatement s) throws Exception {
        CacheDatabase cache = connection.getCacheConnection();
        SelectStatement c = (SelectStatement) s.clone();
        TableSource t = c.getTable();
        String table = CacheDatabase.tableName(connection, t.getCatalog(), t.getName());
        // The old alias stays, or the source table's name when there was none, so qualifiers
        // written against the source table still resolve against the cache table.
        c.setTable(new TableSource(new TableName(table), t.getAlias() != null ? t.getAlias() : t.getName()));
        // A query already aggregates when it has a GROUP BY or any aggregate item, and then it is
        // left as written.
        boolean aggregated = !c.getGroupBy().isEmpty();
        for (Object o : c.getColumns()) aggregated |= QueryAnalysis.isAggregate((Expression) o);
        ColumnInfo[] stored = cache.getColumns(table);
        // Example: SELECT Region, Sales, with Sales stored as DOUBLE or BIGINT, becomes SELECT
        // Region, SUM(Sales) GROUP BY Region; items that are not columns stay but are not grouped.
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
                    // The SUM keeps the column's alias, so the result column keeps its name.
                    sum.setAlias(e.getAlias());
                    items.add(sum);
                    sums = true;
                } else {
                    items.add(e);
                    if (e instanceof ColumnReference) groups.add(e);
                }
            }
            // With no numeric column no GROUP BY is added, so the finest rows come back unsummed.
            if (sums) {
                c.setColumns(items);
                c.setGroupBy(groups, c.getGroupByMode());
            }
        }
        if (stored != null) {
            // The cache names the columns as the source does; the query may spell them in another case.
            Hashtable<Expression, Expression> names = new Hashtable<Expression, Expression>();
            // Names are gathered from the items, the GROUP BY and the WHERE, nested parts
            // included, before any of them is replaced.
            for (Object o : c.getColumns()) spell((Criteria) o, stored, names);
            for (Object o : c.getGroupBy()) spell((Criteria) o, stored, names);
            spell(c.getWhere(), stored, names);
            c.setColumns(replaced(c.getColumns(), names));
            c.setGroupBy(replaced(c.getGroupBy(), names), c.getGroupByMode());
            c.setWhere((CriteriaTree) QueryRewriter.substitute(c.getWhere(), names));
        }
        List<Value> values = new ArrayList<Value>();
        Hashtable<Expression, Expression> markers = new Hashtable<Expression, Expression>();
        // Each non-null literal becomes a marker, and its value is bound below in the same order;
        // null literals stay inline.
        markLiterals(c.getWhere(), markers, values);
        c.setWhere((CriteriaTree) QueryRewriter.substitute(c.getWhere(), markers));
        // The statement and the cache connection close when this block ends, and that also closes
        // the JDBC result set, so all rows are copied into a MemoryResultSet first.
        try (Connection db = cache.open(); PreparedStatement st = db.prepareStatement(c.toSql())) {
            for (int i = 0; i < values.size(); i++) {
                Value v = values.get(i);
                // JDBC parameters count from 1. Numbers and booleans keep their type, and every
                // other value is bound as text.
                if (v.getType() == ValueType.NUMBER) st.setObject(i + 1, v.toNumber());
                else if (v.getType() == ValueType.BOOLEAN) st.setObject(i + 1, v.getObject());
                else st.setString(i + 1, v.toText(null));
            }
            java.sql.ResultSet rs = st.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            ColumnInfo[] columns = new ColumnInfo[md.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                // Column labels are used, so SUM aliases name the result columns.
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

    /**
     * Puts a parameter marker in place of each literal value of c, adding the values in the order
     * SqlWriter writes them.
     */
    private static void markLiterals(Criteria c, Hashtable<Expression, Expression> markers, List<Value> values) {
        // Literals that are already parameter markers, and literals that evaluate to null, are
        // left as they are.
        if (c instanceof Literal && ((Literal) c).getType() != ValueType.PARAMETER && !c.evaluate().isNull()) {
            markers.put((Expression) c, new Literal(ValueType.PARAMETER, "?"));
            values.add(c.evaluate());
        }
        for (Criteria p : FunctionSet.parts(c)) markLiterals(p, markers, values);
    }

    private static void spell(Criteria c, ColumnInfo[] stored, Hashtable<Expression, Expression> names) {
        // Only plain column references that the cache table lists are respelled. The * reference
        // and unknown names are left alone, and the table qualifier is kept.
        int i = c instanceof ColumnReference && !(c instanceof AllColumnsReference) ? QueryResultSet.find(stored, ((Expression) c).getName()) : -1;
        if (i >= 0) names.put((Expression) c, new ColumnReference(((Expression) c).getTable(), stored[i].getName()));
        for (Criteria p : FunctionSet.parts(c)) spell(p, stored, names);
    }

    private static boolean isNumber(ColumnInfo[] columns, String name) {
        int i = QueryResultSet.find(columns, name);
        // A column the cache does not list counts as VARCHAR, so it is never summed.
        int t = i < 0 ? Types.VARCHAR : CacheLoader.sqlType(columns[i].getType());
        return t == Types.DOUBLE || t == Types.BIGINT;
    }
}
