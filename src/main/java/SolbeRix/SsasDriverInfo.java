/*
 * Supplies static metadata for a JDBC driver: a table of connection property descriptors, the keys
 * of properties that hold secrets, a reserved keyword list, filter operator tokens and named
 * product attributes. Every member is static; the class keeps two caches that are filled on first
 * use and otherwise reads public string fields at call time. getPropertyMetadata and
 * getPasswordPropertyNames build new arrays on every call, while getReservedKeywords and
 * getOperatorTokens return the same cached object after their first call. License details, the
 * node id and telemetry come from LicenseCore and LicenseManager rather than from this class.
 */
package SolbeRix;

import java.util.ArrayList;
import java.util.List;

public class SsasDriverInfo {

    /**
     * These fields are public, static and not final, so any code can reassign them. Later reads
     * see the new value, for example getProductAttribute returning productName for Datasource. The
     * Version attribute hard-codes its own string whose third component repeats buildNumber, so a
     * build change has to update both.
     */
    public static String buildNumber = "7285";
    public static String jdbcPackageName = "cdata.jdbc.ssas";
    public static String revisionCode = "FYREV";
    public static String productName = "SQL Server Analysis Services";
    public static String urlPrefix = "jdbc:ssas:";
    public static String vendorName = "Vendorco Ltd.";
    public static String vendorWebsite = "www.vendorco.example";
    public static String copyrightNotice = "All rights reserved.";
    public static String jarFileName = "cdata.jdbc.ssas.jar";

    /**
     * Null until getOperatorTokens first runs; after that it holds the one array every caller
     * receives.
     */
    private static String[] operatorTokens;
    /**
     * Null until getReservedKeywords first runs, then reused for every later call.
     */
    private static String reservedKeywords;
    
    // Flat list of property descriptors, eleven entries per property, ending with the property key.
    public static PropertyTable getPropertyMetadata() {
        // Each property fills eleven consecutive slots: display name, description, value type,
        // comma-separated allowed values, default, category, a flag, a slot that is empty in every
        // entry, a slot that is false in every entry, a second flag, and the key. Every key is its
        // display name with the spaces removed, for example Auth Scheme becomes AuthScheme. With
        // 62 properties the list ends at 682 strings, and property n starts at index 11 * n, so
        // adding or dropping one string misaligns every later record.
        java.util.List<String> names = new java.util.ArrayList<String>();
        // The seventh slot is true for URL, User and Password and false for every other property;
        // these three also have empty defaults.
        names.add("URL");
        names.add("The URL used to connect to the SQL Server Analysis Services.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Authentication");
        names.add("true");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("URL");
        names.add("User");
        names.add("The SQL Server Analysis Services user account used to authenticate.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Authentication");
        names.add("true");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("User");
        names.add("Password");
        names.add("The password used to authenticate the user.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Authentication");
        names.add("true");
        names.add("");
        names.add("false");
        // The tenth slot is true here and for SSL Client Cert Password, Firewall Password, OAuth
        // Client Secret and Proxy Password; every other entry has false.
        names.add("true");
        names.add("Password");
        names.add("Auth Scheme");
        names.add("The scheme used for authentication. Accepted entries are NTLM, BASIC, DIGEST, NONE, and NEGOTIATE.");
        names.add("String");
        // Six properties carry an allowed-values list. In five of them the default is the first
        // listed value, as here with NTLM; SSL Client Cert Type lists its choices but leaves the
        // default empty.
        names.add("NTLM,BASIC,DIGEST,NONE,NEGOTIATE");
        names.add("NTLM");
        names.add("Authentication");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("AuthScheme");
        // The four SSL client certificate entries share the SSL category, while SSL Server Cert
        // further down sits under Miscellaneous.
        names.add("SSL Client Cert");
        names.add("The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).");
        names.add("String");
        names.add("");
        names.add("");
        names.add("SSL");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("SSLClientCert");
        names.add("SSL Client Cert Type");
        names.add("The type of key store containing the TLS/SSL client certificate.");
        names.add("String");
        names.add("USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB");
        // The default is empty although choices are listed, so no listed value is marked as the
        // fallback.
        names.add("");
        names.add("SSL");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("SSLClientCertType");
        names.add("SSL Client Cert Password");
        names.add("The password for the TLS/SSL client certificate.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("SSL");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("true");
        names.add("SSLClientCertPassword");
        names.add("SSL Client Cert Subject");
        names.add("The subject of the TLS/SSL client certificate.");
        names.add("String");
        names.add("");
        // The subject default is the single character *, not an empty string.
        names.add("*");
        names.add("SSL");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("SSLClientCertSubject");
        names.add("Auto Cache");
        names.add("Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .");
        // Seven properties are typed Boolean: Auto Cache, Cache Metadata, Offline, Connect On
        // Open, Use Connection Pooling, Use MDX and Proxy Auto Detect; each has a textual default
        // of false or False.
        names.add("Boolean");
        names.add("");
        names.add("false");
        names.add("Caching");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("AutoCache");
        names.add("Cache Connection");
        names.add("The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Caching");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("CacheConnection");
        names.add("Cache Driver");
        names.add("The database driver to be used to cache data.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Caching");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("CacheDriver");
        names.add("Cache Location");
        names.add("Specifies the path to the cache when caching to a file.");
        names.add("String");
        names.add("");
        // The %APPDATA% marker is stored as literal text; nothing in this class expands it into a
        // real directory.
        names.add("%APPDATA%\\Vendorco\\SSAS Data Provider");
        names.add("Caching");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("CacheLocation");
        names.add("Cache Metadata");
        names.add("This property determines whether or not to cache the table metadata to a file store.");
        names.add("Boolean");
        names.add("");
        names.add("false");
        names.add("Caching");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("CacheMetadata");
        names.add("Cache Tolerance");
        names.add("The tolerance for stale data in the cache specified in seconds when using AutoCache .");
        // Cache Tolerance is typed String even though its default, 600, is numeric.
        names.add("String");
        names.add("");
        names.add("600");
        names.add("Caching");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("CacheTolerance");
        names.add("Offline");
        names.add("Use offline mode to get the data from the cache instead of the live source.");
        names.add("Boolean");
        names.add("");
        names.add("false");
        names.add("Caching");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("Offline");
        // Only Firewall Type restricts its values, to NONE, TUNNEL, SOCKS4 and SOCKS5 with NONE as
        // default; only Firewall Password has the tenth-slot flag set.
        names.add("Firewall Type");
        names.add("The protocol used by a proxy-based firewall.");
        names.add("String");
        names.add("NONE,TUNNEL,SOCKS4,SOCKS5");
        names.add("NONE");
        names.add("Firewall");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("FirewallType");
        names.add("Firewall Server");
        names.add("The name or IP address of a proxy-based firewall.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Firewall");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("FirewallServer");
        names.add("Firewall User");
        names.add("The user name to use to authenticate with a proxy-based firewall.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Firewall");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("FirewallUser");
        names.add("Firewall Password");
        names.add("A password used to authenticate to a proxy-based firewall.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Firewall");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("true");
        names.add("FirewallPassword");
        names.add("Firewall Port");
        names.add("The TCP port for a proxy-based firewall.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Firewall");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("FirewallPort");
        // All four Kerberos entries have empty allowed values and empty defaults.
        names.add("Kerberos KDC");
        names.add("The Kerberos Key Distribution Center (KDC) service used to authenticate the user.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Kerberos");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("KerberosKDC");
        names.add("Kerberos Keytab File");
        names.add("The Keytab file containing your pairs of Kerberos principals and encrypted keys.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Kerberos");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("KerberosKeytabFile");
        names.add("Kerberos Realm");
        names.add("The Kerberos Realm used to authenticate the user with.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Kerberos");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("KerberosRealm");
        names.add("Kerberos SPN");
        names.add("The service principal name (SPN) for the Kerberos Domain Controller.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Kerberos");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("KerberosSPN");
        // Of the logging entries only Max Log File Size and Verbosity have defaults, 100MB and 1;
        // Logfile and Max Log File Count default to empty. The size default is text with a unit,
        // not a plain number.
        names.add("Logfile");
        names.add("A path to the log file.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Logging");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("Logfile");
        names.add("Max Log File Count");
        names.add("A string specifying the maximum file count of log files. When the limit is hit, a new log is created in the same folder with the date and time appended to the end and the oldest log file will be deleted.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Logging");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("MaxLogFileCount");
        names.add("Max Log File Size");
        names.add("A string specifying the maximum size in bytes for a log file (for example, 10 MB). When the limit is hit, a new log is created in the same folder with the date and time appended to the end.");
        names.add("String");
        names.add("");
        names.add("100MB");
        names.add("Logging");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("MaxLogFileSize");
        names.add("Verbosity");
        names.add("The verbosity level that determines the amount of detail included in the log file.");
        names.add("String");
        names.add("");
        names.add("1");
        names.add("Logging");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("Verbosity");
        names.add("Custom Headers");
        names.add("Other headers as determined by the user (optional).");
        names.add("String");
        names.add("");
        names.add("");
        // Custom Headers is filed under Misc while the entries after it use Miscellaneous, so
        // grouping by exact category text yields two separate groups.
        names.add("Misc");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("CustomHeaders");
        names.add("Batch Size");
        names.add("The maximum size of each batch operation to submit.");
        // Batch Size is the only entry typed Integer; every other type is String or Boolean.
        names.add("Integer");
        names.add("");
        names.add("0");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("BatchSize");
        names.add("Catalog");
        names.add("The Analysis Services catalog to use. This may also be known as a Database from within Analysis Services.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("Catalog");
        names.add("Connection Life Time");
        names.add("The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.");
        names.add("String");
        names.add("");
        names.add("0");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("ConnectionLifeTime");
        names.add("Connect On Open");
        names.add("This property species whether to connect to the SQL Server Analysis Services when the connection is opened.");
        names.add("Boolean");
        names.add("");
        names.add("false");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("ConnectOnOpen");
        names.add("Extra Properties");
        names.add("Additional properties to submit on each MDX request to SQL Server Analysis Services.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("ExtraProperties");
        names.add("Max Rows");
        names.add("Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.");
        names.add("String");
        names.add("");
        // Max Rows defaults to -1, stored as text like every other default.
        names.add("-1");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("MaxRows");
        names.add("Other");
        names.add("These hidden properties are used only in specific use cases.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("Other");
        // Pool settings default to 100 for max size and 1 for min size, while idle timeout and
        // wait time default to empty; all four are typed String.
        names.add("Pool Idle Timeout");
        names.add("The allowed idle time for a connection before it is closed.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("PoolIdleTimeout");
        names.add("Pool Max Size");
        names.add("The maximum connections in the pool.");
        names.add("String");
        names.add("");
        names.add("100");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("PoolMaxSize");
        names.add("Pool Min Size");
        names.add("The minimum number of connections in the pool.");
        names.add("String");
        names.add("");
        names.add("1");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("PoolMinSize");
        names.add("Pool Wait Time");
        names.add("The max seconds to wait for an available connection.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("PoolWaitTime");
        names.add("RTK");
        names.add("The runtime key used for licensing.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("RTK");
        names.add("SSL Server Cert");
        names.add("The certificate to be accepted from the server when connecting using TLS/SSL.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("SSLServerCert");
        // Timeout defaults to 60 and Connection Life Time to 0, both as strings.
        names.add("Timeout");
        names.add("The value in seconds until the timeout error is thrown, canceling the operation.");
        names.add("String");
        names.add("");
        names.add("60");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("Timeout");
        names.add("Use Connection Pooling");
        names.add("This property enables connection pooling.");
        names.add("Boolean");
        names.add("");
        // Booleans from here on default to capitalised False, while Auto Cache, Cache Metadata,
        // Offline and Connect On Open use lowercase false, so default strings should be compared
        // without regard to case.
        names.add("False");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("UseConnectionPooling");
        names.add("Use MDX");
        names.add("Set this to true to pass MDX queries to SQL Server Analysis Services as-is.");
        names.add("Boolean");
        names.add("");
        names.add("False");
        names.add("Miscellaneous");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("UseMDX");
        // Initiate OAuth limits values to OFF, GETANDREFRESH and REFRESH, defaulting to OFF; OAuth
        // Client Secret is the only OAuth entry with the tenth-slot flag set.
        names.add("Initiate OAuth");
        names.add("Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.");
        names.add("String");
        names.add("OFF,GETANDREFRESH,REFRESH");
        names.add("OFF");
        names.add("OAuth");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("InitiateOAuth");
        names.add("OAuth Access Token");
        names.add("The access token for connecting using OAuth.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("OAuth");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("OAuthAccessToken");
        names.add("OAuth Client Id");
        names.add("The client ID assigned when you register your application with an OAuth authorization server.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("OAuth");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("OAuthClientId");
        names.add("OAuth Client Secret");
        names.add("The client secret assigned when you register your application with an OAuth authorization server.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("OAuth");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("true");
        names.add("OAuthClientSecret");
        names.add("OAuth Settings Location");
        names.add("The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH. Alternatively, this can be held in memory by specifying a value starting with memory://.");
        names.add("String");
        names.add("");
        // This default path sits under the same %APPDATA% folder as the Cache Location and schema
        // Location defaults.
        names.add("%APPDATA%\\Vendorco\\SSAS Data Provider\\OAuthSettings.txt");
        names.add("OAuth");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("OAuthSettingsLocation");
        names.add("OAuth Verifier");
        names.add("The verifier code returned from the OAuth authorization URL.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("OAuth");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("OAuthVerifier");
        // Among the proxy entries, Proxy Auth Scheme and Proxy SSL Type are enumerated with
        // defaults BASIC and AUTO, and Proxy Port is the only one with a numeric default, 80.
        names.add("Proxy Auto Detect");
        names.add("This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.");
        names.add("Boolean");
        names.add("");
        names.add("False");
        names.add("Proxy");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("ProxyAutoDetect");
        names.add("Proxy Server");
        names.add("The hostname or IP address of a proxy to route HTTP traffic through.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Proxy");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("ProxyServer");
        names.add("Proxy Auth Scheme");
        names.add("The authentication type to use to authenticate to the ProxyServer proxy.");
        names.add("String");
        names.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY");
        names.add("BASIC");
        names.add("Proxy");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("ProxyAuthScheme");
        names.add("Proxy User");
        names.add("A user name to be used to authenticate to the ProxyServer proxy.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Proxy");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("ProxyUser");
        names.add("Proxy Password");
        names.add("A password to be used to authenticate to the ProxyServer proxy.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Proxy");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("true");
        names.add("ProxyPassword");
        names.add("Proxy Port");
        names.add("The TCP port the ProxyServer proxy is running on.");
        names.add("String");
        names.add("");
        names.add("80");
        names.add("Proxy");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("ProxyPort");
        names.add("Proxy SSL Type");
        names.add("The SSL type to use when connecting to the ProxyServer proxy.");
        names.add("String");
        names.add("AUTO,ALWAYS,NEVER,TUNNEL");
        names.add("AUTO");
        names.add("Proxy");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("ProxySSLType");
        names.add("Proxy Exceptions");
        names.add("A semicolon separated list of hosts or IPs that are exempt from connecting through the ProxyServer .");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Proxy");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("ProxyExceptions");
        names.add("Location");
        names.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
        names.add("String");
        names.add("");
        // This default is the same literal that getDefaultLocation returns, so the DefaultLocation
        // attribute and this entry stay equal only while both strings are edited together.
        names.add("%APPDATA%\\Vendorco\\SSAS Data Provider\\Schema");
        names.add("Schema");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("Location");
        names.add("Tables");
        names.add("This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Schema");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("Tables");
        names.add("Views");
        names.add("Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.");
        names.add("String");
        names.add("");
        names.add("");
        names.add("Schema");
        names.add("false");
        names.add("");
        names.add("false");
        names.add("false");
        names.add("Views");
        // The array is sized from the list, so its length equals the number of strings added; a
        // new list and array are built on every call, and the PropertyTable receives the slots in
        // the order listed.
        return new PropertyTable(names.toArray(new String[names.size()]));
    }
    
    public static String[] getPasswordPropertyNames() {
        // Built fresh on each call, so callers may modify the returned array without affecting
        // later calls. The six keys are in case-sensitive alphabetical order.
        java.util.List<String> passwordProperties = new java.util.ArrayList<String>();
        passwordProperties.add("FirewallPassword");
        // OAuthEncryptKey and OdaPassword have no record in getPropertyMetadata, and OAuth Client
        // Secret, flagged in that table, is not in this list, so the two sources of secret
        // property names differ.
        passwordProperties.add("OAuthEncryptKey");
        passwordProperties.add("OdaPassword");
        passwordProperties.add("Password");
        passwordProperties.add("ProxyPassword");
        passwordProperties.add("SSLClientCertPassword");
        return passwordProperties.toArray(new String[0]);
    }
    
    public static String getReservedKeywords() {
        // Initialisation is lazy and unsynchronised; two threads arriving together may both
        // assign, but both write the same text.
        if (reservedKeywords == null) {
            // The list ends with a comma; String.split on commas would drop the trailing empty
            // piece and give four keywords.
            reservedKeywords = "transactions,assignedid,limit,select,";
        }
        return reservedKeywords;
    }
    
    public static String[] getOperatorTokens() {
        // Built once; every later call returns this same array, so writing into it changes the
        // tokens seen by all callers.
        if (operatorTokens == null) {
            List<String> tokens = new ArrayList<String>();
            
            tokens.add("=");
            tokens.add("IN");
            tokens.add("AND");
            tokens.add("OR");
            // Converted to an array once, so the cached value has exactly the four tokens added
            // above.
            operatorTokens = tokens.toArray(new String[0]);
        }
        return operatorTokens;
    }

    /**
     * Maps an attribute name, compared without case, to a value. Most names get fixed text.
     * Datasource, Location and Environment are answered from a static field, the class's code
     * source or the running JVM. NodeId, License and SNO are answered by the license classes.
     * Unknown names get null.
     */
    public static String getProductAttribute(String attributeName) {
        // Calling equalsIgnoreCase on the literal keeps a null attributeName from throwing; it
        // matches no branch and reaches the final return null.
        if ("Product".equalsIgnoreCase(attributeName)) {
            return "Vendorco JDBC Driver for SQL Server Analysis Services 2019";
        } else if ("Version".equalsIgnoreCase(attributeName)) {
            return "19.0.7285.0";
        }
        
        else if ("Datasource".equalsIgnoreCase(attributeName)){
            return productName;
        }
        else if ("NodeId".equalsIgnoreCase(attributeName)){
            // NodeId is the only attribute answered by LicenseCore; License and SNO go to
            // LicenseManager.
            return LicenseCore.LIC_GETNODEID();
        }
        else if ("HelpURL".equalsIgnoreCase(attributeName)){
            return "https://cdn.vendorco.example/help/FYE/jdbc/default.htm";
        }
        else if ("SKU".equalsIgnoreCase(attributeName)){
            return "FYE";
        }
        else if ("License".equalsIgnoreCase(attributeName)) {
            return LicenseManager.getLicenseDesc();
        }
        else if ("Location".equalsIgnoreCase(attributeName)) {
            // Gives the path of the JAR or class directory this class was loaded from; URL.getPath
            // returns it with percent escapes still in place, so a space appears as %20.
            return SsasDriverInfo.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        }
        else if ("Environment".equalsIgnoreCase(attributeName)) {
            // Reports the running JVM's java.version system property, not a value built into the
            // driver.
            return System.getProperty("java.version");
        }
        else if ("DataSyncVersion".equalsIgnoreCase(attributeName)) {
            // DataSyncVersion and DataSyncCategory answer fixed words, independent of any license
            // lookup.
            return "Enterprise";
        }
        else if ("DataSyncCategory".equalsIgnoreCase(attributeName)) {
            return "Source";
        }
        else if ("AppCfg".equalsIgnoreCase(attributeName)) {
            // AppCfg is known and answers an empty string, unlike an unknown name, which gets
            // null.
            return "";
        }
        else if ("DefaultLocation".equalsIgnoreCase(attributeName)) {
            return getDefaultLocation();
        }
        else if ("RealDB".equalsIgnoreCase(attributeName)) {
            return "false";
        }
        else if ("SNO".equalsIgnoreCase(attributeName)) {
            // Passes null for all three array arguments. Any exception turns into null, the same
            // result as an unknown name, so callers can't tell a failed lookup from a missing one.
            try {
                return LicenseManager.getSerialNumber((boolean[])null, (boolean[])null, (int[])null);
            }
            catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null for any index, including negative ones; nothing here is indexed.
     */
    public static String getAttributeAt(int index) {
        return null;
    }

    /**
     * Delegates to LicenseManager on each call; no telemetry object is cached here.
     */
    public static Telemetry getTelemetry()
    {
        return LicenseManager.getTelemetryInstance();
    }
    
    /**
     * Used by the DefaultLocation attribute; the same text is the Location property's default in
     * getPropertyMetadata.
     */
    private static String getDefaultLocation() {
        return "%APPDATA%\\Vendorco\\SSAS Data Provider\\Schema";
    }
}
