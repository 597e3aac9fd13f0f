/*
 * Turns parsed SELECT and DELETE statements back into SQL text, appending each write to one
 * buffer, so several calls run together with no separator. writeSelect, writeCriteria and
 * writeExpression call one another for subqueries, nested conditions and function arguments, and
 * throw a ParseException for any type they cannot write.
 */
package SolbeRix;

import java.util.regex.Pattern;

/**
 * Writes statements back to SQL text that SqlParser reads again. Names that are not plain
 * lower-case identifiers, or that are keywords, are written in double quotes, so a database that
 * folds unquoted names to lower case (the cache) reads each name as it is spelled.
 */
public class SqlWriter {
	private static final Pattern PLAIN = Pattern.compile("[a-z_][a-z0-9_]*");
	private final StringBuilder sql = new StringBuilder();

	public static SqlWriter create() {
		return new SqlWriter();
	}

	public void write(SqlStatement statement) {
		if (statement instanceof SelectStatement)
			writeSelect((SelectStatement)statement, sql);
		else if (statement instanceof DeleteStatement)
			writeDelete((DeleteStatement)statement, sql);
		else
			throw new ParseException(4, "Cannot write " + statement.getOperation() + " statements.");
	}

	public String toSql() {
		return sql.toString();
	}

	/**
	 * Unlike table(), every part is quoted whether it needs it or not.
	 */
	public String quoteTable(TableName table) {
		StringBuilder sb = new StringBuilder();
		if (table.getCatalog() != null)
			sb.append(quote(table.getCatalog())).append('.');
		if (table.getSchema() != null)
			sb.append(quote(table.getSchema())).append('.');
		return sb.append(quote(table.getName())).toString();
	}

	static String quote(String name) {
		return IdentifierQuoter.POSTGRES.quote(name);
	}

	static String name(String name) {
		// Names matching PLAIN that are not keywords stay bare: "order_id" stays as is, while
		// "OrderId" and "order" are quoted.
		return PLAIN.matcher(name).matches() && !SqlParser.isKeyword(name) ? name : quote(name);
	}

	private static String table(TableName table) {
		StringBuilder sb = new StringBuilder();
		if (table.getCatalog() != null)
			sb.append(name(table.getCatalog())).append('.');
		if (table.getSchema() != null)
			sb.append(name(table.getSchema())).append('.');
		return sb.append(name(table.getName())).toString();
	}

	private static void writeSelect(SelectStatement s, StringBuilder sb) {
		sb.append("SELECT ");
		if (s.isDistinct())
			sb.append("DISTINCT ");
		if (s.getColumns().isEmpty())
			sb.append('*');
		for (int i = 0; i < s.getColumns().size(); i++) {
			Expression e = (Expression)s.getColumns().get(i);
			if (i > 0)
				sb.append(", ");
			writeExpression(e, sb);
			// An alias equal to its column's name is dropped, so "a AS a" becomes "a"; other
			// aliases follow AS.
			if (e.hasAlias() && !(e instanceof ColumnReference && e.getAlias().equals(e.getName())))
				sb.append(" AS ").append(name(e.getAlias()));
		}
		// The first table follows FROM and later ones a comma; a source with an inner query is
		// written as its own SELECT in parentheses.
		for (int i = 0; i < s.getTables().size(); i++) {
			TableName t = (TableName)s.getTables().get(i);
			TableSource ts = t instanceof TableSource ? (TableSource)t : null;
			sb.append(i == 0 ? " FROM " : ", ");
			if (ts != null && ts.hasInnerTable()) {
				sb.append('(');
				writeSelect(ts.getInner(), sb);
				sb.append(')');
			} else {
				sb.append(table(t));
			}
			if (ts != null && ts.getAlias() != null)
				sb.append(" AS ").append(name(ts.getAlias()));
		}
		if (s.getWhere() != null) {
			sb.append(" WHERE ");
			writeCriteria(s.getWhere(), sb);
		}
		writeList(" GROUP BY ", s.getGroupBy(), sb);
		if (s.getHaving() != null) {
			sb.append(" HAVING ");
			writeCriteria(s.getHaving(), sb);
		}
		writeList(" ORDER BY ", s.getOrderBy(), sb);
		if (s.getLimit() != null) {
			sb.append(" LIMIT ");
			// LIMIT and OFFSET go through writeCriteria, which hands an Expression on to
			// writeExpression.
			writeCriteria(s.getLimit(), sb);
		}
		if (s.getOffset() != null) {
			sb.append(" OFFSET ");
			writeCriteria(s.getOffset(), sb);
		}
	}

	private static void writeDelete(DeleteStatement s, StringBuilder sb) {
		sb.append("DELETE FROM ").append(table(s.getTable()));
		if (s.getWhereClause() != null) {
			sb.append(" WHERE ");
			writeCriteria(s.getWhereClause(), sb);
		}
		SelectStatement source = s.getSourceQuery();
		// With source columns a and b and a WHERE of x = 1 this gives "DELETE FROM t WHERE x = 1
		// AND (a, b) IN (SELECT a, b FROM s)".
		if (source != null) {
			// The rows to delete are those whose columns equal a row of the source query.
			sb.append(s.getWhereClause() == null ? " WHERE (" : " AND (");
			for (int i = 0; i < source.getColumns().size(); i++) {
				if (i > 0)
					sb.append(", ");
				writeExpression((Expression)source.getColumns().get(i), sb);
			}
			sb.append(") IN (");
			writeSelect(source, sb);
			sb.append(')');
		}
	}

	private static void writeList(String keyword, ExpressionList list, StringBuilder sb) {
		if (list == null || list.isEmpty())
			return;
		sb.append(keyword);
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				sb.append(", ");
			writeExpression((Expression)list.get(i), sb);
		}
	}

	static void writeCriteria(Criteria c, StringBuilder sb) {
		if (c instanceof Expression) {
			writeExpression((Expression)c, sb);
		} else if (c instanceof ComparisonCriteria) {
			ComparisonCriteria cc = (ComparisonCriteria)c;
			writeExpression(cc.getLeft(), sb);
			String op = cc.getOperator();
			sb.append(' ').append(op);
			// endsWith("IN") covers both IN and NOT IN, which take a parenthesised list; IS NULL
			// and IS NOT NULL take no right side.
			if (op.endsWith("IN")) {
				sb.append(" (");
				for (int i = 0; i < cc.getValues().size(); i++) {
					if (i > 0)
						sb.append(", ");
					writeExpression(cc.getValues().get(i), sb);
				}
				sb.append(')');
			} else if (!op.startsWith("IS ")) {
				sb.append(' ');
				writeExpression(cc.getRight(), sb);
			}
		} else if (c instanceof LogicalCriteria) {
			LogicalCriteria lc = (LogicalCriteria)c;
			// NOT wraps its single part in parentheses, so NOT over an AND keeps its scope.
			if (lc.getOperator().equals("NOT")) {
				sb.append("NOT (");
				writeCriteria(lc.getParts()[0], sb);
				sb.append(')');
				return;
			}
			for (int i = 0; i < lc.getParts().length; i++) {
				if (i > 0)
					sb.append(' ').append(lc.getOperator()).append(' ');
				// AND/OR parts are parenthesised to keep grouping: OR[a = 1, AND[b = 2, c = 3]]
				// writes "a = 1 OR (b = 2 AND c = 3)". NOT parts are not wrapped, as they bring
				// their own parentheses.
				boolean nested = lc.getParts()[i] instanceof LogicalCriteria && !((LogicalCriteria)lc.getParts()[i]).getOperator().equals("NOT");
				if (nested)
					sb.append('(');
				writeCriteria(lc.getParts()[i], sb);
				if (nested)
					sb.append(')');
			}
		} else {
			throw new ParseException(4, "Cannot write " + c.getClass().getSimpleName() + ".");
		}
	}

	static void writeExpression(Expression e, StringBuilder sb) {
		if (e instanceof AllColumnsReference) {
			if (e.getTable() != null && e.getTable().getName() != null)
				sb.append(table(e.getTable())).append('.');
			sb.append('*');
		} else if (e instanceof ColumnReference) {
			if (e.getTable() != null && e.getTable().getName() != null) {
				TableName t = e.getTable();
				// The qualifier is the table's alias when it has one, otherwise the table's name.
				sb.append(t instanceof TableSource && ((TableSource)t).getAlias() != null ? name(((TableSource)t).getAlias()) : table(t)).append('.');
			}
			sb.append(name(e.getName()));
		} else if (e instanceof Literal) {
			Literal l = (Literal)e;
			if (l.getType() == ValueType.PARAMETER) {
				// Numbered markers are written as a plain "?", and since SqlParser numbers them by
				// position, reading the text again gives the same numbers; named markers keep
				// their text.
				sb.append(l.getValue().startsWith("?") ? "?" : l.getValue());
				return;
			}
			Value v = l.evaluate();
			if (v.isNull())
				sb.append("NULL");
			else if (v.getType() == ValueType.STRING || v.getType() == ValueType.DATETIME)
				sb.append('\'').append(v.toText(null).replace("'", "''")).append('\'');
			else
				sb.append(v.toText(null));
		} else if (e instanceof FunctionExpression) {
			FunctionExpression f = (FunctionExpression)e;
			// The function name is written as parsed, without quoting.
			sb.append(f.getName()).append('(');
			for (int i = 0; i < f.getArguments().size(); i++) {
				if (i > 0)
					sb.append(", ");
				writeExpression(f.getArguments().get(i), sb);
			}
			sb.append(')');
		} else if (e instanceof OrderItem) {
			writeExpression(((OrderItem)e).getExpression(), sb);
			if (((OrderItem)e).isDescending())
				sb.append(" DESC");
		} else {
			throw new ParseException(4, "Cannot write " + e.getClass().getSimpleName() + ".");
		}
	}
}
