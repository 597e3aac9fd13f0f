package SolbeRix;

/**
 * A SelectStatement under the short names SsasMetadataProvider reads: b() the FROM table, j()
 * its name (not its alias), f() the WHERE, d() the select items, a(...) attaches the data source.
 */
public class SelectQuery {
	private final SelectStatement statement;

	public SelectQuery(SelectStatement statement) {
		this.statement = statement;
	}

	public SelectStatement getStatement() {
		return statement;
	}

	public TableReference getTable() {
		return statement.getTable();
	}

	public String getTableName() {
		return statement.getTable() == null ? null : statement.getTable().getName();
	}

	public Filter getWhere() {
		return statement.getWhere();
	}

	public Iterable<Expression> getColumns() {
		return statement.getColumns();
	}

	public void setDataSource(SysTableDataSource dataSource) {
		statement.setDataSource(dataSource);
	}
}
