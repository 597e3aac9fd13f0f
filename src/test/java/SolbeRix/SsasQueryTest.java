package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start (SsasQuery) against the SSAS stand-in: sys_* tables and cube queries. */
class SsasQueryTest {
	static HttpServer server;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		// A custom catalog column, read once when the sys_catalogs layout is first built.
		Settings.global.set("CustomizedSysCatalogs", new String[] {"Info=DESCRIPTION"});
		server = SsasStandIn.start(0, null, null);
		url = "URL=http://127.0.0.1:" + server.getAddress().getPort() + "/xmla;AuthScheme=NONE";
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	static String run(String connection, String sql, String... parameters) throws Exception {
		String[] args = new String[parameters.length + 2];
		args[0] = connection;
		args[1] = sql;
		System.arraycopy(parameters, 0, args, 2, parameters.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SsasQuery.run(args, new PrintStream(out, true, "UTF-8"));
		return out.toString(StandardCharsets.UTF_8.name());
	}

	@Test
	void catalogsWithCustomColumn() throws Exception {
		assertEquals("CatalogName\tInfo\nSales\tSales of the example company\nInventory\tStock held in the warehouses\n",
				run(url, "SELECT * FROM sys_catalogs"));
	}

	@Test
	void columnsOfCubeWithTypes() throws Exception {
		assertEquals("ColumnName\tDataTypeName\tDataType\n"
				+ "Sales Amount\tdouble\t8\nOrder Quantity\tlong\t-5\nDate Calendar Year\tstring\t12\n"
				+ "Date Calendar Month\tstring\t12\nProduct Category\tstring\t12\n",
				run(url, "SELECT ColumnName, DataTypeName, DataType FROM sys_tablecolumns WHERE TableName = 'Internet Sales'"));
	}

	@Test
	void connectionPropertiesHideSecrets() throws Exception {
		String out = run(url + ";OAuthClientSecret=s3cret;RTK=k3y;User=bob", "SELECT Name, Value FROM sys_connection_props");
		assertTrue(out.startsWith("Name\tValue\n"));
		assertTrue(out.contains("\nUser\tbob\n") && out.contains("\nAuth Scheme\tNONE\n"), out);
		assertFalse(out.contains("s3cret") || out.contains("k3y"), out);
	}

	@Test
	void informationRefusesLicence() throws Exception {
		String[] lines = run(url, "SELECT Product, License FROM sys_information").split("\n");
		assertEquals(2, lines.length);
		assertTrue(lines[1].contains("No valid license"), lines[1]);
	}

	@Test
	void refusedStatements() {
		Exception e = assertThrows(OlapException.class, () -> run(url, "DELETE FROM sys_tables"));
		assertEquals("Only SELECT queries can be executed on metadata tables.", e.getMessage());
		e = assertThrows(OlapException.class, () -> run(url, "SELECT * FROM sys_nothing"));
		assertEquals("The table [sys_nothing] does not exist.", e.getMessage());
		e = assertThrows(OlapException.class, () -> run(url, "SELECT Nope FROM sys_tables"));
		assertEquals("The column [Nope] does not exist in the table [sys_tables].", e.getMessage());
	}

	@Test
	void whereFiltersAndParameters() throws Exception {
		assertEquals("TableName\nInternet Sales\nReseller Sales\n",
				run(url, "SELECT TableName FROM sys_tables WHERE TableName LIKE '%sales' AND NOT TableName IS NULL"));
		assertEquals("TableName\nStock\n", run(url, "SELECT TableName FROM sys_tables WHERE TableName = @t", "t=Stock"));
		assertEquals("ColumnName\nDate Calendar Year\n",
				run(url, "SELECT ColumnName FROM sys_tablecolumns WHERE ColumnName LIKE '%year'"));
		assertEquals("TableName\n", run(url, "SELECT TableName FROM sys_tables WHERE 1 = 0"));
		assertEquals("TableName\n", run(url, "SELECT TableName FROM sys_tables WHERE TableName = NULL"));
		assertEquals("Date Calendar Year\tSales Amount\n2023\t80.25\n2024\t45.50\n", run(url + ";Catalog=Sales",
				"SELECT [Date Calendar Year], [Sales Amount] FROM [Internet Sales] WHERE [Product Category] = @c", "c=Clothing"));
		Exception e = assertThrows(OlapException.class, () -> run(url, "SELECT TableName FROM sys_tables WHERE TableName = @x"));
		assertEquals("Parameter @x was not found in the parameter collection.", e.getMessage());
	}

	@Test
	void orderLimitAndAggregates() throws Exception {
		assertEquals("TableName\nStock\n", run(url, "SELECT TableName FROM sys_tables ORDER BY TableName DESC LIMIT 1"));
		assertEquals("COUNT\n62\n", run(url, "SELECT COUNT(*) FROM sys_connection_props"));
	}

	@Test
	void layoutWithoutRows() throws Exception {
		SsasConnection connection = new SsasConnection(url);
		SsasMetadataProvider provider = new SsasMetadataProvider(connection);
		ResultSet rs = provider.execute(new Request(Statement.parseSql("SELECT TableName, TableType FROM sys_tables")),
				new ParameterCollection(), RowLimit.SCHEMA_ONLY);
		assertEquals("TableName TableType", rs.getColumns()[0].getName() + " " + rs.getColumns()[1].getName());
		assertFalse(rs.next());
		// Cubes have no key column.
		assertEquals("", SsasMetadataProvider.getIdColumnName(new TableReference("Sales", "Model", "Stock"), connection));
	}

	@Test
	void measureByLevelSlicedByAnother() throws Exception {
		assertEquals("Product Category\tamount\nBikes\t3600.50\nClothing\t80.25\n", run(url + ";Catalog=Sales",
				"SELECT [Product Category], [Sales Amount] AS amount FROM [Internet Sales] WHERE [Date Calendar Year] = '2023'"));
	}

	@Test
	void cubesAreNotUpdateable() throws Exception {
		assertEquals("TableName\tIsUpdateable\nStock\tfalse\n", run(url, "SELECT TableName, IsUpdateable FROM sys_tablesviews WHERE TableName = 'Stock'"));
	}

	@Test
	void levelsOfOneHierarchyAndConditionsOnRowsAsSsasTakesThem() throws Exception {
		String sales = url + ";Catalog=Sales";
		assertEquals("Date Calendar Year\tDate Calendar Month\tSales Amount\n2023\tJanuary 2023\t1280.75\n2023\tFebruary 2023\t2400.00\n"
				+ "2024\tJanuary 2024\t1500.00\n2024\tMarch 2024\t45.50\n",
				run(sales, "SELECT [Date Calendar Year], [Date Calendar Month], [Sales Amount] FROM [Internet Sales]"));
		assertEquals("Sales Amount\tOrder Quantity\tDate Calendar Year\tDate Calendar Month\tProduct Category\n"
				+ "1200.50\t2\t2023\tJanuary 2023\tBikes\n2400.00\t4\t2023\tFebruary 2023\tBikes\n1500.00\t2\t2024\tJanuary 2024\tBikes\n",
				run(sales, "SELECT * FROM [Internet Sales] WHERE [Product Category] = 'Bikes'"));
		assertEquals("Date Calendar Month\tSales Amount\nJanuary 2024\t1500.00\nMarch 2024\t45.50\n",
				run(sales, "SELECT [Date Calendar Month], [Sales Amount] FROM [Internet Sales] WHERE [Date Calendar Year] = '2024'"));
	}

	@Test
	void mdxPassesAsIs() throws Exception {
		assertEquals("[Measures].[Units]\n200\n",
				run(url + ";UseMDX=true", "SELECT {[Measures].[Units]} ON COLUMNS FROM [Stock]"));
	}
}
