package SolbeRix;

/**
 * A foreign key column: getPkCatalog()..getPkColumn() the referenced catalog, schema, table and
 * column; getFkCatalog()..getFkColumn() the referencing ones; getPkName() the primary key name,
 * getFkName() the foreign key name.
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

	public String getPkCatalog() { return pkCatalog; }
	public String getPkSchema() { return pkSchema; }
	public String getPkTable() { return pkTable; }
	public String getPkColumn() { return pkColumn; }
	public String getFkCatalog() { return fkCatalog; }
	public String getFkSchema() { return fkSchema; }
	public String getFkTable() { return fkTable; }
	public String getFkColumn() { return fkColumn; }
	public String getPkName() { return pkName; }
	public String getFkName() { return fkName; }
}
