/*
 * Copies each table of the query's select into the cache database. run opens one JDBC connection,
 * creates the status table if needed and calls load per table. load skips a table whose copy is
 * younger than tolerance seconds unless forced, reads every column from the server through a
 * nested QueryExecutor, then in one transaction creates the table or adds missing columns, empties
 * it, batch-inserts the rows and rewrites the table's status row. init has to run before run,
 * since target is set there.
 */
package SolbeRix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the tables of its query from the server into the cache database: each table whose copy
 * is older than tolerance seconds (or every table, when forced) is created or given its new
 * columns with the cache dialect's DDL, emptied and filled with parameterised INSERTs. The load
 * time of each table is kept in the cache table cache_status.
 */
public class CacheLoader extends BaseQuery {
    /**
     * One row per cache table name with its last load time.
     */
    static final String STATUS_TABLE = "cache_status";

    /**
     * Age in seconds below which a cached copy is kept.
     */
    public int tolerance = 600;
    public CacheDatabase target;
    private final boolean force;

    public CacheLoader(boolean force) {
        this.force = force;
    }

    @Override
    public void init() throws Exception {
        super.init();
        CacheDatabase cache = connection.getCacheConnection();
        // A new CacheDatabase gets only URL and driver, so its user and password fields stay null
        // and open() sets no credential properties.
        target = new CacheDatabase(cache.url, cache.driver);
    }

    public void run(ExecutionOptions options) throws Exception {
        checkState();
        SqlDialect dialect = SqlDialect.create(target.getDialectName(), null, null);
        IdentifierQuoter q = IdentifierQuoter.POSTGRES;
        try (Connection db = target.open()) {
            ExpressionList<ColumnDefinition> status = new ExpressionList<ColumnDefinition>();
            status.add(definition("table_name", "varchar", "400"));
            status.add(definition("loaded_at", "timestamp", null));
            status.get(0).primaryKey = true;
            // IF NOT EXISTS lets each run send the same statement; table_name as primary key
            // allows one status row per table.
            update(db, "CREATE TABLE IF NOT EXISTS " + q.quote(STATUS_TABLE) + " (" + dialect.columnDefinition(status.get(0))
                    + ", " + dialect.columnDefinition(status.get(1)) + ", " + dialect.primaryKeyClause(status) + ")");
            for (Object o : query.getSelect().getTables()) {
                load((TableSource) o, db, dialect, options);
            }
        }
    }

    private void load(TableSource t, Connection db, SqlDialect dialect, ExecutionOptions options) throws Exception {
        IdentifierQuoter q = IdentifierQuoter.POSTGRES;
        String table = CacheDatabase.tableName(connection, t.getCatalog(), t.getName());
        ColumnInfo[] existing = target.getColumns(table);
        // A table absent from the cache is always loaded; otherwise its age in seconds is read.
        if (!force && existing != null) {
            try (PreparedStatement ps = db.prepareStatement("SELECT EXTRACT(EPOCH FROM (now() - loaded_at)) FROM "
                    + q.quote(STATUS_TABLE) + " WHERE table_name = ?")) {
                ps.setString(1, table);
                try (java.sql.ResultSet rs = ps.executeQuery()) {
                    // No status row, or an age at or past tolerance, falls through to a reload;
                    // with tolerance 600, age 599.5 returns and 600 reloads.
                    if (rs.next() && rs.getDouble(1) < tolerance) return;
                }
            }
        }
        // The column list comes from the server's catalog, not from the cache copy.
        ColumnInfo[] columns = connection.getTableCatalog().getColumns(t.getCatalog(), t.getSchema(), t.getName());
        SelectStatement source = new SelectStatement(null);
        ExpressionList items = new ExpressionList();
        for (ColumnInfo c : columns) items.add(new ColumnReference(c.getName()));
        source.setColumns(items);
        source.setTable(new TableSource(new TableName(t.getCatalog(), t.getSchema(), t.getName()), null));
        QueryExecutor reader = new QueryExecutor();
        reader.setConnection(connection);
        reader.setStatement(source);
        reader.setMode(CacheAwareQuery.MODE_PLAIN);
        // The read runs in MODE_PLAIN one level below this query, as a query run on its behalf.
        reader.setLevel(level + 1);
        reader.prepare();
        ResultSet rows = reader.execute(options);

        // Autocommit is off so the delete, inserts and status row commit or roll back together.
        db.setAutoCommit(false);
        try {
            StringBuilder create = new StringBuilder();
            for (ColumnInfo c : columns) {
                ColumnDefinition d = definition(c.getName(), typeName(c.getType()), null);
                // REAL, FLOAT, DECIMAL and NUMERIC all map to DOUBLE; with precision 18 and scale
                // 2 the column becomes numeric 18, 2.
                if (sqlType(c.getType()) == Types.DOUBLE && c.getScale() >= 0 && c.getPrecision() > 0) {
                    // A number with a scale keeps it, so its values read as the server gives them.
                    d.dataType = "numeric";
                    d.size = String.valueOf(c.getPrecision());
                    d.scale = String.valueOf(c.getScale());
                }
                // An existing table gets one ALTER per missing column; columns it has that the
                // server lacks are left in place.
                if (existing == null) {
                    create.append(create.length() == 0 ? "" : ", ").append(dialect.columnDefinition(d));
                } else if (!has(existing, d.name)) {
                    ExpressionList<ColumnDefinition> add = new ExpressionList<ColumnDefinition>();
                    add.add(d);
                    update(db, "ALTER TABLE " + q.quote(table) + dialect.alterTableClause(new AddColumnAction(add, false, false)));
                }
            }
            if (existing == null) update(db, "CREATE TABLE " + q.quote(table) + " (" + create + ")");
            update(db, "DELETE FROM " + q.quote(table));
            StringBuilder names = new StringBuilder(), marks = new StringBuilder();
            for (ColumnInfo c : columns) {
                names.append(names.length() == 0 ? "" : ", ").append(q.quote(c.getName()));
                // One marker per column in the same order, so parameter i + 1 matches column i.
                marks.append(marks.length() == 0 ? "?" : ", ?");
            }
            try (PreparedStatement ps = db.prepareStatement("INSERT INTO " + q.quote(table) + " (" + names + ") VALUES (" + marks + ")")) {
                while (rows.next()) {
                    for (int i = 0; i < columns.length; i++) {
                        // Row values are zero-based while JDBC parameters start at 1.
                        Object v = rows.getValue(i);
                        int type = sqlType(columns[i].getType());
                        // Nulls are bound with the column type; BIGINT takes the longValue of the
                        // number, and BOOLEAN is true only for the text true in any case.
                        if (v == null) ps.setNull(i + 1, type);
                        else if (type == Types.DOUBLE) ps.setObject(i + 1, Value.of(v).toNumber(), type);
                        else if (type == Types.BIGINT) ps.setObject(i + 1, Value.of(v).toNumber().longValue(), type);
                        else if (type == Types.BOOLEAN) ps.setBoolean(i + 1, Boolean.parseBoolean(v.toString()));
                        else ps.setString(i + 1, v.toString());
                    }
                    ps.addBatch();
                }
                // All rows go in one batch, sent once after the result is read.
                ps.executeBatch();
            } finally {
                // The server result is closed even when an insert fails.
                rows.close();
            }
            // Delete then insert keeps a single status row, stamped with the cache database's
            // now().
            try (PreparedStatement ps = db.prepareStatement("DELETE FROM " + q.quote(STATUS_TABLE) + " WHERE table_name = ?")) {
                ps.setString(1, table);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = db.prepareStatement("INSERT INTO " + q.quote(STATUS_TABLE) + " (table_name, loaded_at) VALUES (?, now())")) {
                ps.setString(1, table);
                ps.executeUpdate();
            }
            db.commit();
        } catch (Exception e) {
            // Any failure undoes the table's changes before it is rethrown.
            db.rollback();
            throw e;
        } finally {
            db.setAutoCommit(true);
        }
    }

    private static ColumnDefinition definition(String name, String type, String size) {
        ColumnDefinition d = new ColumnDefinition();
        d.name = name;
        d.dataType = type;
        d.size = size;
        return d;
    }

    private static boolean has(ColumnInfo[] columns, String name) {
        for (ColumnInfo c : columns) if (c.getName().equals(name)) return true;
        return false;
    }

    /** The cache column type for a java.sql.Types type: numbers, booleans and text. */
    static int sqlType(int type) {
        // For example, SMALLINT gives BIGINT, NUMERIC gives DOUBLE and DATE falls to VARCHAR,
        // stored as text.
        switch (type) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                return Types.BIGINT;
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
                return Types.DOUBLE;
            case Types.BIT: case Types.BOOLEAN:
                return Types.BOOLEAN;
            default:
                return Types.VARCHAR;
        }
    }

    private static String typeName(int type) {
        switch (sqlType(type)) {
            case Types.BIGINT: return "bigint";
            case Types.DOUBLE: return "double precision";
            case Types.BOOLEAN: return "boolean";
            default: return "text";
        }
    }

    private static void update(Connection db, String sql) throws Exception {
        try (java.sql.Statement st = db.createStatement()) {
            st.executeUpdate(sql);
        }
    }
}
