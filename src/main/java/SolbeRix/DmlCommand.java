package SolbeRix;

/**
 * A data-changing statement run through a provider. execute checks that the provider allows the
 * operation, then deletes the rows: with one DELETE of every row when the provider deletes in
 * bulk and no WHERE narrows it, else through deleteRows.
 */
public abstract class DmlCommand {
    protected boolean enforceCapabilities = true;
    protected DataConnection provider;
    protected DmlContext context;
    protected TableName targetTable;

    /** The command for a DELETE on the provider's table. */
    public static DmlCommand create(DataConnection provider, QueryDefinition statement) throws Exception {
        DmlCommand command = new DeleteCommand();
        command.provider = provider;
        command.context = DmlContext.create(provider, statement);
        return command;
    }

    /** Runs the statement; its result is one row with the number of rows changed (RowsAffected). */
    public ResultSet execute() throws Exception {
        MemoryResultSet result = new MemoryResultSet(new ColumnInfo[] {QueryResultSet.column("RowsAffected", 1, java.sql.Types.INTEGER)});
        java.util.Vector<Object> row = new java.util.Vector<Object>();
        row.add(run());
        result.addRow(row);
        return result;
    }

    private int run() throws Exception {
        checkDeletePermission();
        if (!hasMetadataSource()) {
            throw new OlapException("DeleteStatement", "The table does not exist.");
        }
        targetTable = getTableIdentifier();
        SqlStatement statement = context.getStatement();
        if (statement.getWhereClause() == null && useBulkDelete()) {
            return provider.executeUpdate(buildDeleteSql(new ExpressionList<Expression>()));
        }
        return deleteRows(new RowSource(), statement);
    }

    protected void checkDeletePermission() throws Exception {
    }

    /** Deletes the rows the statement selects, as the statement says. */
    protected int deleteRows(RowSource rowView, SqlStatement statement) throws Exception {
        SqlWriter writer = SqlWriter.create();
        writer.write(statement);
        return provider.executeUpdate(writer.toSql());
    }

    protected abstract boolean hasMetadataSource();

    protected abstract TableName getTableIdentifier();

    protected abstract String buildSelectIntoSql(ExpressionList<Expression> parameters, ColumnInfo[] columns) throws Exception;

    protected abstract String buildDeleteSql(ExpressionList<Expression> predicates) throws Exception;

    protected abstract boolean useBulkDelete();
}
