/*
 * Forwards getColumns, getTables and openCursor unchanged to inner and returns their results;
 * connection is only stored here, for subclasses.
 */
package SolbeRix;

/** A catalog that hands every call to an inner catalog; decorators override what they change. */
public class DelegatingCatalog implements Catalog {
    protected DataConnection connection;
    /**
     * Must be non-null before any call, because every method dereferences it.
     */
    protected Catalog inner;

    public DelegatingCatalog(DataConnection connection, Catalog inner) {
        this.connection = connection;
        this.inner = inner;
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
        return inner.getColumns(catalog, schema, table);
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String nameFilter) throws Exception {
        return inner.getTables(catalog, schema, nameFilter);
    }

    @Override
    public ResultSet openCursor(Command command, QueryOptions options, int quirks) throws Exception {
        // Options and quirks reach inner untouched, and any exception from inner propagates
        // unchanged.
        return inner.openCursor(command, options, quirks);
    }
}
