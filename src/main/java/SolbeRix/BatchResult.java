package SolbeRix;

import java.util.List;

/**
 * The result of the last batch statement: getTable() its table, getRows() per-row results (Id,
 * Success, ErrorStatusCode, ErrorMessage) or null, getType() the batch type, getStatement() the
 * statement.
 */
class BatchResult {
	private final TableReference table;
	private final List rows;
	private final String type;
	private final Statement statement;

	BatchResult(TableReference table, List rows, String type, Statement statement) {
		this.table = table;
		this.rows = rows;
		this.type = type;
		this.statement = statement;
	}

	TableReference getTable() { return table; }
	List getRows() { return rows; }
	String getType() { return type; }
	Statement getStatement() { return statement; }
}
