/*
 * Supplies this driver's connection-property metadata as one flat string array and tells whether a
 * given URL value belongs to it. A shared instance is created when the class is initialised.
 * getConnectionProperties builds the array on its first call and keeps it in a static field, so
 * every instance and every later call receive the same array. Each property takes twelve
 * consecutive strings, and the rows run in case-insensitive name order from AuthScheme to Views.
 * Code reading the table steps through it in strides of twelve, so a row with a missing or extra
 * string shifts every field after it.
 */
package SolbeRix;

/**
 * Class containing connection properties for SSAS.
 */
class SsasConnectionProperties extends ConnectionProperties{
	
	/**
	 * Created during class initialisation, before any caller can reach it. Because it is typed as
	 * the base class, code reading this field sees only ConnectionProperties members.
	 */
	protected static ConnectionProperties instance = new SsasConnectionProperties();
	/**
	 * Stays null until the first getConnectionProperties call fills it. Field j of the k-th
	 * property sits at index 12*k + j: AuthScheme holds indexes 0 to 11 with its default "NTLM" at
	 * index 3, and AutoCache begins at 12. The first six fields are the name, a display label, the
	 * value type ("String", "boolean", or "int" for BatchSize), the default as text, a
	 * comma-separated list of allowed values or an empty string when none is given, and a
	 * description.
	 */
	private static String[] propertyMetadata;
	
	/**
	 * Accepts only the value "jdbc", ignoring case.
	 * @param url The value to check.
	 * @return true if the value is "jdbc" otherwise returns false
	 */
	@Override
	protected boolean acceptsUrl(String url) {
		// equalsIgnoreCase compares the whole string, so "JDBC" and "Jdbc" pass while "jdbc:" or "
		// jdbc" fail. A null argument yields false rather than an exception, because the literal
		// is the receiver.
		return "jdbc".equalsIgnoreCase(url);
	}
	
	/**
	 * Lazily builds the flat property metadata table, twelve entries per property.
	 * @return Returns a list of connection properties
	 */
	@Override
	protected String[] getConnectionProperties() {
		// Only the first call builds the array; later calls go straight to the return. The same
		// array object is handed out each time, so writing into the returned array changes the
		// metadata for every later caller.
		if (propertyMetadata == null) {
			// The last six fields of each row are: a flag that is "true" only for Password, URL
			// and User; a category such as Caching, Proxy or SSL, empty when the property has
			// none; two fields that read "true" and "false" in every row here; a flag that is
			// "true" for FirewallPassword, OAuthClientSecret, Password, ProxyPassword and
			// SSLClientCertPassword; and a space-separated token list such as VARIANT, PASSWORD,
			// MULTILINE, ORDINAL=n or CATORDINAL=n, often empty. Those same five rows are the only
			// ones with a PASSWORD token.
			propertyMetadata = new String[] {"AuthScheme", "Auth Scheme", "String", "NTLM","NTLM,BASIC,DIGEST,NONE,NEGOTIATE","The scheme used for authentication. Accepted entries are NTLM, BASIC, DIGEST, NONE, and NEGOTIATE.","false","Authentication","true","false","false","CATORDINAL=1 ORDINAL=5",
												"AutoCache", "Auto Cache", "boolean", "false","","Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .","false","Caching","true","false","false","",
												"BatchSize", "Batch Size", "int", "0","","The maximum size of each batch operation to submit.","false","","true","false","false","VARIANT",
												"CacheConnection", "Cache Connection", "String", "","","The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.","false","Caching","true","false","false","",
												"CacheDriver", "Cache Driver", "String", "","","The database driver to be used to cache data.","false","Caching","true","false","false","",
												"CacheLocation", "Cache Location", "String", "%APPDATA%\\ExampleVendor\\SSAS Data Provider","","Specifies the path to the cache when caching to a file.","false","Caching","true","false","false","",
												"CacheMetadata", "Cache Metadata", "boolean", "false","","This property determines whether or not to cache the table metadata to a file store.","false","Caching","true","false","false","",
												"CacheTolerance", "Cache Tolerance", "String", "600","","The tolerance for stale data in the cache specified in seconds when using AutoCache .","false","Caching","true","false","false","",
												"Catalog", "Catalog", "String", "","","The Analysis Services catalog to use. This may also be known as a Database from within Analysis Services.","false","","true","false","false","",
												"ConnectionLifeTime", "Connection Life Time", "String", "0","","The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.","false","","true","false","false","",
												"ConnectOnOpen", "Connect On Open", "boolean", "false","","This property species whether to connect to the SQL Server Analysis Services when the connection is opened.","false","","true","false","false","",
												"CustomHeaders", "Custom Headers", "String", "","","Other headers as determined by the user (optional).","false","Misc","true","false","false","MULTILINE",
												"ExtraProperties", "Extra Properties", "String", "","","Additional properties to submit on each MDX request to SQL Server Analysis Services.","false","","true","false","false","",
												"FirewallPassword", "Firewall Password", "String", "","","A password used to authenticate to a proxy-based firewall.","false","Firewall","true","false","true","VARIANT PASSWORD ORDINAL=4",
												"FirewallPort", "Firewall Port", "String", "","","The TCP port for a proxy-based firewall.","false","Firewall","true","false","false","VARIANT ORDINAL=5",
												"FirewallServer", "Firewall Server", "String", "","","The name or IP address of a proxy-based firewall.","false","Firewall","true","false","false","VARIANT ORDINAL=2",
												"FirewallType", "Firewall Type", "String", "NONE","NONE,TUNNEL,SOCKS4,SOCKS5","The protocol used by a proxy-based firewall.","false","Firewall","true","false","false","VARIANT ORDINAL=1",
												"FirewallUser", "Firewall User", "String", "","","The user name to use to authenticate with a proxy-based firewall.","false","Firewall","true","false","false","ORDINAL=3",
												"InitiateOAuth", "Initiate OAuth", "String", "OFF","OFF,GETANDREFRESH,REFRESH","Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.","false","OAuth","true","false","false","",
												"KerberosKDC", "Kerberos KDC", "String", "","","The Kerberos Key Distribution Center (KDC) service used to authenticate the user.","false","Kerberos","true","false","false","",
												"KerberosKeytabFile", "Kerberos Keytab File", "String", "","","The Keytab file containing your pairs of Kerberos principals and encrypted keys.","false","Kerberos","true","false","false","",
												"KerberosRealm", "Kerberos Realm", "String", "","","The Kerberos Realm used to authenticate the user with.","false","Kerberos","true","false","false","",
												"KerberosSPN", "Kerberos SPN", "String", "","","The service principal name (SPN) for the Kerberos Domain Controller.","false","Kerberos","true","false","false","",
												"Location", "Location", "String", "%APPDATA%\\ExampleVendor\\SSAS Data Provider\\Schema","","A path to the directory that contains the schema files defining tables, views, and stored procedures.","false","Schema","true","false","false","DEFAULT FOLDERSELECTOR",
												"Logfile", "Logfile", "String", "","","A path to the log file.","false","Logging","true","false","false","VARIANT FILESELECTOR",
												"MaxLogFileCount", "Max Log File Count", "String", "","","A string specifying the maximum file count of log files. When the limit is hit, a new log is created in the same folder with the date and time appended to the end and the oldest log file will be deleted.","false","Logging","true","false","false","",
												"MaxLogFileSize", "Max Log File Size", "String", "100MB","","A string specifying the maximum size in bytes for a log file (for example, 10 MB). When the limit is hit, a new log is created in the same folder with the date and time appended to the end.","false","Logging","true","false","false","",
												"MaxRows", "Max Rows", "String", "-1","","Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.","false","","true","false","false","",
												"OAuthAccessToken", "OAuth Access Token", "String", "","","The access token for connecting using OAuth.","false","OAuth","true","false","false","OAUTHREQ",
												"OAuthClientId", "OAuth Client Id", "String", "","","The client ID assigned when you register your application with an OAuth authorization server.","false","OAuth","true","false","false","OAUTHFIELD",
												"OAuthClientSecret", "OAuth Client Secret", "String", "","","The client secret assigned when you register your application with an OAuth authorization server.","false","OAuth","true","false","true","OAUTHFIELD  PASSWORD",
												"OAuthSettingsLocation", "OAuth Settings Location", "String", "%APPDATA%\\ExampleVendor\\SSAS Data Provider\\OAuthSettings.txt","","The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH. Alternatively, this can be held in memory by specifying a value starting with memory://.","false","OAuth","true","false","false","",
												"OAuthVerifier", "OAuth Verifier", "String", "","","The verifier code returned from the OAuth authorization URL.","false","OAuth","true","false","false","",
												"Offline", "Offline", "boolean", "false","","Use offline mode to get the data from the cache instead of the live source.","false","Caching","true","false","false","",
												"Other", "Other", "String", "","","These hidden properties are used only in specific use cases.","false","","true","false","false","",
												"Password", "Password", "String", "","","The password used to authenticate the user.","true","Authentication","true","false","true","PASSWORD CATORDINAL=1 ORDINAL=3",
												"PoolIdleTimeout", "Pool Idle Timeout", "String", "","","The allowed idle time for a connection before it is closed.","false","","true","false","false","",
												"PoolMaxSize", "Pool Max Size", "String", "100","","The maximum connections in the pool.","false","","true","false","false","",
												"PoolMinSize", "Pool Min Size", "String", "1","","The minimum number of connections in the pool.","false","","true","false","false","",
												"PoolWaitTime", "Pool Wait Time", "String", "","","The max seconds to wait for an available connection.","false","","true","false","false","",
												"ProxyAuthScheme", "Proxy Auth Scheme", "String", "BASIC","BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY","The authentication type to use to authenticate to the ProxyServer proxy.","false","Proxy","true","false","false","ORDINAL=3",
												"ProxyAutoDetect", "Proxy Auto Detect", "boolean", "False","","This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.","false","Proxy","true","false","false","VARIANT ORDINAL=1",
												"ProxyExceptions", "Proxy Exceptions", "String", "","","A semicolon separated list of hosts or IPs that are exempt from connecting through the ProxyServer .","false","Proxy","true","false","false","",
												"ProxyPassword", "Proxy Password", "String", "","","A password to be used to authenticate to the ProxyServer proxy.","false","Proxy","true","false","true","VARIANT PASSWORD ORDINAL=5",
												"ProxyPort", "Proxy Port", "String", "80","","The TCP port the ProxyServer proxy is running on.","false","Proxy","true","false","false","VARIANT ORDINAL=6",
												"ProxyServer", "Proxy Server", "String", "","","The hostname or IP address of a proxy to route HTTP traffic through.","false","Proxy","true","false","false","VARIANT ORDINAL=2",
												"ProxySSLType", "Proxy SSL Type", "String", "AUTO","AUTO,ALWAYS,NEVER,TUNNEL","The SSL type to use when connecting to the ProxyServer proxy.","false","Proxy","true","false","false","VARIANT ORDINAL=7",
												"ProxyUser", "Proxy User", "String", "","","A user name to be used to authenticate to the ProxyServer proxy.","false","Proxy","true","false","false","VARIANT ORDINAL=4",
												"RTK", "RTK", "String", "","","The runtime key used for licensing.","false","","true","false","false","VARIANT",
												"SSLClientCert", "SSL Client Cert", "String", "","","The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).","false","SSL","true","false","false","CATORDINAL=4 ORDINAL=1 MULTILINE",
												"SSLClientCertPassword", "SSL Client Cert Password", "String", "","","The password for the TLS/SSL client certificate.","false","SSL","true","false","true","CATORDINAL=4 ORDINAL=3 PASSWORD",
												"SSLClientCertSubject", "SSL Client Cert Subject", "String", "*","","The subject of the TLS/SSL client certificate.","false","SSL","true","false","false","CATORDINAL=4 ORDINAL=4",
												"SSLClientCertType", "SSL Client Cert Type", "String", "","USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB","The type of key store containing the TLS/SSL client certificate.","false","SSL","true","false","false","CATORDINAL=4 ORDINAL=2",
												"SSLServerCert", "SSL Server Cert", "String", "","","The certificate to be accepted from the server when connecting using TLS/SSL.","false","","true","false","false","MULTILINE",
												"Tables", "Tables", "String", "","","This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.","false","Schema","true","false","false","VARIANT",
												"Timeout", "Timeout", "String", "60","","The value in seconds until the timeout error is thrown, canceling the operation.","false","","true","false","false","VARIANT",
												"URL", "URL", "String", "","","The URL used to connect to the SQL Server Analysis Services.","true","Authentication","true","false","false","CATORDINAL=1 ORDINAL=1",
												"UseConnectionPooling", "Use Connection Pooling", "boolean", "False","","This property enables connection pooling.","false","","true","false","false","",
												"UseMDX", "Use MDX", "boolean", "False","","Set this to true to pass MDX queries to SQL Server Analysis Services as-is.","false","","true","false","false","",
												"User", "User", "String", "","","The SQL Server Analysis Services user account used to authenticate.","true","Authentication","true","false","false","CATORDINAL=1 ORDINAL=2",
												"Verbosity", "Verbosity", "String", "1","","The verbosity level that determines the amount of detail included in the log file.","false","Logging","true","false","false","VARIANT",
												"Views", "Views", "String", "","","Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.","false","Schema","true","false","false","VARIANT"};
		}
		// Returns the cached array itself. Values that look numeric or boolean are still strings,
		// such as "600" for CacheTolerance, "-1" for MaxRows and "100MB" for MaxLogFileSize, and
		// boolean defaults are spelled both "false" and "False", so a reader converting them has
		// to parse text and ignore case. Where a row has both a default and an allowed-values
		// list, the default is one of the listed values; for example, FirewallType defaults to
		// NONE out of NONE,TUNNEL,SOCKS4,SOCKS5.
		return propertyMetadata;
	}
}
