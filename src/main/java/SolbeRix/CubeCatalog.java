package SolbeRix;

/**
 * The cubes of an SSAS connection as a Catalog: tables and columns from its metadata, and
 * statements run as MDX by SsasCommand. A cube sums its measures by the levels a query asks for,
 * so in a query grouped by its level columns (or in one without GROUP BY, by none) SUM(measure)
 * is the measure itself.
 */
public class CubeCatalog implements Catalog {
    private final SsasConnection connection;

    public CubeCatalog(SsasConnection connection) {
        this.connection = connection;
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
        return connection.getMetadata().getColumns(catalog, schema, table);
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String nameFilter) throws Exception {
        return connection.getMetadata().getTables(catalog, schema, nameFilter, null).toList().toArray(new TableInfo[0]);
    }

    @Override
    public ResultSet openCursor(Command command, QueryOptions options, int quirks) throws Exception {
        SqlStatement statement = command.getStatement();
        SelectStatement shown = null;
        if (statement instanceof SelectStatement && QueryExecutor.isGrouped((SelectStatement) statement)) {
            SelectStatement s = (SelectStatement) ((SelectStatement) statement).clone();
            ExpressionList items = new ExpressionList();
            for (Object o : s.getColumns()) {
                Expression e = (Expression) o;
                if (e instanceof FunctionExpression && e.getName().equalsIgnoreCase("SUM")
                        && ((FunctionExpression) e).getArguments().size() == 1
                        && ((FunctionExpression) e).getArguments().get(0) instanceof ColumnReference) {
                    Expression m = ((FunctionExpression) e).getArguments().get(0);
                    e = new ColumnReference(m.getTable(), m.getName(), e.getAlias(), null, m.isQuoted());
                } else if (e instanceof ColumnReference && !containsColumn(s.getGroupBy(), e.getName())) {
                    throw new OlapException("CubeCatalog", "The column [" + e.getName() + "] must be in GROUP BY or in SUM.");
                }
                items.add(e);
            }
            // A GROUP BY level that is not selected is read too, and left out of the result.
            int selected = items.size();
            for (Object g : s.getGroupBy()) {
                if (g instanceof ColumnReference && !containsColumn(items, ((Expression) g).getName())) items.add(g);
            }
            s.setColumns(items);
            s.setGroupBy(new ExpressionList(), s.getGroupByMode());
            statement = s;
            if (items.size() > selected) {
                shown = (SelectStatement) s.clone();
                shown.getColumns().subList(selected, items.size()).clear();
            }
        }
        if (statement instanceof SelectStatement && ((SelectStatement) statement).getColumns().isEmpty()) {
            // SELECT * reads every measure and level.
            SelectStatement s = (SelectStatement) ((SelectStatement) statement).clone();
            s.addField(new AllColumnsReference(s.getTable()));
            statement = s;
        }
        ResultSet rs = new SsasCommand(new Request(statement)).execute(connection);
        return shown == null ? rs : new QueryResultSet(rs, shown, connection);
    }

    private static boolean containsColumn(ExpressionList groups, String name) {
        for (Object g : groups) if (g instanceof ColumnReference && ((Expression) g).getName().equalsIgnoreCase(name)) return true;
        return false;
    }
}
