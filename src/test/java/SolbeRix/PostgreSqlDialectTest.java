/*
 * Runs DDL that PostgreSqlDialect parses and writes against a local PostgreSQL server, then reads
 * the resulting columns back from information_schema. Each clause is parsed from a TokenStream,
 * turned back into SQL by the dialect and appended to ALTER TABLE, so every parse-and-write pair
 * must yield SQL the server accepts. The second test needs no server; it checks the forms the
 * dialect refuses.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import org.junit.jupiter.api.Test;

/** PostgreSqlDialect's ALTER TABLE clauses, parsed and written, run on PostgreSQL. */
class PostgreSqlDialectTest {
	/**
	 * The port comes from PGCACHE_PORT, or 55432 when that is unset.
	 */
	static final String JDBC = "jdbc:postgresql://127.0.0.1:" + System.getenv().getOrDefault("PGCACHE_PORT", "55432") + "/postgres?user=postgres";

	/**
	 * Lists the columns of "ddl test" in ordinal order as name, type and maximum length, each
	 * ended by ";". A column with no length, such as integer, prints null, giving "id integer
	 * null;".
	 */
	static String columns(Connection db) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (java.sql.ResultSet rs = db.createStatement().executeQuery("SELECT column_name, data_type, character_maximum_length FROM information_schema.columns "
				+ "WHERE table_name = 'ddl test' ORDER BY ordinal_position")) {
			while (rs.next()) sb.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3)).append(';');
		}
		return sb.toString();
	}

	@Test
	void alterTableOnPostgres() throws Exception {
		PostgreSqlDialect d = new PostgreSqlDialect();
		try (Connection db = DriverManager.getConnection(JDBC)) {
			// Dropping first lets the test run again after an earlier run left the table behind.
			db.createStatement().executeUpdate("DROP TABLE IF EXISTS \"ddl test\"");
			ColumnDefinition id = d.parseColumnDefinition(new TokenStream("id integer AUTO_INCREMENT PRIMARY KEY"));
			ExpressionList<ColumnDefinition> cols = new ExpressionList<ColumnDefinition>();
			cols.add(id);
			// primaryKeyClause writes the key from the list of column definitions, next to the
			// column itself.
			db.createStatement().executeUpdate("CREATE TABLE \"ddl test\" (" + d.columnDefinition(id) + ", " + d.primaryKeyClause(cols) + ")");
			// Adds two columns, one with the COLUMN keyword and one without, widens the first from
			// 20 to 40, and renames both. It then drops total; IF EXISTS makes dropping the absent
			// "missing" no error.
			for (String clause : new String[] {"ADD COLUMN \"Old Name\" character varying(20)", "ADD amount double precision",
					"ALTER COLUMN \"Old Name\" SET DATA TYPE varchar(40)", "RENAME COLUMN \"Old Name\" TO name", "RENAME amount TO total",
					"DROP COLUMN IF EXISTS total", "DROP COLUMN IF EXISTS missing"}) {
				db.createStatement().executeUpdate("ALTER TABLE \"ddl test\"" + d.alterTableClause(d.parseAlterClause(new TokenStream(clause))));
			}
			assertEquals("id integer null;name character varying 40;", columns(db));
			// Clears a table left by an earlier run, so the rename cannot collide with it.
			db.createStatement().executeUpdate("DROP TABLE IF EXISTS \"ddl renamed\"");
			db.createStatement().executeUpdate("ALTER TABLE \"ddl test\"" + d.alterTableClause(d.parseAlterClause(new TokenStream("RENAME TO \"ddl renamed\""))));
			// This succeeds only if the table now exists under its new name.
			db.createStatement().executeQuery("SELECT id, name FROM \"ddl renamed\"").close();
		}
	}

	@Test
	void refusedForms() throws Exception {
		PostgreSqlDialect d = new PostgreSqlDialect();
		// parseAlterClause returns null for forms it doesn't take, here dropping a default and
		// changing the owner.
		assertNull(d.parseAlterClause(new TokenStream("ALTER COLUMN a DROP DEFAULT")));
		assertNull(d.parseAlterClause(new TokenStream("OWNER TO someone")));
		OlapException e = assertThrows(OlapException.class, () -> d.columnDefinition(d.parseColumnDefinition(new TokenStream("a varchar(5) AUTO_INCREMENT"))));
		assertEquals("The datatype \"varchar\" does not support auto increment.", e.getMessage());
		// An ADD COLUMN action with an empty column list cannot be written.
		assertThrows(OlapException.class, () -> d.alterTableClause(new AddColumnAction(new ExpressionList(), false, false)));
	}
}
