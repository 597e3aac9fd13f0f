/*
 * Parses one SELECT or DELETE statement by recursive descent over a TokenStream, building
 * statement, criteria and expression objects. The static parse method makes a parser, optionally
 * attaches a ParameterCollection, reads one statement, accepts one trailing semicolon and rejects
 * any tokens left after it. Conditions are read in three levels, OR over AND over NOT, parentheses
 * and predicates, so AND binds tighter than OR. Positional "?" markers are numbered by a counter
 * kept across the whole statement, and a marker with a bound value becomes a literal at parse
 * time.
 */
package SolbeRix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads SELECT (columns, *, FROM a table or a subquery, WHERE, GROUP BY, HAVING, ORDER BY,
 * LIMIT/OFFSET) and DELETE FROM ... WHERE. Conditions: comparisons, [NOT] LIKE, [NOT] IN,
 * IS [NOT] NULL, AND, OR, NOT and parentheses. Values: columns, literals, parameters (@name,
 * ? numbered from 1 as ?1, ?2, ..., bound to their values when these are given) and function calls.
 */
public class SqlParser {
	/**
	 * An unquoted word in this set is not taken as an implicit alias, and SqlWriter quotes any
	 * name matching one case-insensitively.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
		"SELECT", "DELETE", "FROM", "WHERE", "GROUP", "BY", "HAVING", "ORDER", "LIMIT", "OFFSET", "AS",
		"ON", "JOIN", "UNION", "AND", "OR", "NOT", "IN", "IS", "LIKE", "NULL", "ASC", "DESC", "DISTINCT",
		"TRUE", "FALSE"));

	private final TokenStream tokens;
	/**
	 * Only grows while one statement is read, so the third "?" anywhere in it becomes "?3".
	 */
	private int parameterCount;
	private ParameterCollection parameters;

	private SqlParser(String sql) {
		this.tokens = new TokenStream(sql);
	}

	public static Statement parse(String sql) {
		return parse(sql, null);
	}

	/** Reads the statement with its parameters bound: a value that reads as a number is a number, else text. */
	public static Statement parse(String sql, ParameterCollection parameters) {
		SqlParser parser = new SqlParser(sql);
		parser.parameters = parameters;
		Statement statement = parser.statement();
		// The semicolon is optional; "SELECT a FROM t; x" fails at the end check with "Expected
		// end of statement but found 'x'".
		parser.tokens.accept(";");
		if (!parser.tokens.atEnd())
			throw parser.error("end of statement");
		return statement;
	}

	static boolean isKeyword(String word) {
		return KEYWORDS.contains(word.toUpperCase());
	}

	private ParseException error(String expected) {
		Token t = tokens.peek();
		return new ParseException(2, "Expected " + expected + " but found '" + (t.isEnd() ? "end of text" : t.text) + "'.");
	}

	private Statement statement() {
		if (tokens.peek().equals("SELECT"))
			return select();
		if (tokens.accept("DELETE")) {
			tokens.expect("FROM");
			DeleteStatement delete = new DeleteStatement(null);
			delete.setTable(tableName());
			if (tokens.accept("WHERE"))
				delete.setWhere(condition());
			return delete;
		}
		throw error("SELECT or DELETE");
	}

	private SelectStatement select() {
		tokens.expect("SELECT");
		SelectStatement s = new SelectStatement(null);
		s.setDistinct(tokens.accept("DISTINCT"));
		ExpressionList columns = new ExpressionList();
		// A bare "*" leaves the column list empty, which SqlWriter writes back as "*".
		if (!tokens.accept("*")) {
			do {
				Expression e = expression();
				if (tokens.accept("AS"))
					e.setAlias(name());
				else if (tokens.peek().type == Token.NAME && (tokens.peek().quoted || !isKeyword(tokens.peek().text)))
					e.setAlias(name());
				columns.add(e);
			} while (tokens.accept(","));
		}
		s.setColumns(columns);
		if (tokens.accept("FROM")) {
			TableSource table;
			// A subquery in FROM needs an alias, since name() throws when none follows; AS is
			// optional. The source keeps the inner query's table name, or "" when the inner query
			// has no FROM.
			if (tokens.accept("(")) {
				SelectStatement inner = select();
				tokens.expect(")");
				tokens.accept("AS");
				String alias = name();
				TableSource innerTable = inner.getTable();
				table = new TableSource(inner, alias, innerTable == null ? "" : innerTable.getName());
			} else {
				TableName name = tableName();
				String alias = null;
				if (tokens.accept("AS") || (tokens.peek().type == Token.NAME && (tokens.peek().quoted || !isKeyword(tokens.peek().text))))
					alias = name();
				table = new TableSource(name, alias);
			}
			s.setTable(table);
		}
		if (tokens.accept("WHERE"))
			s.setWhere(condition());
		if (tokens.accept("GROUP")) {
			tokens.expect("BY");
			s.setGroupBy(expressionList(), SelectStatement.GROUP_BY_PLAIN);
		}
		if (tokens.accept("HAVING"))
			s.setHaving(condition());
		if (tokens.accept("ORDER")) {
			tokens.expect("BY");
			ExpressionList order = new ExpressionList();
			do {
				Expression e = expression();
				boolean desc = tokens.accept("DESC");
				if (!desc)
					tokens.accept("ASC");
				order.add(new OrderItem(e, desc));
			} while (tokens.accept(","));
			s.setOrderBy(order);
		}
		if (tokens.accept("LIMIT"))
			s.setLimit(expression());
		if (tokens.accept("OFFSET"))
			s.setOffset(expression());
		return s;
	}

	private ExpressionList expressionList() {
		ExpressionList list = new ExpressionList();
		do {
			list.add(expression());
		} while (tokens.accept(","));
		return list;
	}

	private String name() {
		if (tokens.peek().type != Token.NAME)
			throw error("a name");
		return tokens.next().text;
	}

	/** name, schema.name or catalog.schema.name. */
	private TableName tableName() {
		List<String> parts = new ArrayList<String>();
		parts.add(name());
		while (tokens.accept("."))
			parts.add(name());
		if (parts.size() > 3)
			throw new ParseException(2, "Invalid table name " + String.join(".", parts) + ".");
		return partsToTable(parts, parts.size());
	}

	private CriteriaTree condition() {
		CriteriaTree left = conjunction();
		// One conjunction is returned unwrapped, so LogicalCriteria appears only when OR is
		// present; "a=1 OR b=2 AND c=3" gives OR[a=1, AND[b=2, c=3]].
		if (!tokens.peek().equals("OR"))
			return left;
		List<Criteria> parts = new ArrayList<Criteria>();
		parts.add(left);
		while (tokens.accept("OR"))
			parts.add(conjunction());
		return new LogicalCriteria("OR", parts.toArray(new Criteria[0]));
	}

	private CriteriaTree conjunction() {
		CriteriaTree left = negation();
		if (!tokens.peek().equals("AND"))
			return left;
		List<Criteria> parts = new ArrayList<Criteria>();
		parts.add(left);
		while (tokens.accept("AND"))
			parts.add(negation());
		return new LogicalCriteria("AND", parts.toArray(new Criteria[0]));
	}

	private CriteriaTree negation() {
		// NOT recurses into negation, so it covers only the next predicate or parenthesised group,
		// not a following AND.
		if (tokens.accept("NOT"))
			return new LogicalCriteria("NOT", negation());
		if (tokens.accept("(")) {
			CriteriaTree inner = condition();
			tokens.expect(")");
			return inner;
		}
		return predicate();
	}

	private CriteriaTree predicate() {
		Expression left = expression();
		// NOT after the left value is allowed only before LIKE or IN; "a NOT = 1" throws "Expected
		// LIKE or IN".
		boolean not = tokens.accept("NOT");
		if (tokens.accept("LIKE"))
			return new ComparisonCriteria(left, not ? "NOT LIKE" : "LIKE", expression());
		if (tokens.accept("IN")) {
			tokens.expect("(");
			ExpressionList<Expression> values = expressionList();
			tokens.expect(")");
			return new ComparisonCriteria(left, not ? "NOT IN" : "IN", values);
		}
		if (not)
			throw error("LIKE or IN");
		if (tokens.accept("IS")) {
			boolean isNot = tokens.accept("NOT");
			tokens.expect("NULL");
			return new ComparisonCriteria(left, isNot ? "IS NOT NULL" : "IS NULL", (Expression)null);
		}
		Token op = tokens.peek();
		if (op.type == Token.SYMBOL && Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=").contains(op.text)) {
			tokens.next();
			// "!=" is stored as "<>", so both spellings compare alike and are written back as
			// "<>".
			return new ComparisonCriteria(left, op.text.equals("!=") ? "<>" : op.text, expression());
		}
		throw error("a comparison");
	}

	private Expression expression() {
		Token t = tokens.next();
		switch (t.type) {
			case Token.STRING:
				return new Literal(ValueType.STRING, t.text);
			case Token.NUMBER:
				return new Literal(ValueType.NUMBER, t.text);
			case Token.PARAMETER:
				// The number is given here, so both the lookup and the stored literal use "?1",
				// "?2", ...; named markers such as "@name" keep their text.
				String marker = t.text.equals("?") ? "?" + (++parameterCount) : t.text;
				Parameter p = parameters == null ? null : parameters.find(marker);
				if (p != null && p.getValue() != null)
					return new Literal(p.getValue().matches("-?\\d+(\\.\\d+)?") ? ValueType.NUMBER : ValueType.STRING, p.getValue());
				return new Literal(ValueType.PARAMETER, marker);
			case Token.SYMBOL:
				// A minus directly before a number folds into a negative literal; any other symbol
				// than "*" ends in the "Expected a value" error.
				if (t.text.equals("-") && tokens.peek().type == Token.NUMBER)
					return new Literal(ValueType.NUMBER, "-" + tokens.next().text);
				if (t.text.equals("*"))
					return new AllColumnsReference(null);
				break;
			case Token.NAME:
				// NULL, TRUE, FALSE and function calls are recognised only when unquoted, so a
				// quoted NULL reads as a column name.
				if (!t.quoted) {
					if (t.equals("NULL"))
						return new Literal(ValueType.NULL, null);
					if (t.equals("TRUE") || t.equals("FALSE"))
						return new Literal(ValueType.BOOLEAN, t.text.toLowerCase());
					if (tokens.peek().equals("(")) {
						tokens.next();
						ExpressionList<Expression> args = new ExpressionList<Expression>();
						if (!tokens.accept(")")) {
							args = expressionList();
							tokens.expect(")");
						}
						return new FunctionExpression(t.text, args);
					}
				}
				List<String> parts = new ArrayList<String>();
				parts.add(t.text);
				boolean quoted = t.quoted;
				while (tokens.accept(".")) {
					// A trailing ".*", as in "s.t.*", gives an all-columns reference on the table
					// spelled by the parts before it.
					if (tokens.accept("*")) {
						TableName table = partsToTable(parts, parts.size());
						return new AllColumnsReference(new TableSource(table, null));
					}
					Token part = tokens.next();
					if (part.type != Token.NAME)
						throw new ParseException(2, "Expected a name but found '" + part.text + "'.");
					parts.add(part.text);
					quoted = part.quoted;
				}
				// The last part is the column and earlier parts name its table: "s.t.c" gives
				// table s.t and column c; one name has no table.
				TableName table = parts.size() > 1 ? partsToTable(parts, parts.size() - 1) : null;
				return new ColumnReference(table, parts.get(parts.size() - 1), null, null, quoted);
			default:
				break;
		}
		throw new ParseException(2, "Expected a value but found '" + (t.isEnd() ? "end of text" : t.text) + "'.");
	}

	/**
	 * Fills three slots from the right so the last used part is the name: parts [s, t] give (null,
	 * s, t) with count 2 and (null, null, s) with count 1.
	 */
	private static TableName partsToTable(List<String> parts, int count) {
		String[] p = new String[3];
		for (int i = 0; i < count && i < 3; i++)
			p[3 - count + i] = parts.get(i);
		return new TableName(p[0], p[1], p[2]);
	}
}
