package SolbeRix;

/**
 * A FROM item: a named table, or a subquery (inner) with an alias. For a subquery the name is
 * the table the subquery reads, so the outer query still knows its source table.
 */
public class TableSource extends TableReference {
	private SelectStatement inner;
	private String alias;

	public TableSource(SelectStatement inner, String alias, String name) {
		super(name);
		this.inner = inner;
		this.alias = alias;
	}

	public TableSource(TableName table, String alias) {
		super(table.getCatalog(), table.getSchema(), table.getName());
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}

	public SelectStatement getInner() {
		return inner;
	}

	public boolean hasInnerTable() {
		return inner != null;
	}

	public boolean isFunctionTable() {
		return hasFunctions();
	}
}
