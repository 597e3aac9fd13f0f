package SolbeRix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Runs a SELECT over a connection. What the server can run goes to the connection's catalog as a
 * command. A HAVING is moved into an outer WHERE over the grouped query (HavingClauseRewriter);
 * functions the driver computes (FunctionSet) are taken out into an outer query over the plain
 * columns; an outer query over a subquery is finished on the subquery's rows: WHERE, select
 * items, ORDER BY, OFFSET and LIMIT.
 */
public class QueryExecutor extends CacheAwareQuery {

    public QueryExecutor() {
    }

    /** Runs a SELECT on the connection, from the cache when AutoCache is set. */
    public static ResultSet run(DataConnection connection, SqlStatement statement) throws Exception {
        QueryExecutor executor = new QueryExecutor();
        executor.setConnection(connection);
        executor.setStatement(statement);
        executor.prepare();
        return executor.execute(new QueryOptions());
    }

    public void setStatement(SqlStatement statement) throws Exception {
        setQuery((QueryDefinition) statement);
    }

    public ResultSet execute(QueryOptions options) throws Exception {
        request = options;
        validate();
        return execute();
    }

    @Override
    protected ResultSet createResultSet() throws Exception {
        SelectStatement s = query.getSelect();
        if (s == null) {
            throw new OlapException("QueryExecutor", "Only SELECT statements can be queried.");
        }
        if (s.getTable() == null) {
            return new NoTableQuery(connection, context).execute(s);
        }
        if (s.getHaving() != null) {
            Query rewritten = new HavingClauseRewriter(new QueryAnalysis(s)).rewrite();
            if (rewritten != null) return onRows((SelectStatement) rewritten);
        }
        if (s.getTable().hasInnerTable()) {
            return onRows(s);
        }
        FunctionSet functions = new FunctionSet(connection);
        functions.load(s, scope);
        if (functions.calls(s.getWhere()) || callsAny(functions, s.getColumns()) || callsAny(functions, s.getOrderBy())) {
            return onRows(split(s, functions));
        }
        return new QueryResultSet(runPlain(s), s, connection);
    }

    /** The runner of a subquery; a cached query's subqueries run on the cache too. */
    protected QueryExecutor newSubquery() {
        return new QueryExecutor();
    }

    /** Runs a statement the server can run as it is: through the connection's catalog. */
    protected ResultSet runPlain(SelectStatement s) throws Exception {
        return connection.getTableCatalog().openCursor(connection.createCommand(s), request, 0);
    }

    private static boolean callsAny(FunctionSet functions, ExpressionList items) {
        for (Object e : items) if (functions.calls((Criteria) e)) return true;
        return false;
    }

    /**
     * An outer query computing the functions over an inner one that reads the plain columns. The
     * WHERE goes inside when it calls none of the functions.
     */
    private SelectStatement split(SelectStatement s, FunctionSet functions) {
        SelectStatement inner = new SelectStatement(null);
        SelectStatement outer = (SelectStatement) s.clone();
        ExpressionList<Expression> columns = new ExpressionList<Expression>();
        List<Criteria> used = new ArrayList<Criteria>(s.getColumns());
        used.addAll(s.getOrderBy());
        if (functions.calls(s.getWhere())) {
            used.add(s.getWhere());
        } else {
            inner.setWhere(s.getWhere());
            outer.setWhere(null);
        }
        for (Criteria c : used) addColumns(c, columns);
        inner.setColumns(columns);
        inner.setTable(s.getTable());
        outer.setTable(new TableSource(inner, s.getTable().getAlias(), s.getTable().getName()));
        return outer;
    }

    private static void addColumns(Criteria c, ExpressionList<Expression> out) {
        if (c instanceof ColumnReference && !(c instanceof AllColumnsReference)) {
            for (Expression e : out) if (e.getName().equalsIgnoreCase(((Expression) c).getName())) return;
            out.add(new ColumnReference(((Expression) c).getTable(), ((Expression) c).getName(), null, null, ((Expression) c).isQuoted()));
        }
        for (Criteria part : FunctionSet.parts(c)) addColumns(part, out);
    }

    /**
     * Runs the inner query of the FROM and computes the outer WHERE, select items, ORDER BY,
     * OFFSET and LIMIT on its rows.
     */
    private ResultSet onRows(SelectStatement outer) throws Exception {
        QueryExecutor sub = newSubquery();
        sub.setConnection(connection);
        sub.setStatement(outer.getTable().getInner());
        sub.setMode(MODE_PLAIN);
        sub.setLevel(level + 1);
        sub.context = context;
        sub.prepare();
        ResultSet rs = sub.execute(request);

        FunctionSet functions = new FunctionSet(connection);
        functions.load(outer, scope);
        ColumnInfo[] in = rs.getColumns();
        List<Expression> items = new ArrayList<Expression>();
        for (Expression e : QueryResultSet.items(outer)) {
            if (e instanceof AllColumnsReference) {
                for (ColumnInfo c : in) items.add(new ColumnReference(c.getName()));
            } else {
                items.add(e);
            }
        }
        if (items.isEmpty()) {
            for (ColumnInfo c : in) items.add(new ColumnReference(c.getName()));
        }
        ColumnInfo[] columns = new ColumnInfo[items.size()];
        for (int i = 0; i < columns.length; i++) {
            Expression e = items.get(i);
            int source = e instanceof ColumnReference ? QueryResultSet.find(in, e.getName()) : -1;
            SqlFunction f = e instanceof FunctionExpression ? functions.get(e.getName()) : null;
            columns[i] = source >= 0 ? QueryResultSet.renamed(in[source], e.getAlias(), i + 1)
                    : QueryResultSet.column(e.getAlias(), i + 1, f != null ? f.getSqlType() : Types.VARCHAR);
        }

        List<Vector<Object>> rows = new ArrayList<Vector<Object>>();
        final List<List<Value>> keys = new ArrayList<List<Value>>();
        try {
            while (rs.next()) {
                Map<String, Object> values = new HashMap<String, Object>();
                for (int i = 0; i < in.length; i++) values.put(in[i].getName().toLowerCase(), rs.getValue(i));
                RowEvaluator row = new RowEvaluator(functions, values);
                if (outer.getWhere() != null && !outer.getWhere().evaluate(row).equals(true)) continue;
                Vector<Object> out = new Vector<Object>();
                for (Expression e : items) out.add(e.evaluate(row).getObject());
                for (int i = 0; i < items.size(); i++) values.put(items.get(i).getAlias().toLowerCase(), out.get(i));
                List<Value> key = new ArrayList<Value>();
                for (Object o : outer.getOrderBy()) key.add(((Expression) o).evaluate(row));
                rows.add(out);
                keys.add(key);
            }
        } catch (RowEvaluationException e) {
            throw e.getError();
        } finally {
            rs.close();
        }

        Integer[] order = new Integer[rows.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        final ExpressionList orderBy = outer.getOrderBy();
        Arrays.sort(order, (a, b) -> {
            for (int k = 0; k < orderBy.size(); k++) {
                Value x = keys.get(a).get(k), y = keys.get(b).get(k);
                int c = x.isNull() ? (y.isNull() ? 0 : -1) : y.isNull() ? 1 : x.compareTo(y);
                if (c != 0) return ((OrderItem) orderBy.get(k)).isDescending() ? -c : c;
            }
            return 0;
        });
        int offset = outer.getOffset() == null ? 0 : outer.getOffset().c().toNumber().intValue();
        int limit = outer.getLimit() == null ? order.length : outer.getLimit().c().toNumber().intValue();
        MemoryResultSet result = new MemoryResultSet(columns);
        for (int i = offset; i < order.length && i < offset + limit; i++) result.addRow(rows.get(order[i]));
        return result;
    }
}
