package SolbeRix;

/**
 * A parsed SQL statement. SqlStatement, StatementBase, Query and QueryDefinition are the same
 * thing under the names other parts use; SelectStatement and DeleteStatement are the kinds.
 * getSelectQuery() is the SELECT (null for other kinds), getOperation() the kind, parseSql(sql)
 * parses.
 */
public abstract class Statement {
	public static Statement parseSql(String sql) {
		return SqlParser.parse(sql);
	}

	public SelectQuery getSelectQuery() {
		return null;
	}

	public abstract Operation getOperation();

	/** The WHERE, or null when there is none. */
	public abstract CriteriaTree getWhereClause();

	public QueryFilter toQueryFilter() {
		return new QueryFilter(getWhereClause());
	}

	/** The statement's cache directive; this parser reads none, so it is null. */
	public String getCacheDirective() {
		return null;
	}

	public String toSql() {
		SqlWriter writer = SqlWriter.create();
		writer.write((SqlStatement)this);
		return writer.toSql();
	}

	@Override
	public String toString() {
		return toSql();
	}
}
