package SolbeRix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A connection to SQL Server Analysis Services over XMLA: SOAP envelopes posted over HTTP.
 * Built from a connection string "Name=value;..." whose names are those of
 * SsasConnectionProperties (ignoring case); Discover and Execute requests are made from
 * SoapConstants' template, responses are read by SoapResultHandler, and a SOAP fault or an error
 * message becomes an OlapException with the server's text. Log calls go to Logfile through
 * RollingFileOutputStream, rolling at MaxLogFileSize; a run of '?' in Logfile numbers the files.
 **/
public class SsasConnection implements Connection, DataConnection
{
    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
        + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n  <soap:Body>\r\n{0}  </soap:Body>\r\n</soap:Envelope>\r\n";
    private static final String EXECUTE_TEMPLATE = "    <Execute xmlns=\"urn:schemas-microsoft-com:xml-analysis\">\r\n      <Command>\r\n"
        + "        <Statement>{0}</Statement>\r\n      </Command>\r\n      <Properties>\r\n        <PropertyList>\r\n"
        + "          <Catalog>{1}</Catalog>\r\n          <Format>Tabular</Format>\r\n        </PropertyList>\r\n      </Properties>\r\n    </Execute>\r\n";

    // The JDK's SOCKS client asks the default Authenticator for its login: each SOCKS firewall's
    // user and password, by "host:port".
    private static final Map<String, PasswordAuthentication> SOCKS_LOGINS = new ConcurrentHashMap<String, PasswordAuthentication>();
    private static final Authenticator SOCKS_LOGIN = new Authenticator() {
        protected PasswordAuthentication getPasswordAuthentication() {
            return getRequestingProtocol().startsWith("SOCKS") ? SOCKS_LOGINS.get(getRequestingHost() + ":" + getRequestingPort()) : null;
        }
    };

    private final TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final FirewallSettings firewall = new FirewallSettings();
    private RollingFileOutputStream log;
    private int verbosity = 1;

    public SsasConnection(String connectionString) throws OlapException
    {
        for (String part : connectionString.split(";")) {
            int eq = part.indexOf('=');
            if (part.trim().isEmpty()) continue;
            if (eq < 0) throw new OlapException("400", "The connection string part '" + part.trim() + "' has no '=' and value.");
            String name = part.substring(0, eq).trim();
            String value = part.substring(eq + 1).trim();
            if (value.length() > 1 && (value.startsWith("\"") && value.endsWith("\"") || value.startsWith("'") && value.endsWith("'"))) {
                value = value.substring(1, value.length() - 1);
            }
            String key = SsasConnectionProperties.instance.getKey(name);
            properties.put(key != null ? key : name, value);
        }
        verbosity = Integer.parseInt(getProperty("Verbosity").trim());
        if (!StringUtil.isNullOrEmpty(getProperty("Logfile"))) {
            log = new RollingFileOutputStream(getProperty("Logfile"), parseSize(getProperty("MaxLogFileSize")), true);
        }
        firewall.setHost(getProperty("FirewallServer"));
        firewall.setUser(getProperty("FirewallUser"));
        firewall.setPassword(getProperty("FirewallPassword"));
        firewall.setPort(StringUtil.isNullOrEmpty(getProperty("FirewallPort")) ? 0 : Integer.parseInt(getProperty("FirewallPort")));
        firewall.setType(Arrays.asList("NONE", "TUNNEL", "SOCKS4", "SOCKS5").indexOf(getProperty("FirewallType").toUpperCase()));
        firewall.setProxyUser(getProperty("ProxyUser"));
        firewall.setProxyPassword(getProperty("ProxyPassword"));
        firewall.setConnected(true);
        log("Connection opened to " + getProperty("URL") + " with AuthScheme " + getProperty("AuthScheme") + ".", 1);
    }

    /** The value of a property: as set in the connection string, else its default (null if unknown). */
    public String getProperty(String property)
    {
        String value = properties.get(property);
        return value != null ? value : SsasConnectionProperties.instance.getDefault(property);
    }

    /** The names of the properties set on this connection, spelled as the property table spells them. */
    public List getPropertyNames()
    {
        return new ArrayList<String>(properties.keySet());
    }

    /** Writes a line to the log file when level is at most Verbosity. */
    public void log(String message, int level)
    {
        if (log == null || level > verbosity) return;
        try {
            log.write((new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + " [" + level + "] " + message + "\n").getBytes(StandardCharsets.UTF_8));
            log.flush();
        } catch (IOException e) {
            throw new ParseException(3, "Cannot write the log file \"" + getProperty("Logfile") + "\": " + e.getMessage());
        }
    }

    public void close() throws IOException
    {
        firewall.setConnected(false);
        if (log != null) log.close();
        log = null;
    }

    /**
     * Sends a Discover of one schema rowset and calls back once per row. The restrictions "catalog"
     * and "cube" go on the wire as CATALOG_NAME and CUBE_NAME, others by their own name.
     */
    public void discover(String requestType, Map<String, String> restrictions, RowCallback callback) throws OlapException
    {
        StringBuilder list = new StringBuilder();
        String catalog = getProperty("Catalog");
        for (Map.Entry<String, String> r : restrictions.entrySet()) {
            if (StringUtil.isNullOrEmpty(r.getValue())) continue;
            String name = r.getKey().equals(SoapConstants.CATALOG_PARAM) ? "CATALOG_NAME" : r.getKey().equals(SoapConstants.CUBE_PARAM) ? "CUBE_NAME" : r.getKey();
            if (name.equals("CATALOG_NAME")) catalog = r.getValue();
            list.append("          <").append(name).append('>').append(escape(r.getValue())).append("</").append(name).append(">\r\n");
        }
        String body = MessageFormat.format(SoapConstants.DISCOVER_TEMPLATE, escape(requestType),
            "      <Restrictions>\r\n        <RestrictionList>\r\n" + list + "        </RestrictionList>\r\n      </Restrictions>\r\n", escape(catalog));
        log("Discover " + requestType + " " + restrictions, 1);
        SoapResultHandler handler = new SoapResultHandler(new ResultWriter());
        handler.setRowHandler(w -> callback.readColumns(toRow(w.getRow(), null, null)));
        send("Discover", body, handler);
    }

    /** Sends a Discover and gives its rows. */
    public List<Row> discover(String requestType, Map<String, String> restrictions) throws OlapException
    {
        List<Row> rows = new ArrayList<Row>();
        discover(requestType, restrictions, rows::add);
        return rows;
    }

    /**
     * Executes an MDX statement in the Catalog of the connection and gives its rowset: one Row a
     * result row, its cells named by the columns' fields (e.g. "[Measures].[Sales Amount]",
     * "[Date].[Calendar].[Year]") in the order of the result's schema, null for an empty cell.
     */
    public List<Row> execute(String mdx) throws OlapException
    {
        log("Execute " + mdx, 1);
        List<Row> rows = new ArrayList<Row>();
        ResultWriter writer = new ResultWriter();
        writer.setParameter(SoapResultHandler.schemaWithResultsParam, "true");
        SoapResultHandler handler = new SoapResultHandler(writer);
        handler.setRowHandler(w -> rows.add(toRow(w.getRow(), w.getSchema(), handler.columnAliases)));
        send("Execute", MessageFormat.format(EXECUTE_TEMPLATE, escape(mdx), escape(getProperty("Catalog"))), handler);
        return rows;
    }

    /** The columns of a cube, as CatalogColumnsReader gives them: measures, then levels. */
    public List<LinkedHashMap<String, Object>> readColumns(String catalog, String cube) throws OlapException
    {
        OlapSession session = new OlapSession(this);
        session.setProperty("catalogname", catalog);
        session.setProperty("tablename", cube);
        CatalogColumnsReader reader = new CatalogColumnsReader();
        reader.readCatalog(session);
        return reader.getRows();
    }

    // The metadata SsasMetadataProvider reads, under its names: catalogs, schemas and cubes as
    // tables come from SsasCatalog; SSAS has no views, keys, indexes or procedures of its own.
    private final SsasCatalog catalog = new SsasCatalog(this);
    private final SessionState session = new SessionState(CompletionStatus.Complete);
    public SsasCatalog getMetadata() { return catalog; }
    public CatalogInfo[] getCatalogs() throws OlapException { return catalog.getCatalogs(); }
    public CatalogSchemaInfo[] getSchemas(String catalogName) throws OlapException { return catalog.getSchemas(catalogName); }
    public TableCollection getTablesOfCustomizedTypes(String c, String s, String t, String[] types, TableOptions o) throws OlapException { return tables(c, s, t, types); }
    public TableCollection getTables(String c, String s, String t, String[] types, TableOptions o) throws OlapException { return tables(c, s, t, types); }
    public TableCollection getViews(String c, String s, String t) throws OlapException { return tables(c, s, t, new String[] {"VIEW"}); }
    public TableCollection getTablesAndViews(String c, String s, String t, boolean o) throws OlapException { return tables(c, s, t, null); }
    public ColumnInfo[] getColumns(String c, String s, String t, ColumnOptions o) throws OlapException { return columns(c, s, t); }
    public ColumnInfo[] getColumns(String c, String s, String t) throws OlapException { return columns(c, s, t); }
    public ColumnCollection getColumnCollection(String c, String s, String t) throws OlapException { return new NonBlankColumnCollection(columns(c, s, t)); }

    // The connection as the query pipeline sees it (DataConnection): its catalog is a
    // ViewAwareCatalog over the cubes, to which view rules are added; its options are its
    // properties. XMLA changes no data.
    private final ViewAwareCatalog views = new ViewAwareCatalog(this, new CubeCatalog(this));
    public ViewAwareCatalog getTableCatalog() { return views; }
    public boolean isConnected() { return firewall.isConnected(); }
    public String getCatalog() { return getProperty("Catalog"); }
    public String getSchema() { return SsasCatalog.SCHEMA; }
    public String getOption(String name) { return getProperty(name); }
    public Command createCommand(SqlStatement statement) { return new SsasCommand(new Request(statement)); }
    public boolean supports(OperationType operation) { return false; }
    public int executeUpdate(String sql) throws OlapException { throw new OlapException("400", "The SSAS provider changes no data."); }

    /** Tables and views of the view-aware catalog whose type is among types (all when null). */
    private TableCollection tables(String c, String s, String t, String[] types) throws OlapException {
        TableCollection out = new TableCollection();
        try {
            for (TableInfo info : views.getTables(c, s, t))
                if (types == null || StringUtil.indexOf(types, info.getType()) >= 0) out.add(info);
        } catch (OlapException e) {
            throw e;
        } catch (Exception e) {
            throw new OlapException("500", StringUtil.messageOf(e), e);
        }
        return out;
    }

    /** The columns of a table or view; with no table (or a pattern, filtered later), those of every table and view. */
    private ColumnInfo[] columns(String c, String s, String t) throws OlapException {
        try {
            if (t != null) return views.getColumns(c, s, t);
            List<ColumnInfo> all = new ArrayList<ColumnInfo>();
            for (TableInfo info : views.getTables(c, s, null)) all.addAll(Arrays.asList(views.getColumns(info.getCatalog(), s, info.getName())));
            return all.toArray(new ColumnInfo[0]);
        } catch (OlapException e) {
            throw e;
        } catch (Exception e) {
            throw new OlapException("500", StringUtil.messageOf(e), e);
        }
    }
    public ForeignKeyInfo[] getForeignKeys(String c, String s, String t, int direction) { return new ForeignKeyInfo[0]; }
    public IndexCollection getIndexes(String c, String s, String t) { return new IndexCollection(); }
    public ProcedureCollection getProcedures(String c, String s, String p, boolean o) { return new ProcedureCollection(); }
    public ProcedureParameterCollection getProcedureParameters(String c, String s, String p) { return new ProcedureParameterCollection(); }
    public TypeNameResolver getTypeNameResolver() { return new TypeNameResolver(); }
    public SessionInfo getSessionInfo() { return session; }
    /** SQL capabilities the server runs itself: none, SSAS answers MDX. */
    public boolean hasCapability(String capability) { return false; }
    public Node getFirstNode() { return null; }
    public BatchResult getLastBatchResult() { return null; }
    public ResultInfoProvider getResultInfoProvider() { return new ResultInfoProvider(); }
    public Object getReplicationStore() { return new ArrayList<Row>(); }
    /** A setting as this connection sees it: its own property of that name, else the global setting. */
    public Object getSettingValue(SetupKey key) { return getProperty(key.name()) != null ? getProperty(key.name()) : Settings.global.getSettingValue(key); }
    public boolean getBooleanSetting(SetupKey key, boolean dflt) { return getSettingValue(key) == null ? dflt : StringUtil.parseBoolean(getSettingValue(key).toString(), dflt); }
    public String getStringSetting(SetupKey key, String dflt) { return getSettingValue(key) == null ? dflt : getSettingValue(key).toString(); }
    public String getStringSetting(SetupKey key) { return getStringSetting(key, (String) null); }

    private void send(String action, String body, SoapResultHandler handler) throws OlapException
    {
        String url = getProperty("URL");
        if (StringUtil.isNullOrEmpty(url)) throw new OlapException("400", "The URL property is required.");
        String scheme = getProperty("AuthScheme").toUpperCase();
        if (!scheme.equals("NONE") && !scheme.equals("BASIC")) {
            throw new OlapException("400", "AuthScheme " + scheme + " is not supported: use BASIC or NONE.");
        }
        String envelope = MessageFormat.format(ENVELOPE, body);
        log(envelope, 3);
        try {
            Proxy proxy = proxy();
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection(proxy);
            int timeout = Integer.parseInt(getProperty("Timeout").trim()) * 1000;
            http.setConnectTimeout(timeout);
            http.setReadTimeout(timeout);
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            http.setRequestProperty("SOAPAction", "urn:schemas-microsoft-com:xml-analysis:" + action);
            if (scheme.equals("BASIC")) {
                http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((getProperty("User") + ":" + getProperty("Password")).getBytes(StandardCharsets.UTF_8)));
            }
            if (firewall.getType() == 1 && !firewall.getAuthorization().isEmpty()) {
                http.setRequestProperty("Proxy-Authorization", "Basic " + firewall.getAuthorization());
            } else if (proxy.type() == Proxy.Type.HTTP && firewall.getType() != 1 && !StringUtil.isNullOrEmpty(firewall.getProxyUser())
                && !getProperty("ProxyAuthScheme").equalsIgnoreCase("NONE")) {
                if (!getProperty("ProxyAuthScheme").equalsIgnoreCase("BASIC")) {
                    throw new OlapException("400", "ProxyAuthScheme " + getProperty("ProxyAuthScheme").toUpperCase() + " is not supported: use BASIC or NONE.");
                }
                http.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString((firewall.getProxyUser() + ":" + firewall.getProxyPassword()).getBytes(StandardCharsets.UTF_8)));
            }
            try (OutputStream out = http.getOutputStream()) {
                out.write(envelope.getBytes(StandardCharsets.UTF_8));
            }
            int status = http.getResponseCode();
            InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
            byte[] response = in == null ? new byte[0] : in.readAllBytes();
            String type = http.getContentType();
            log("HTTP " + status + ": " + new String(response, StandardCharsets.UTF_8), 3);
            // A status other than 200 is an error; an XML answer may carry the server's own (a SOAP fault).
            OlapException failed = new OlapException(String.valueOf(status), "HTTP " + status + " " + http.getResponseMessage() + ": " + new String(response, StandardCharsets.UTF_8).trim());
            if (status != 200 && (type == null || !type.contains("xml"))) {
                throw failed;
            }
            handler.schemaMode = true;
            handler.parse(new ByteArrayInputStream(response));
            if (handler.error != null) {
                log("Error: " + handler.error.getMessage(), 1);
                throw handler.error;
            }
            if (status != 200) throw failed;
        } catch (IOException e) {
            throw new OlapException("500", "Could not reach the server at " + url + ": " + e.getMessage(), e);
        }
    }

    private Proxy proxy()
    {
        if (firewall.getType() != 0 && !firewall.getHost().isEmpty()) {
            if (firewall.getType() != 1) {
                SOCKS_LOGINS.put(firewall.getHost() + ":" + firewall.getPort(), new PasswordAuthentication(firewall.getUser(), firewall.getPassword().toCharArray()));
                Authenticator.setDefault(SOCKS_LOGIN);
            }
            return new Proxy(firewall.getType() == 1 ? Proxy.Type.HTTP : Proxy.Type.SOCKS, new InetSocketAddress(firewall.getHost(), firewall.getPort()));
        }
        if (!StringUtil.isNullOrEmpty(getProperty("ProxyServer"))) {
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(getProperty("ProxyServer"), Integer.parseInt(getProperty("ProxyPort"))));
        }
        return Proxy.NO_PROXY;
    }

    private static Row toRow(HashMap<String, String> values, List<String[]> columns, Map<String, String> aliases)
    {
        Row row = new Row();
        if (columns == null) {
            for (Map.Entry<String, String> e : values.entrySet()) row.set(e.getKey(), e.getValue());
            return row;
        }
        // Execute: every column of the schema, in order; a cell's element name leads to its field
        // through the handler's aliases.
        for (String[] column : columns) row.set(column[0], null);
        for (Map.Entry<String, String> e : values.entrySet()) {
            String field = aliases.getOrDefault(e.getKey().toLowerCase(), e.getKey().toLowerCase());
            for (String[] column : columns) {
                if (column[0].equalsIgnoreCase(field)) row.set(column[0], e.getValue());
            }
        }
        return row;
    }

    /** "100MB", "10 MB", "2KB" or a number of bytes. */
    private static long parseSize(String size)
    {
        Matcher m = Pattern.compile("(?i)\\s*(\\d+)\\s*(B|KB|MB|GB)?\\s*").matcher(size);
        if (!m.matches()) throw new ParseException(304, "MaxLogFileSize '" + size + "' is not a size such as 10MB.");
        String unit = m.group(2) == null ? "B" : m.group(2).toUpperCase();
        return Long.parseLong(m.group(1)) << (unit.equals("GB") ? 30 : unit.equals("MB") ? 20 : unit.equals("KB") ? 10 : 0);
    }

    private static String escape(String s)
    {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
