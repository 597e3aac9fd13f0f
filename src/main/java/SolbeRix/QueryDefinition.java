package SolbeRix;

/** A Statement as a query runner holds it: parse, its SELECT and its source table. */
public abstract class QueryDefinition extends Query {
	public static QueryDefinition parse(String sql) {
		return (QueryDefinition)Statement.parseSql(sql);
	}

	public SelectStatement getSelect() {
		return this instanceof SelectStatement ? (SelectStatement)this : null;
	}

	/** The table the statement reads or changes, or null. */
	public abstract TableReference getSource();
}
