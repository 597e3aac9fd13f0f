package SolbeRix;

/**
 * Walks a SELECT and its subqueries, replacing each select item and FROM item by what
 * filterColumn and filterRow give for it. current is the SELECT being walked.
 */
public class StatementVisitor {
    protected SelectStatement current;

    /** True when anything was replaced. */
    public boolean visit(SqlStatement statement) throws Exception {
        if (!(statement instanceof SelectStatement)) return false;
        SelectStatement saved = current;
        current = (SelectStatement) statement;
        boolean changed = false;
        try {
            ExpressionList columns = new ExpressionList();
            for (Object o : current.getColumns()) {
                Expression e = filterColumn((Expression) o);
                changed |= e != o;
                columns.add(e);
            }
            ExpressionList tables = new ExpressionList();
            for (Object o : current.getTables()) {
                TableSource t = filterRow((TableSource) o);
                changed |= t != o;
                if (t.hasInnerTable()) changed |= visit(t.getInner());
                tables.add(t);
            }
            current.setColumns(columns);
            current.setTables(tables);
        } finally {
            current = saved;
        }
        return changed;
    }

    protected TableSource filterRow(TableSource ds) throws Exception {
        return ds;
    }

    protected Expression filterColumn(Expression expr) throws Exception {
        return expr;
    }
}
