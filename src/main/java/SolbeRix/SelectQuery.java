package SolbeRix;

/**
 * A SelectStatement as SsasMetadataProvider reads it: getTable() the FROM table, getTableName()
 * its name (not its alias), getWhere() the WHERE, getColumns() the select items, setDataSource(...)
 * attaches the data source.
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
