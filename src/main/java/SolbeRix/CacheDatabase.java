package SolbeRix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The cache database: a JDBC URL (CacheConnection) and its driver class (CacheDriver). A user and
 * password may be given in the URL's parameters (user=, password=).
 */
public class CacheDatabase {
    public String url;
    public String driver;
    public String user;
    public String password;

    public CacheDatabase(String url, String driver) {
        this.url = url;
        this.driver = driver;
    }

    public String getUser() {
        return parameter("user");
    }

    public String getPassword() {
        return parameter("password");
    }

    private String parameter(String name) {
        int q = url == null ? -1 : url.indexOf('?');
        if (q < 0) return null;
        for (String p : url.substring(q + 1).split("&")) {
            int e = p.indexOf('=');
            if (e > 0 && p.substring(0, e).equalsIgnoreCase(name)) return p.substring(e + 1);
        }
        return null;
    }

    /** The database kind named in the URL, e.g. "postgresql" for jdbc:postgresql://... */
    public String getDialectName() {
        if (url == null || !url.startsWith("jdbc:")) return "";
        int e = url.indexOf(':', 5);
        return e < 0 ? "" : url.substring(5, e);
    }

    public Connection open() throws Exception {
        if (url == null || url.isEmpty()) {
            throw new OlapException("CacheConnection", "AutoCache needs CacheConnection, the JDBC URL of the cache database.");
        }
        if (driver != null && !driver.isEmpty()) Class.forName(driver);
        Properties p = new Properties();
        if (user != null) p.setProperty("user", user);
        if (password != null) p.setProperty("password", password);
        return DriverManager.getConnection(url, p);
    }

    /**
     * The cache table of a source table: "catalog.table", the catalog being the connection's when
     * the statement names none, since tables of different catalogs may have one name (SSAS
     * tabular databases all call their cube Model). Columns keep their source names.
     */
    public static String tableName(DataConnection connection, String catalog, String table) throws Exception {
        String c = catalog != null ? catalog : connection.getCatalog();
        return StringUtil.isNullOrEmpty(c) ? table : c + "." + table;
    }

    /** The columns of a cache table (see tableName), or null when the cache has no such table. */
    public ColumnInfo[] getColumns(String table) throws Exception {
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        try (Connection c = open(); java.sql.ResultSet rs = c.getMetaData().getColumns(null, null, table, null)) {
            while (rs.next()) {
                columns.add(QueryResultSet.column(rs.getString("COLUMN_NAME"), rs.getInt("ORDINAL_POSITION"), rs.getInt("DATA_TYPE")));
            }
        }
        return columns.isEmpty() ? null : columns.toArray(new ColumnInfo[0]);
    }
}
