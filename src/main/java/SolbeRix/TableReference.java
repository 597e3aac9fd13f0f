package SolbeRix;

/** A table as a statement refers to it; getCatalog(), getSchema(), getName() are catalog, schema and name. */
public class TableReference extends TableName {
	public TableReference(String name) {
		super(name);
	}

	public TableReference(String catalog, String schema, String name) {
		super(catalog, schema, name);
	}

	/** True when the table is a table-valued function call; this parser makes none. */
	public boolean hasFunctions() {
		return false;
	}
}
