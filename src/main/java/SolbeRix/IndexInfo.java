/*
 * An immutable record of one column's place in one index, filled once by the constructor and read
 * back through getters with no checking or conversion.
 */
package SolbeRix;

/** An index column, as sys_indexes lists it. */
public class IndexInfo {
	private final String catalog, schema, table, indexName, column, sortOrder;
	private final boolean unique, primary;
	private final int type, ordinal;

	/**
	 * Arguments are stored as given, nulls included; sortOrder and ordinal come after type here,
	 * not in the order the fields are declared.
	 */
	public IndexInfo(String catalog, String schema, String table, String indexName, String column,
			boolean unique, boolean primary, int type, String sortOrder, int ordinal) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.indexName = indexName;
		this.column = column;
		this.unique = unique;
		this.primary = primary;
		this.type = type;
		this.sortOrder = sortOrder;
		this.ordinal = ordinal;
	}

	public String getCatalog() { return catalog; }
	public String getSchema() { return schema; }
	public String getTable() { return table; }
	public String getIndexName() { return indexName; }
	/**
	 * The column name is held in column and read by IndexCollection for its ColumnName field.
	 */
	public String getColumnName() { return column; }
	public int getType() { return type; }
	public String getSortOrder() { return sortOrder; }
	public boolean isUnique() { return unique; }
	public boolean isPrimary() { return primary; }
	public int getOrdinal() { return ordinal; }
}
