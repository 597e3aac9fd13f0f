package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SsasConnectionTest
{
    static HttpServer server;
    static String url;

    @BeforeAll
    static void start() throws Exception
    {
        server = SsasStandIn.start(0, "olap", "s3cret");
        url = "URL=http://127.0.0.1:" + server.getAddress().getPort() + "/xmla;AuthScheme=BASIC;User=olap;";
    }

    @AfterAll
    static void stop()
    {
        server.stop(0);
    }

    @Test
    void driverInfoListsPropertiesAndRefusesTheLicence()
    {
        PropertyTable table = SsasDriverInfo.getPropertyMetadata();
        assertEquals(62, table.getRowCount());
        assertEquals("AuthScheme", table.getRow(3).get("PropertyName"));
        assertEquals("NTLM", table.getRow(3).get("Default"));
        assertEquals("19.0.7285.0", SsasDriverInfo.getProductAttribute("version"));
        assertNull(SsasDriverInfo.getProductAttribute("SNO"));
        String[] props = SsasConnectionProperties.instance.getConnectionProperties();
        assertEquals(62 * 12, props.length);
        for (int i = 12; i < props.length; i += 12) {
            assertTrue(props[i - 12].compareToIgnoreCase(props[i]) < 0, props[i]);
        }
    }

    @Test
    void basicAuthDiscoversCatalogsAndCubesWithRestrictions() throws Exception
    {
        SsasConnection conn = new SsasConnection(url + "Password=s3cret");
        List<String> names = new ArrayList<>();
        for (Row r : conn.discover("DBSCHEMA_CATALOGS", new Restrictions())) names.add(r.get("CATALOG_NAME"));
        assertEquals(List.of("Sales", "Inventory"), names);
        Restrictions r = new Restrictions();
        r.set("catalog", "Sales");
        names.clear();
        for (Row row : conn.discover("MDSCHEMA_CUBES", r)) names.add(row.get("CUBE_NAME"));
        assertEquals(List.of("Internet Sales", "Reseller Sales"), names);

        OlapException e = assertThrows(OlapException.class, () -> new SsasConnection(url + "Password=wrong").discover("DBSCHEMA_CATALOGS", new Restrictions()));
        assertEquals("401", e.getCode());
        assertTrue(e.getMessage().contains("the user name or password is incorrect"), e.getMessage());
        // FirewallType=TUNNEL sends the request through the firewall (here the stand-in itself).
        String tunnel = "URL=http://ssas.invalid/xmla;AuthScheme=NONE;FirewallType=TUNNEL;FirewallServer=127.0.0.1;FirewallPort=" + server.getAddress().getPort();
        assertEquals(2, new SsasConnection(tunnel.replace("NONE", "BASIC;User=olap;Password=s3cret")).discover("DBSCHEMA_CATALOGS", new Restrictions()).size());
        e = assertThrows(OlapException.class, () -> new SsasConnection(url.replace("BASIC", "NTLM")).discover("DBSCHEMA_CATALOGS", new Restrictions()));
        assertTrue(e.getMessage().contains("NTLM is not supported"));
    }

    @Test
    void catalogColumnsReaderListsMeasuresAndLevels() throws Exception
    {
        SsasConnection conn = new SsasConnection(url + "Password=s3cret");
        List<LinkedHashMap<String, Object>> cols = conn.readColumns(null, "Internet Sales");
        List<String> summary = new ArrayList<>();
        for (LinkedHashMap<String, Object> c : cols) {
            summary.add(c.get("ColumnName") + ":" + c.get("DataTypeName") + ":" + c.get("NumericScale") + ":" + c.get("CatalogName"));
        }
        assertEquals(List.of("Sales Amount:double:2:Sales", "Order Quantity:long:null:Sales", "Date Calendar Year:string:null:Sales",
            "Date Calendar Month:string:null:Sales", "Product Category:string:null:Sales"), summary);
        assertEquals("[Date].[Calendar].[Year]", cols.get(2).get(CatalogColumnsReader.LEVEL_UNIQUE_NAME_KEY));
        OlapSession session = new OlapSession(conn);
        session.setProperty("tablename", "Internet Sales");
        CatalogColumnsReader reader = new CatalogColumnsReader();
        reader.readCatalog(session);
        reader.readCatalog(session);
        assertEquals(cols, reader.getRows());
        OlapException e = assertThrows(OlapException.class, () -> conn.readColumns(null, "Nothing"));
        assertTrue(e.getMessage().contains("[Nothing] was not found"));
    }

    @Test
    void executeAggregatesAndServerErrorsComeBackWithTheirText() throws Exception
    {
        SsasConnection conn = new SsasConnection(url + "Password=s3cret;Catalog=Sales");
        List<Row> rows = conn.execute("SELECT {[Measures].[Sales Amount], [Measures].[Order Quantity]} ON COLUMNS, "
            + "NON EMPTY {[Date].[Calendar].[Year].Members} ON ROWS FROM [Internet Sales] WHERE ([Product].[Category].[Category].[Bikes])");
        List<String> cells = new ArrayList<>();
        for (Row r : rows) cells.add(r.get(0) + "|" + r.get(1) + "|" + r.get("[Measures].[Order Quantity]"));
        assertEquals(List.of("2023|3600.50|6", "2024|1500.00|2"), cells);
        assertEquals(0, rows.get(0).getColumnMap().get("[Date].[Calendar].[Year]"));

        OlapException fault = assertThrows(OlapException.class, () -> conn.execute("DROP CUBE [Internet Sales]"));
        assertEquals("500", fault.getCode());
        assertEquals("Query (1, 1) The syntax of the MDX statement is not supported: DROP CUBE [Internet Sales]", fault.getMessage());
        OlapException message = assertThrows(OlapException.class, () -> conn.execute("SELECT [Measures].[Profit] ON 0 FROM [Internet Sales]"));
        assertTrue(message.getMessage().contains("'[Measures].[Profit]' was not found"), message.getMessage());
    }

    /** A local server answering every request with a 503 XML error; it keeps each request's Proxy-Authorization. */
    static HttpServer busy(List<String> proxyAuthorizations) throws Exception
    {
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", ex -> {
            proxyAuthorizations.add(ex.getRequestHeaders().getFirst("Proxy-Authorization"));
            ex.getResponseHeaders().set("Content-Type", "text/xml");
            ex.sendResponseHeaders(503, 19);
            ex.getResponseBody().write("<error>busy</error>".getBytes());
            ex.close();
        });
        busy.start();
        return busy;
    }

    @Test
    void proxyServerGetsTheProxyCredentials() throws Exception
    {
        List<String> seen = new ArrayList<>();
        HttpServer proxy = busy(seen);
        String conn = "URL=http://ssas.invalid/xmla;AuthScheme=NONE;ProxyServer=127.0.0.1;ProxyPort=" + proxy.getAddress().getPort() + ";ProxyUser=pu;ProxyPassword=pp";
        assertThrows(OlapException.class, () -> new SsasConnection(conn).discover("DBSCHEMA_CATALOGS", new Restrictions()));
        proxy.stop(0);
        assertEquals(List.of("Basic " + Base64.getEncoder().encodeToString("pu:pp".getBytes())), seen);
    }

    @Test
    void socks5ProxyLogsInWithTheFirewallUser() throws Exception
    {
        try (ServerSocket socks = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<String> login = CompletableFuture.supplyAsync(() -> {
                try (Socket s = socks.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    in.readFully(new byte[in.readUnsignedShort() & 0xff]);
                    s.getOutputStream().write(new byte[] {5, 2});
                    in.read();
                    byte[] user = in.readNBytes(in.read()), password = in.readNBytes(in.read());
                    s.getOutputStream().write(new byte[] {1, 1});
                    return new String(user) + ":" + new String(password);
                } catch (IOException e) {
                    return e.toString();
                }
            });
            String conn = url + "Password=s3cret;FirewallType=SOCKS5;FirewallServer=127.0.0.1;FirewallUser=fu;FirewallPassword=fp;FirewallPort=" + socks.getLocalPort();
            assertThrows(OlapException.class, () -> new SsasConnection(conn).discover("DBSCHEMA_CATALOGS", new Restrictions()));
            assertEquals("fu:fp", login.get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    void non200XmlAnswerIsAnError() throws Exception
    {
        HttpServer busy = busy(new ArrayList<>());
        OlapException e = assertThrows(OlapException.class, () -> new SsasConnection("URL=http://127.0.0.1:" + busy.getAddress().getPort() + "/xmla;AuthScheme=NONE")
            .discover("DBSCHEMA_CATALOGS", new Restrictions()));
        busy.stop(0);
        assertEquals("503", e.getCode());
        assertTrue(e.getMessage().endsWith(": <error>busy</error>"), e.getMessage());
    }

    @Test
    void logFileRollsAtMaxLogFileSize(@TempDir Path dir) throws Exception
    {
        SsasConnection conn = new SsasConnection(url + "Password=s3cret;Verbosity=3;MaxLogFileSize=1KB;Logfile=" + dir.resolve("driver??.log"));
        conn.discover("MDSCHEMA_LEVELS", new Restrictions());
        conn.log("verbose detail", 4);
        conn.close();
        File[] files = dir.toFile().listFiles();
        assertTrue(files.length > 2, "rolled files: " + files.length);
        for (File f : files) {
            assertTrue(f.length() <= 1024 && f.getName().matches("driver\\d\\d\\.log"));
            assertFalse(new String(java.nio.file.Files.readAllBytes(f.toPath())).contains("verbose detail"));
        }
        String first = new String(java.nio.file.Files.readAllBytes(dir.resolve("driver00.log")));
        assertTrue(first.contains("[1] Connection opened to http://127.0.0.1:"), first);
    }
}
