package SolbeRix;

/** An index column, as sys_indexes lists it. */
public class IndexInfo {
	private final String catalog, schema, table, indexName, column, sortOrder;
	private final boolean unique, primary;
	private final int type, ordinal;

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

	public String a() { return catalog; }
	public String b() { return schema; }
	public String d() { return table; }
	public String e() { return indexName; }
	public String f() { return column; }
	public int g() { return type; }
	public String h() { return sortOrder; }
	public boolean i() { return unique; }
	public boolean j() { return primary; }
	public int k() { return ordinal; }
}
