package SolbeRix;

/**
 * Tables, columns and a way to run a command over them.
 */
public interface Catalog extends QuerySource {
    ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

    TableInfo[] getTables(String catalog, String schema, String nameFilter) throws Exception;

    ResultSet openCursor(Command command, QueryOptions options, int quirks) throws Exception;

    @Override
    default ResultSet open(QueryOperation operation, ExecutionOptions options, int quirks) throws Exception {
        return openCursor(operation, options, quirks);
    }
}
