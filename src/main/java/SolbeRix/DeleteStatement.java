/*
 * Holds the parts of a DELETE that its setters fill in; the constructor ignores context, so table,
 * where and source stay null until they are set.
 */
package SolbeRix;

/** DELETE FROM table [WHERE ...], or a delete whose rows come from a source SELECT. */
public class DeleteStatement extends QueryDefinition {
	private TableName table;
	private CriteriaTree where;
	private SelectStatement source;

	public DeleteStatement(Object context) {
	}

	public TableName getTable() {
		return table;
	}

	public void setTable(TableName table) {
		this.table = table;
	}

	/**
	 * This is the SELECT given to setSource, unlike getSource, which describes the target table.
	 */
	public SelectStatement getSourceQuery() {
		return source;
	}

	public void setSource(SelectStatement source) {
		this.source = source;
	}

	public void setWhere(CriteriaTree where) {
		this.where = where;
	}

	@Override
	public CriteriaTree getWhereClause() {
		return where;
	}

	@Override
	public Operation getOperation() {
		return Operation.DELETE;
	}

	@Override
	public TableReference getSource() {
		// Null until setTable gets a name; each call builds a new reference.
		return table == null ? null : new TableReference(table.getCatalog(), table.getSchema(), table.getName());
	}
}
