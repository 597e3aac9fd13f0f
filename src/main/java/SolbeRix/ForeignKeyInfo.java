package SolbeRix;

/**
 * A foreign key column: a()..d() the referenced catalog, schema, table and column; e()..h() the
 * referencing ones; i() the primary key name, j() the foreign key name.
 */
public class ForeignKeyInfo {
	private final String pkCatalog, pkSchema, pkTable, pkColumn;
	private final String fkCatalog, fkSchema, fkTable, fkColumn, pkName, fkName;

	public ForeignKeyInfo(String pkCatalog, String pkSchema, String pkTable, String pkColumn,
			String fkCatalog, String fkSchema, String fkTable, String fkColumn, String pkName, String fkName) {
		this.pkCatalog = pkCatalog;
		this.pkSchema = pkSchema;
		this.pkTable = pkTable;
		this.pkColumn = pkColumn;
		this.fkCatalog = fkCatalog;
		this.fkSchema = fkSchema;
		this.fkTable = fkTable;
		this.fkColumn = fkColumn;
		this.pkName = pkName;
		this.fkName = fkName;
	}

	public String a() { return pkCatalog; }
	public String b() { return pkSchema; }
	public String c() { return pkTable; }
	public String d() { return pkColumn; }
	public String e() { return fkCatalog; }
	public String f() { return fkSchema; }
	public String g() { return fkTable; }
	public String h() { return fkColumn; }
	public String i() { return pkName; }
	public String j() { return fkName; }
}
