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
     * The name a table or column has in the cache: the statements sent to the cache are written
     * by SqlWriter, which leaves plain names unquoted, and the database folds those to lower case.
     */
    public static String storedName(String name) {
        return SqlWriter.name(name).startsWith("\"") ? name : name.toLowerCase();
    }

    /** The columns of a source table's cache table, or null when the cache has no such table. */
    public ColumnInfo[] getColumns(String table) throws Exception {
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        try (Connection c = open(); java.sql.ResultSet rs = c.getMetaData().getColumns(null, null, storedName(table), null)) {
            while (rs.next()) {
                columns.add(QueryResultSet.column(rs.getString("COLUMN_NAME"), rs.getInt("ORDINAL_POSITION"), rs.getInt("DATA_TYPE")));
            }
        }
        return columns.isEmpty() ? null : columns.toArray(new ColumnInfo[0]);
    }
}
