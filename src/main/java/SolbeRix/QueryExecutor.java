package SolbeRix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Runs a SELECT over a connection. What the server can run goes to the connection's catalog as a
 * command. A HAVING is moved into an outer WHERE over the grouped query (HavingClauseRewriter);
 * functions the driver computes (FunctionSet) are taken out into an outer query over the plain
 * columns, as are ORDER BY, OFFSET and LIMIT; an outer query over a subquery is finished on
 * the subquery's rows: WHERE, select items, ORDER BY, OFFSET and LIMIT. A grouped query over a
 * view runs as one query on the view's table.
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
            SelectStatement rewritten = (SelectStatement) new HavingClauseRewriter(new QueryAnalysis(s)).rewrite();
            if (rewritten != null) {
                // The aggregates the outer ORDER BY reads are computed by the grouped inner query too.
                Hashtable<Expression, Expression> aggregates = new Hashtable<Expression, Expression>();
                for (Object o : rewritten.getOrderBy()) addAggregates((Criteria) o, rewritten.getTable().getInner().getColumns(), aggregates);
                rewritten.setOrderBy(replaced(rewritten.getOrderBy(), aggregates));
                return onRows(rewritten);
            }
        }
        if (s.getTable().hasInnerTable()) {
            SelectStatement merged = isGrouped(s) ? merged(s) : null;
            return merged != null ? runInner(merged) : onRows(s);
        }
        FunctionSet functions = new FunctionSet(connection);
        functions.load(s, scope);
        if (functions.calls(s.getWhere()) || callsAny(functions, s.getColumns()) || !s.getOrderBy().isEmpty()
                || s.getLimit() != null || s.getOffset() != null) {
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
     * An outer query computing the functions, ORDER BY, OFFSET and LIMIT over an inner one that
     * reads the plain columns (not the select items' aliases that ORDER BY names). The WHERE goes
     * inside when it calls none of the functions; the GROUP BY and the aggregates go inside, each
     * aggregate under an alias that the outer query reads.
     */
    private SelectStatement split(SelectStatement s, FunctionSet functions) {
        SelectStatement inner = new SelectStatement(null);
        SelectStatement outer = (SelectStatement) s.clone();
        ExpressionList<Expression> columns = new ExpressionList<Expression>();
        List<Criteria> used = new ArrayList<Criteria>(s.getColumns());
        for (Object o : s.getOrderBy()) if (!namesItem(s, (OrderItem) o)) used.add((Criteria) o);
        if (functions.calls(s.getWhere())) {
            used.add(s.getWhere());
        } else {
            inner.setWhere(s.getWhere());
            outer.setWhere(null);
        }
        Hashtable<Expression, Expression> aggregates = new Hashtable<Expression, Expression>();
        for (Criteria c : used) {
            addColumns(c, columns);
            addAggregates(c, columns, aggregates);
        }
        // Under * the inner query reads every column.
        boolean all = s.getColumns().isEmpty();
        for (Object o : s.getColumns()) all |= o instanceof AllColumnsReference;
        inner.setColumns(all ? new ExpressionList<Expression>() : columns);
        inner.setTable(s.getTable());
        inner.setGroupBy(s.getGroupBy(), s.getGroupByMode());
        outer.setGroupBy(new ExpressionList(), s.getGroupByMode());
        outer.setColumns(replaced(s.getColumns(), aggregates));
        outer.setOrderBy(replaced(s.getOrderBy(), aggregates));
        outer.setTable(new TableSource(inner, s.getTable().getAlias(), s.getTable().getName()));
        return outer;
    }

    /** True when the ORDER BY item is a select item's alias. */
    private static boolean namesItem(SelectStatement s, OrderItem o) {
        for (Object e : s.getColumns()) {
            if (o.getExpression() instanceof ColumnReference && ((Expression) e).hasAlias()
                    && ((Expression) e).getAlias().equalsIgnoreCase(o.getExpression().getName())) return true;
        }
        return false;
    }

    /** Adds each aggregate call of c to out under a new alias, mapping the call to a column of that name. */
    private static void addAggregates(Criteria c, ExpressionList<Expression> out, Hashtable<Expression, Expression> map) {
        if (c instanceof Expression && QueryAnalysis.isAggregate((Expression) c)) {
            String alias = AliasGenerator.create(((Expression) c).getName());
            out.add(QueryRewriter.aliased((Expression) c, alias));
            map.put((Expression) c, new ColumnReference(alias));
            return;
        }
        for (Criteria part : FunctionSet.parts(c)) addAggregates(part, out, map);
    }

    /** The items with the mapped parts replaced, each under its alias (an ORDER BY item in its direction). */
    static ExpressionList replaced(ExpressionList items, Hashtable<Expression, Expression> map) {
        ExpressionList out = new ExpressionList();
        for (Object o : items) {
            Expression e = o instanceof OrderItem ? ((OrderItem) o).getExpression() : (Expression) o;
            e = QueryRewriter.aliased((Expression) QueryRewriter.substitute(e, map), ((Expression) o).getAlias());
            out.add(o instanceof OrderItem ? new OrderItem(e, ((OrderItem) o).isDescending()) : e);
        }
        return out;
    }

    /** True when the query has a GROUP BY, a HAVING or an aggregate among its items. */
    static boolean isGrouped(SelectStatement s) {
        boolean grouped = !s.getGroupBy().isEmpty() || s.getHaving() != null;
        for (Object e : s.getColumns()) grouped |= QueryAnalysis.hasAggregate((Criteria) e);
        return grouped;
    }

    /**
     * A grouped query over a SELECT of plain columns (a view) as one query on that SELECT's table,
     * each of its columns read as the column it names, so the server computes the aggregates;
     * null for another subquery.
     */
    private static SelectStatement merged(SelectStatement s) {
        SelectStatement view = s.getTable().getInner();
        if (view.getTable() == null || view.getTable().hasInnerTable() || !view.getGroupBy().isEmpty() || view.getHaving() != null
                || !view.getOrderBy().isEmpty() || view.getLimit() != null || view.getOffset() != null) return null;
        Hashtable<Expression, Expression> columns = new Hashtable<Expression, Expression>();
        List<Criteria> parts = new ArrayList<Criteria>(s.getColumns());
        parts.addAll(s.getGroupBy());
        parts.addAll(s.getOrderBy());
        parts.add(s.getWhere());
        parts.add(s.getHaving());
        for (Criteria c : parts) if (!viewColumns(c, view, columns)) return null;
        SelectStatement m = (SelectStatement) s.clone();
        m.setTable(view.getTable());
        m.setColumns(replaced(s.getColumns(), columns));
        m.setGroupBy(replaced(s.getGroupBy(), columns), s.getGroupByMode());
        m.setOrderBy(replaced(s.getOrderBy(), columns));
        CriteriaTree where = (CriteriaTree) QueryRewriter.substitute(s.getWhere(), columns);
        m.setWhere(where == null ? view.getWhere() : view.getWhere() == null ? where : new LogicalCriteria("AND", view.getWhere(), where));
        m.setHaving((CriteriaTree) QueryRewriter.substitute(s.getHaving(), columns));
        return m;
    }

    /** Maps each column of c to the view's column of that name; false when one is not a plain column of the view. */
    private static boolean viewColumns(Criteria c, SelectStatement view, Hashtable<Expression, Expression> out) {
        if (c instanceof ColumnReference && !(c instanceof AllColumnsReference)) {
            Expression found = null;
            boolean all = view.getColumns().isEmpty();
            for (Object o : view.getColumns()) {
                all |= o instanceof AllColumnsReference;
                if (found == null && !(o instanceof AllColumnsReference) && ((Expression) o).getAlias().equalsIgnoreCase(((Expression) c).getName())) found = (Expression) o;
            }
            if (found == null ? !all : !(found instanceof ColumnReference)) return false;
            out.put((Expression) c, found == null ? new ColumnReference(((Expression) c).getName()) : QueryRewriter.aliased(found, null));
            return true;
        }
        for (Criteria part : FunctionSet.parts(c)) if (!viewColumns(part, view, out)) return false;
        return true;
    }

    private static void addColumns(Criteria c, ExpressionList<Expression> out) {
        if (c instanceof Expression && QueryAnalysis.isAggregate((Expression) c)) return;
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
        ResultSet rs = runInner(outer.getTable().getInner());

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

        MemoryResultSet result = new MemoryResultSet(columns);
        addSorted(result, outer, rows, keys);
        return result;
    }

    /** Runs a statement on behalf of this one, in plain mode. */
    private ResultSet runInner(SelectStatement statement) throws Exception {
        QueryExecutor sub = newSubquery();
        sub.setConnection(connection);
        sub.setStatement(statement);
        sub.setMode(MODE_PLAIN);
        sub.setLevel(level + 1);
        sub.context = context;
        sub.prepare();
        return sub.execute(request);
    }

    /** Adds the rows in the order of their ORDER BY keys, from the OFFSET on and up to the LIMIT. */
    static void addSorted(MemoryResultSet result, SelectStatement outer, List<Vector<Object>> rows, List<List<Value>> keys) {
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
        int offset = outer.getOffset() == null ? 0 : outer.getOffset().evaluate().toNumber().intValue();
        int limit = outer.getLimit() == null ? order.length : outer.getLimit().evaluate().toNumber().intValue();
        for (int i = offset; i < order.length && i < offset + limit; i++) result.addRow(rows.get(order[i]));
    }
}
