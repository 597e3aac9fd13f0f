package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The statement parser and writer: what is written reads back the same, and WHERE values. */
class SqlParserTest {
	@Test
	void writtenSqlReadsBack() {
		String sql = "SELECT DISTINCT a, SUM(\"b c\") AS s, t.* FROM cat.sch.\"my t\" AS t "
				+ "WHERE (a LIKE 'x''%' OR b IN (1, -2.5, @p)) AND NOT (c IS NOT NULL) AND d <> ? AND e = ? "
				+ "GROUP BY a HAVING SUM(\"b c\") > 10 ORDER BY a DESC, s LIMIT 5 OFFSET 2";
		Statement s = Statement.b(sql);
		assertEquals(sql, s.toSql());
		assertEquals(sql, Statement.b(s.toSql()).toSql());
		TableReference from = s.g().b();
		assertEquals("cat|sch|my t|my t", from.a() + "|" + from.b() + "|" + from.c() + "|" + s.g().j());
		String sub = "SELECT a FROM (SELECT a, SUM(b) AS s FROM t GROUP BY a) AS q WHERE s > 3";
		assertEquals(sub, QueryDefinition.parse(sub).toSql());
		assertEquals("DELETE FROM \"t#Temp\" WHERE x = 1", Statement.b("delete from [t#Temp] where x=1;").toSql());
	}

	@Test
	void parametersAreNumberedInOrder() {
		ComparisonCriteria e = (ComparisonCriteria)((LogicalCriteria)Statement.b("SELECT a FROM t WHERE a = ? AND b = ?")
				.getWhereClause()).getParts()[1];
		assertTrue(OperandUtils.a(e.h()));
		assertEquals("?2", ((Literal)e.h()).d());
	}

	@Test
	void whereWithoutRowIsFalseOnlyForConstants() {
		assertFalse(Statement.b("SELECT a FROM t WHERE a = 'x' OR NOT b IN (1)").getWhereClause().c().equals(false));
		assertTrue(Statement.b("SELECT a FROM t WHERE 1 = 0 AND a = 'x'").getWhereClause().c().equals(false));
		assertTrue(Statement.b("SELECT a FROM t WHERE NOT (2 >= 10)").getWhereClause().c().equals(true));
		assertTrue(Statement.b("SELECT a FROM t WHERE NULL = 1 OR 'A' = 'a'").getWhereClause().c().equals(true));
	}

	@Test
	void badStatementsAreRefused() {
		assertEquals("Expected SELECT or DELETE but found 'UPDATE'.",
				assertThrows(ParseException.class, () -> Statement.b("UPDATE t SET a = 1")).getMessage());
		assertEquals("Expected a comparison but found 'end of text'.",
				assertThrows(ParseException.class, () -> Statement.b("SELECT a FROM t WHERE a")).getMessage());
		assertThrows(ParseException.class, () -> Statement.b("SELECT 'open FROM t"));
		assertThrows(ParseException.class, () -> Statement.b("SELECT a FROM t x y"));
	}
}
