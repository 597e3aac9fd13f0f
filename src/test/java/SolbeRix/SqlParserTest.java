package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The statement parser and writer: what is written reads back the same; other statements are refused. */
class SqlParserTest {
	@Test
	void writtenSqlReadsBack() {
		String sql = "SELECT DISTINCT a, SUM(\"b c\") AS s, t.* FROM cat.sch.\"my t\" AS t "
				+ "WHERE (a LIKE 'x''%' OR b IN (1, -2.5, @p)) AND NOT (c IS NOT NULL) AND d <> ? AND e = ? "
				+ "GROUP BY a HAVING SUM(\"b c\") > 10 ORDER BY a DESC, s LIMIT 5 OFFSET 2";
		Statement s = Statement.parseSql(sql);
		assertEquals(sql, s.toSql());
		String sub = "SELECT a FROM (SELECT a, SUM(b) AS s FROM t GROUP BY a) AS q WHERE s > 3";
		assertEquals(sub, QueryDefinition.parse(sub).toSql());
		assertEquals("DELETE FROM \"t#Temp\" WHERE x = 1", Statement.parseSql("delete from [t#Temp] where x=1;").toSql());
	}

	@Test
	void badStatementsAreRefused() {
		assertEquals("Expected SELECT or DELETE but found 'UPDATE'.",
				assertThrows(ParseException.class, () -> Statement.parseSql("UPDATE t SET a = 1")).getMessage());
	}
}
