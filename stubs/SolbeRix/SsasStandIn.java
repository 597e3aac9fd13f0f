package SolbeRix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for SQL Server Analysis Services, which can't be had here: a small XMLA server (SOAP
 * over HTTP POST) on 127.0.0.1 that answers from the cube model in stubs/ssas-model.txt.
 * Discover serves DBSCHEMA_CATALOGS, MDSCHEMA_CUBES, MDSCHEMA_MEASURES and MDSCHEMA_LEVELS with the
 * request's restrictions; Execute runs one MDX shape (measures ON COLUMNS; ON ROWS a crossjoin of
 * sets, each Level.MEMBERS, {member} or DESCENDANTS(member, level); FROM a cube; WHERE members as
 * slicer) by summing the model's fact rows; anything else is a SOAP fault. Members are addressed by
 * name. As SSAS does, it refuses a hierarchy twice in the crossjoin or on rows and in the slicer, and
 * answers a level on rows with a column for each level of its hierarchy from the top down to it
 * (the flattened rowset). With a user and password, requests need HTTP Basic authentication (401 otherwise).
 * Run: java -cp target/classes SolbeRix.SsasStandIn port [user password]  (model: -Dssas.model=path)
 */
public class SsasStandIn
{
    private static final String LEVEL = "((?:\\[[^\\]]+\\]\\.){2}\\[[^\\]]+\\])";
    private static final Pattern MDX = Pattern.compile("(?is)\\s*SELECT\\s+(.+?)\\s+ON\\s+(?:COLUMNS|0)\\s*"
        + "(?:,\\s*(?:NON\\s+EMPTY\\s+)?(.+?)\\s+ON\\s+(?:ROWS|1)\\s*)?FROM\\s+\\[([^\\]]+)\\]\\s*(?:WHERE\\s+(.+?))?\\s*;?\\s*");
    private static final Pattern MEASURE = Pattern.compile("(?i)\\[Measures\\]\\.\\[([^\\]]+)\\]");
    private static final Pattern MEMBER = Pattern.compile(LEVEL + "\\.\\[([^\\]]+)\\]");
    private static final Pattern SET = Pattern.compile("(?i)" + LEVEL + "\\.MEMBERS|\\{\\s*" + MEMBER + "\\s*\\}|DESCENDANTS\\(\\s*" + MEMBER + "\\s*,\\s*" + LEVEL + "\\s*\\)");

    public static void main(String[] args) throws Exception
    {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        System.out.println("SSAS stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/xmla");
    }

    /** Starts the server (port 0 = a free port, see getAddress().getPort()); a null user means AuthScheme NONE. */
    public static HttpServer start(int port, String user, String password) throws IOException
    {
        List<String[]> model = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("ssas.model", "stubs/ssas-model.txt")), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) model.add(line.trim().split("\\|"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex, model, user, password);
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, List<String[]> model, String user, String password) throws IOException
    {
        if (user != null) {
            String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"SSAS stand-in\"");
                send(ex, 401, "text/plain", "401 Unauthorized: the user name or password is incorrect.");
                return;
            }
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "Only POST is accepted.");
            return;
        }
        StringBuilder root = new StringBuilder();
        String method = "Discover";
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element envelope = f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
            Element request = child(child(envelope, "Body"), null);
            method = request == null ? "" : request.getLocalName();
            String catalog = text(child(child(child(request, "Properties"), "PropertyList"), "Catalog"));
            if (method.equals("Discover")) {
                Map<String, String> restrictions = new LinkedHashMap<>();
                for (Element r = child(child(child(request, "Restrictions"), "RestrictionList"), null); r != null; r = next(r)) {
                    restrictions.put(r.getLocalName(), text(r));
                }
                discover(text(child(request, "RequestType")), restrictions, catalog, model, root);
            } else if (method.equals("Execute")) {
                execute(text(child(child(request, "Command"), "Statement")), catalog, model, root);
            } else {
                throw new IllegalArgumentException("The XMLA method '" + method + "' is not supported.");
            }
        } catch (Exception e) {
            send(ex, 500, "text/xml", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>XMLAnalysisError.0xc10a0000</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
            return;
        }
        send(ex, 200, "text/xml", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n  <soap:Body>\n    <" + method
            + "Response xmlns=\"urn:schemas-microsoft-com:xml-analysis\">\n      <return>\n        <root xmlns=\"urn:schemas-microsoft-com:xml-analysis:rowset\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:sql=\"urn:schemas-microsoft-com:xml-sql\">\n" + root
            + "        </root>\n      </return>\n    </" + method + "Response>\n  </soap:Body>\n</soap:Envelope>\n");
    }

    private static void discover(String type, Map<String, String> restrictions, String catalog, List<String[]> model, StringBuilder root)
    {
        String[] cols;
        List<String[]> rows = new ArrayList<>();
        if ("DBSCHEMA_CATALOGS".equals(type)) {
            cols = new String[] {"CATALOG_NAME", "DESCRIPTION"};
            for (String[] r : model) if (r[0].equals("catalog")) rows.add(new String[] {r[1], r[2]});
        } else if ("MDSCHEMA_CUBES".equals(type)) {
            cols = new String[] {"CATALOG_NAME", "CUBE_NAME", "CUBE_TYPE", "DESCRIPTION"};
            for (String[] r : model) if (r[0].equals("cube")) rows.add(new String[] {r[1], r[2], "CUBE", r[3]});
        } else if ("MDSCHEMA_MEASURES".equals(type)) {
            cols = new String[] {"CATALOG_NAME", "CUBE_NAME", "MEASURE_NAME", "MEASURE_UNIQUE_NAME", "DATA_TYPE", "NUMERIC_PRECISION", "NUMERIC_SCALE"};
            for (String[] r : model) if (r[0].equals("measure")) rows.add(new String[] {r[1], r[2], r[3], "[Measures].[" + r[3] + "]", r[4], r[5], r[6]});
        } else if ("MDSCHEMA_LEVELS".equals(type)) {
            cols = new String[] {"CATALOG_NAME", "CUBE_NAME", "DIMENSION_UNIQUE_NAME", "HIERARCHY_UNIQUE_NAME", "LEVEL_NAME", "LEVEL_UNIQUE_NAME", "LEVEL_NUMBER"};
            for (String[] r : model) {
                if (!r[0].equals("hierarchy")) continue;
                String hierarchy = "[" + r[3] + "].[" + r[4] + "]";
                String[] levels = ("(All)," + r[5]).split(",");
                for (int i = 0; i < levels.length; i++) {
                    rows.add(new String[] {r[1], r[2], "[" + r[3] + "]", hierarchy, levels[i], hierarchy + ".[" + levels[i] + "]", String.valueOf(i)});
                }
            }
        } else {
            throw new IllegalArgumentException("The '" + type + "' request type is not supported by the stand-in.");
        }
        if (!restrictions.containsKey("CATALOG_NAME") && catalog != null && !catalog.isEmpty() && !"DBSCHEMA_CATALOGS".equals(type)) {
            restrictions.put("CATALOG_NAME", catalog);
        }
        List<String[]> kept = new ArrayList<>();
        for (String[] row : rows) {
            boolean match = true;
            for (int i = 0; i < cols.length; i++) {
                String wanted = restrictions.get(cols[i]);
                if (wanted != null && !wanted.isEmpty() && !wanted.equalsIgnoreCase(row[i])) match = false;
            }
            if (match) kept.add(row);
        }
        rowset(cols, cols, null, kept, root);
    }

    private static void execute(String mdx, String catalog, List<String[]> model, StringBuilder root)
    {
        Matcher m = MDX.matcher(mdx == null ? "" : mdx);
        if (!m.matches() || !m.group(1).replaceAll(MEASURE.pattern(), "").matches("[\\s{},]*")
            || (m.group(2) != null && !m.group(2).replaceAll(SET.pattern(), "").matches("[\\s{}(),*]*"))
            || (m.group(4) != null && !m.group(4).replaceAll(MEMBER.pattern(), "").matches("[\\s(),]*"))) {
            throw new IllegalArgumentException("Query (1, 1) The syntax of the MDX statement is not supported: " + mdx);
        }
        String[] cube = null;
        for (String[] r : model) {
            if (r[0].equals("cube") && r[2].equalsIgnoreCase(m.group(3)) && (catalog == null || catalog.isEmpty() || r[1].equalsIgnoreCase(catalog))) cube = r;
        }
        if (cube == null) {
            root.append("          <Messages><Error ErrorCode=\"3238903843\" Description=\"The cube '").append(esc(m.group(3)))
                .append("' either does not exist or has not been processed.\"/></Messages>\n");
            return;
        }
        // For each set on rows, the levels of its hierarchy from the top down to its level (model and
        // unique names); the members of the sets and of the slicer as model level, name.
        List<String> measures = new ArrayList<>(), levels = new ArrayList<>(), unique = new ArrayList<>(), hierarchies = new ArrayList<>(), slicer = new ArrayList<>();
        try {
            for (Matcher x = MEASURE.matcher(m.group(1)); x.find(); ) measures.add(path(model, cube, "[Measures].[" + x.group(1) + "]").get(0));
            for (Matcher x = SET.matcher(m.group(2) == null ? "" : m.group(2)); x.find(); ) {
                String level = x.group(1) != null ? x.group(1) : x.group(2) != null ? x.group(2) : x.group(6);
                if (hierarchies.contains(hierarchy(level))) {
                    throw new IllegalArgumentException("The " + level.split("\\]\\.\\[")[1] + " hierarchy is used more than once in the Crossjoin function.");
                }
                hierarchies.add(hierarchy(level));
                for (String name : path(model, cube, level)) {
                    levels.add(name);
                    unique.add(level.substring(0, level.lastIndexOf(".[")) + ".[" + name + "]");
                }
                for (int i = 2; i <= 4; i += 2) {
                    if (x.group(i) != null) slicer.addAll(List.of(last(path(model, cube, x.group(i))), x.group(i + 1)));
                }
            }
            for (Matcher x = MEMBER.matcher(m.group(4) == null ? "" : m.group(4)); x.find(); ) {
                if (hierarchies.contains(hierarchy(x.group(1)))) {
                    throw new IllegalArgumentException("The " + x.group(1).split("\\]\\.\\[")[1] + " hierarchy already appears in the Axis1 axis.");
                }
                slicer.addAll(List.of(last(path(model, cube, x.group(1))), x.group(2)));
            }
        } catch (IllegalStateException e) {
            root.append("          <Messages><Error ErrorCode=\"3238903843\" Description=\"").append(esc(e.getMessage())).append("\"/></Messages>\n");
            return;
        }
        // Sums each measure over the fact rows in the slice, grouped by the members of the row levels.
        Map<List<String>, BigDecimal[]> groups = new LinkedHashMap<>();
        if (levels.isEmpty()) groups.put(new ArrayList<>(), new BigDecimal[measures.size()]);
        for (String[] r : model) {
            if (!r[0].equals("fact") || !r[1].equals(cube[1]) || !r[2].equals(cube[2])) continue;
            Map<String, String> fact = new LinkedHashMap<>();
            for (int i = 3; i < r.length; i++) fact.put(r[i].substring(0, r[i].indexOf('=')), r[i].substring(r[i].indexOf('=') + 1));
            boolean inSlice = true;
            for (int i = 0; i < slicer.size(); i += 2) inSlice &= slicer.get(i + 1).equalsIgnoreCase(fact.get(slicer.get(i)));
            if (!inSlice) continue;
            List<String> key = new ArrayList<>();
            for (String level : levels) key.add(fact.get(level));
            BigDecimal[] sums = groups.computeIfAbsent(key, k -> new BigDecimal[measures.size()]);
            for (int i = 0; i < measures.size(); i++) {
                String v = fact.get(measures.get(i));
                if (v != null) sums[i] = sums[i] == null ? new BigDecimal(v) : sums[i].add(new BigDecimal(v));
            }
        }
        List<String> fields = new ArrayList<>(), types = new ArrayList<>();
        for (String u : unique) {
            fields.add(u + ".[MEMBER_CAPTION]");
            types.add("xsd:string");
        }
        for (String measure : measures) {
            fields.add("[Measures].[" + measure + "]");
            types.add("xsd:double");
        }
        List<String[]> rows = new ArrayList<>();
        for (Map.Entry<List<String>, BigDecimal[]> g : groups.entrySet()) {
            List<String> row = new ArrayList<>(g.getKey());
            for (BigDecimal sum : g.getValue()) row.add(sum == null ? null : sum.toPlainString());
            rows.add(row.toArray(new String[0]));
        }
        String[] names = new String[fields.size()];
        for (int i = 0; i < names.length; i++) names[i] = encode(fields.get(i));
        rowset(names, fields.toArray(new String[0]), types.toArray(new String[0]), rows, root);
    }

    /** The model name of a measure ("[Measures].[X]"), or of a level ("[Dim].[Hier].[Level]") of the cube and the levels above it, top first. */
    private static List<String> path(List<String[]> model, String[] cube, String uniqueName)
    {
        for (String[] r : model) {
            if (!r[1].equals(cube[1]) || !r[2].equals(cube[2])) continue;
            if (r[0].equals("measure") && uniqueName.equalsIgnoreCase("[Measures].[" + r[3] + "]")) return List.of(r[3]);
            if (r[0].equals("hierarchy")) {
                List<String> levels = List.of(r[5].split(","));
                for (int i = 0; i < levels.size(); i++) {
                    if (uniqueName.equalsIgnoreCase("[" + r[3] + "].[" + r[4] + "].[" + levels.get(i) + "]")) return levels.subList(0, i + 1);
                }
            }
        }
        throw new IllegalStateException("Query (1, 1) The member '" + uniqueName + "' was not found in the cube '" + cube[2] + "'.");
    }

    private static String last(List<String> path)
    {
        return path.get(path.size() - 1);
    }

    /** The hierarchy of a level's unique name ("[Dim].[Hier]"), to compare. */
    private static String hierarchy(String level)
    {
        return level.substring(0, level.lastIndexOf(".[")).toLowerCase();
    }

    private static void rowset(String[] names, String[] fields, String[] types, List<String[]> rows, StringBuilder root)
    {
        root.append("          <xsd:schema targetNamespace=\"urn:schemas-microsoft-com:xml-analysis:rowset\">\n")
            .append("            <xsd:complexType name=\"row\">\n              <xsd:sequence>\n");
        for (int i = 0; i < names.length; i++) {
            root.append("                <xsd:element minOccurs=\"0\" name=\"").append(names[i]).append("\" sql:field=\"").append(esc(fields[i]))
                .append("\" type=\"").append(types == null ? "xsd:string" : types[i]).append("\"/>\n");
        }
        root.append("              </xsd:sequence>\n            </xsd:complexType>\n          </xsd:schema>\n");
        for (String[] row : rows) {
            root.append("          <row>");
            for (int i = 0; i < names.length; i++) {
                if (row[i] != null) root.append('<').append(names[i]).append('>').append(esc(row[i])).append("</").append(names[i]).append('>');
            }
            root.append("</row>\n");
        }
    }

    /** XML name encoding as SSAS writes column names: "[Measures].[Sales Amount]" gives "_x005B_Measures_x005D_._x005B_Sales_x0020_Amount_x005D_". */
    private static String encode(String name)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-') sb.append(c);
            else sb.append(String.format("_x%04X_", (int) c));
        }
        return sb.toString();
    }

    private static Element child(Element parent, String localName)
    {
        if (parent == null) return null;
        Node n = parent.getFirstChild();
        while (n != null && !(n instanceof Element && (localName == null || localName.equals(n.getLocalName())))) n = n.getNextSibling();
        return (Element) n;
    }

    private static Element next(Element e)
    {
        Node n = e.getNextSibling();
        while (n != null && !(n instanceof Element)) n = n.getNextSibling();
        return (Element) n;
    }

    private static String text(Element e)
    {
        return e == null ? null : e.getTextContent().trim();
    }

    private static String esc(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
