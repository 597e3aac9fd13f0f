package SolbeRix;

/**
 * A connection as the query pipeline and the DML commands use it. Options are read by name,
 * ignoring case, from getOption(String).
 */
public interface DataConnection extends MetadataSource {
    boolean isConnected();

    /** The current catalog and schema. */
    String getCatalog() throws Exception;

    String getSchema() throws Exception;

    /** The value of a connection property, or null when it is not set. */
    String getOption(String name) throws OlapException;

    /** The catalog of the connection's tables and views. */
    Catalog getTableCatalog() throws Exception;

    /**
     * With AutoCache, a table loaded into the cache database is described by the cache, so a
     * cached query needs no call to the server.
     */
    @Override
    default ColumnInfo[] getTableColumns(String catalog, String schema, String table) throws Exception {
        if (getOption("AutoCache", false)) {
            ColumnInfo[] cached = getCacheConnection().getColumns(CacheDatabase.tableName(this, catalog, table));
            if (cached != null) return cached;
        }
        return getTableCatalog().getColumns(catalog, schema, table);
    }

    /** A command that runs the statement on the server. */
    Command createCommand(SqlStatement statement) throws Exception;

    /** Whether the server allows the operation. */
    boolean supports(OperationType operation);

    /** Runs a data-changing statement on the server and gives the rows it affected. */
    int executeUpdate(String sql) throws Exception;

    /** Space-separated capability tokens for the statement, such as BULK_DELETE. */
    default String getCapabilities(SqlStatement statement) {
        return "";
    }

    default String getSetting(SettingKey key) {
        return Settings.global.getString(key, null);
    }

    default boolean getOption(String name, boolean dflt) throws OlapException {
        return StringUtil.parseBoolean(getOption(name), dflt);
    }

    default int getOption(String name, int dflt) throws OlapException {
        String v = getOption(name);
        if (v == null || v.trim().isEmpty()) return dflt;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new OlapException("DataConnection", "The value of " + name + " is not a number: " + v);
        }
    }

    /** With UseMDX the statement text goes to the server as it is. */
    default boolean isPassthrough() {
        try {
            return getOption("UseMDX", false);
        } catch (OlapException e) {
            return false;
        }
    }

    /** The dialect of the cache database (cache) or of the server. */
    default String getDialectName(boolean server) {
        try {
            return server ? "SSAS" : getCacheConnection().getDialectName();
        } catch (OlapException e) {
            return "";
        }
    }

    default QueryOptions getQueryOptions(boolean schemaOnly) {
        QueryOptions o = new QueryOptions();
        o.schemaOnly = schemaOnly;
        return o;
    }

    /** The cache database of CacheConnection and CacheDriver. */
    default CacheDatabase getCacheConnection() throws OlapException {
        return new CacheDatabase(getOption("CacheConnection"), getOption("CacheDriver"));
    }
}
