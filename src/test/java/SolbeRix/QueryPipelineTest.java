/*
 * Sends SQL through SsasQuery and QueryExecutor to an XMLA server from SsasStandIn that serves the
 * Sales catalog, and compares the tab-separated output. Both run and print render a header line of
 * column names followed by one line per row, so the expected strings read as small tables. One
 * shared server serves most tests. autoCache also needs a local PostgreSQL and starts its own
 * server, so it can stop it and show that answers come from the cached copy. In the data, Sales
 * Amount comes to 5100.50 for Bikes and 125.75 for Clothing.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** HAVING, row functions, DELETE, views and AutoCache, from the start against the SSAS stand-in. */
class QueryPipelineTest {
	/**
	 * Shared by all tests: started once before any of them and stopped after all.
	 */
	static HttpServer server;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port; url is then built from the port actually bound.
		server = SsasStandIn.start(0, null, null);
		url = "URL=http://127.0.0.1:" + server.getAddress().getPort() + "/xmla;AuthScheme=NONE;Catalog=Sales";
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/**
	 * Passes the connection string and SQL as the two command-line arguments and returns what was
	 * printed. The output is decoded as UTF-8 to match the PrintStream.
	 */
	static String run(String connection, String sql) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SsasQuery.run(new String[] {connection, sql}, new PrintStream(out, true, "UTF-8"));
		return out.toString(StandardCharsets.UTF_8.name());
	}

	@Test
	void having() throws Exception {
		// Clothing's 125.75 fails the HAVING test, which leaves only Bikes.
		assertEquals("Product Category\tTotal\nBikes\t5100.50\n", run(url, "SELECT [Product Category], SUM([Sales Amount]) AS Total FROM [Internet Sales] GROUP BY [Product Category] HAVING SUM([Sales Amount]) > 1000"));
	}

	@Test
	void functions() throws Exception {
		// Rounding to 0 places turns 5100.50 into 5101.0 and 125.75 into 126.0. ENDSWITH gives 1
		// for "Bikes" and 0 for "Clothing".
		assertEquals("Product Category\tAmount\tS\nBikes\t5101.0\t1\nClothing\t126.0\t0\n", run(url, "SELECT [Product Category], ROUND([Sales Amount], 0) AS Amount, ENDSWITH([Product Category], 's') AS S FROM [Internet Sales]"));
	}

	@Test
	void delete() throws Exception {
		OlapException e = assertThrows(OlapException.class, () -> run(url, "DELETE FROM [Internet Sales]"));
		assertEquals("The provider does not allow the DELETE operation.", e.getMessage());
	}

	/**
	 * Same layout as run's output, built from a ResultSet in hand. Values go through
	 * StringBuilder.append, so a null shows as "null".
	 */
	static String print(ResultSet rs) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (ColumnInfo c : rs.getColumns()) sb.append(sb.length() == 0 ? "" : "\t").append(c.getName());
		sb.append('\n');
		while (rs.next()) {
			for (int i = 0; i < rs.getColumns().length; i++) sb.append(i == 0 ? "" : "\t").append(rs.getValue(i));
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	void view() throws Exception {
		SsasConnection conn = new SsasConnection(url);
		// The view is added as a rule on this connection's table catalog, so only queries made
		// through conn can see it.
		conn.getTableCatalog().addRule(new ViewRule(conn).addView("Bikes",
				"SELECT [Date Calendar Year] AS Year, [Sales Amount] FROM [Internet Sales] WHERE [Product Category] = 'Bikes'"));
		SsasMetadataProvider provider = new SsasMetadataProvider(conn);
		assertEquals("CatalogName\tSchemaName\tTableName\tTableType\tDescription\tIsUpdateable\nSales\tModel\tBikes\tVIEW\tnull\tfalse\n",
				print(provider.execute(new Request(Statement.parseSql("SELECT * FROM sys_views")), new ParameterCollection(), 0)));
		assertEquals("SchemaName\tColumnName\tDataTypeName\nModel\tYear\tstring\nModel\tSales Amount\tdouble\n",
				print(provider.execute(new Request(Statement.parseSql("SELECT SchemaName, ColumnName, DataTypeName FROM sys_viewcolumns WHERE TableName = 'Bikes'")), new ParameterCollection(), 0)));
		// Year = '2023' filters the view's rows; the 2023 Bikes sales are 3600.50.
		assertEquals("Year\tSales Amount\n2023\t3600.50\n", print(QueryExecutor.run(conn, (SqlStatement) Statement.parseSql("SELECT Year, [Sales Amount] FROM Bikes WHERE Year = '2023'"))));
		// The two yearly sums add up to 5100.50, the Bikes total.
		assertEquals("T\n3600.50\n1500.00\n", print(QueryExecutor.run(conn, (SqlStatement) Statement.parseSql("SELECT SUM([Sales Amount]) AS T FROM Bikes GROUP BY Year"))));
		// LIKE 'B%' matches the Bikes view, so its two columns are listed.
		assertEquals("ColumnName\nYear\nSales Amount\n", print(provider.execute(new Request(Statement.parseSql(
				"SELECT ColumnName FROM sys_viewcolumns WHERE TableName LIKE 'B%'")), new ParameterCollection(), 0)));
	}

	@Test
	void autoCache() throws Exception {
		// Same database as PostgreSqlDialectTest, from the same variable and default port.
		String port = System.getenv().getOrDefault("PGCACHE_PORT", "55432");
		String jdbc = "jdbc:postgresql://127.0.0.1:" + port + "/postgres?user=postgres";
		try (java.sql.Connection db = java.sql.DriverManager.getConnection(jdbc); java.sql.Statement st = db.createStatement()) {
			// An older copy lacking a column, with no load time: it is reloaded and given the column.
			st.executeUpdate("DROP TABLE IF EXISTS \"Sales.Reseller Sales\", cache_status");
			st.executeUpdate("CREATE TABLE \"Sales.Reseller Sales\" (\"Sales Amount\" numeric(18,2))");
		}
		// A server of its own, so stopping it leaves the shared one running for other tests.
		HttpServer own = SsasStandIn.start(0, null, null);
		// The cache settings name the PostgreSQL JDBC driver and the same database prepared above.
		String cs = "URL=http://127.0.0.1:" + own.getAddress().getPort() + "/xmla;AuthScheme=NONE;Catalog=Sales;AutoCache=true;"
				+ "CacheDriver=org.postgresql.Driver;CacheConnection=" + jdbc;
		String sql = "SELECT [Sales_Territory Country] AS Country, [Sales Amount] FROM [Reseller Sales]";
		// The first run fills the copy from the server.
		String first = run(cs, sql);
		// The copy is the Sales catalog's: another catalog's cube of that name is not answered from it.
		OlapException other = assertThrows(OlapException.class, () -> run(cs.replace("Catalog=Sales", "Catalog=Inventory"), sql));
		assertEquals("The cube [Reseller Sales] was not found in any catalog.", other.getMessage());
		// The same header and values as without the cache.
		assertEquals("Units\tWarehouse\n120\tNorth\n80\tSouth\n", run(cs.replace("Catalog=Sales", "Catalog=Inventory"), "SELECT * FROM [Stock] ORDER BY Units DESC"));
		// From here on the XMLA server is gone, so answers can only come from the copy in
		// PostgreSQL.
		own.stop(0);
		assertEquals("Country\tSales Amount\nFrance\t10000.00\nGermany\t7500.00\n", first);
		// Two rows with the country filled show that the reloaded table gained the column it
		// lacked.
		try (java.sql.Connection db = java.sql.DriverManager.getConnection(jdbc); java.sql.Statement st = db.createStatement();
				java.sql.ResultSet rs = st.executeQuery("SELECT count(*) FROM \"Sales.Reseller Sales\" WHERE \"Sales_Territory Country\" IS NOT NULL")) {
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
		// Within the tolerance the stopped server is not needed; past it the table is reloaded.
		assertEquals(first, run(cs, sql));
		// The WHERE clause also works on the copy: France's 10000.00 is above 8000, Germany's
		// 7500.00 is not.
		assertEquals("Country\tSales Amount\nFrance\t10000.00\n", run(cs, sql + " WHERE [Sales Amount] > 8000"));
		// A tolerance of 0 forces a reload, which fails because the server is stopped.
		OlapException e = assertThrows(OlapException.class, () -> run(cs + ";CacheTolerance=0", sql));
		assertTrue(e.getMessage().startsWith("Could not reach the server"), e.getMessage());
	}

	@Test
	void havingWithOrderByAnotherAggregate() throws Exception {
		// Both categories pass the HAVING test. Ordering by ascending SUM puts Clothing (125.75)
		// before Bikes (5100.50), even though that sum is not selected.
		assertEquals("Cat\nClothing\nBikes\n", run(url, "SELECT [Product Category] AS Cat FROM [Internet Sales] "
				+ "GROUP BY [Product Category] HAVING SUM([Order Quantity]) >= 4 ORDER BY SUM([Sales Amount])"));
	}

	@Test
	void aggregateUnderRowFunction() throws Exception {
		// ROUND is applied to each group's sum: 5100.50 becomes 5101.0 and 125.75 becomes 126.0.
		assertEquals("Product Category\tR\nBikes\t5101.0\nClothing\t126.0\n", run(url,
				"SELECT [Product Category], ROUND(SUM([Sales Amount]), 0) AS R FROM [Internet Sales] GROUP BY [Product Category]"));
	}

	@Test
	void sumsByLevelNotSelectedAndWithoutGroupBy() throws Exception {
		// Grouping by a level that is not selected still gives one row per category. Without GROUP
		// BY, the result is one row, 5100.50 + 125.75 = 5226.25, headed SUM.
		assertEquals("T\n5100.50\n125.75\n", run(url, "SELECT SUM([Sales Amount]) AS T FROM [Internet Sales] GROUP BY [Product Category]"));
		assertEquals("SUM\n5226.25\n", run(url, "SELECT SUM([Sales Amount]) FROM [Internet Sales]"));
	}

	@Test
	void orderByAliasAndLimit() throws Exception {
		// DESC with LIMIT 1 keeps only the larger row, Bikes.
		assertEquals("Product Category\tSales Amount\nBikes\t5100.50\n",
				run(url, "SELECT [Product Category], [Sales Amount] FROM [Internet Sales] ORDER BY [Sales Amount] DESC LIMIT 1"));
		// Rounding to -2 places rounds to hundreds: 125.75 becomes 100.0 and 5100.50 becomes
		// 5100.0. The rows are then ordered by the alias A.
		assertEquals("Product Category\tA\nClothing\t100.0\nBikes\t5100.0\n",
				run(url, "SELECT [Product Category], ROUND([Sales Amount], -2) AS A FROM [Internet Sales] ORDER BY A"));
	}

	@Test
	void functionsInWhereAndWithoutTable() throws Exception {
		// Of the two categories, only "Clothing" ends with g.
		assertEquals("Product Category\nClothing\n", run(url, "SELECT [Product Category] FROM [Internet Sales] WHERE ENDSWITH([Product Category], 'g') = 1"));
		// A query without FROM still yields one row.
		assertEquals("p\n1024.0\n", run(url, "SELECT POWER(2, 10) AS p"));
		OlapException e = assertThrows(OlapException.class, () -> run(url, "SELECT ENDSWITH([Product Category]) FROM [Internet Sales]"));
		assertEquals("Two parameters are required.", e.getMessage());
	}

	@Test
	void schemaOnly() throws Exception {
		// The calls come in order: setConnection and setStatement, then prepare, then execute.
		// With schemaOnly the result carries the columns, named by their aliases, but no rows.
		QueryExecutor q = new QueryExecutor();
		q.setConnection(new SsasConnection(url));
		q.setStatement((SqlStatement) Statement.parseSql("SELECT [Product Category] AS Cat, ROUND([Sales Amount], 1) AS R FROM [Internet Sales]"));
		q.prepare();
		QueryOptions o = new QueryOptions();
		o.schemaOnly = true;
		assertEquals("Cat\tR\n", print(q.execute(o)));
	}
}
