/*
 * Holds one stored procedure's catalog, schema, name, type and description in final fields, each
 * set once by the constructor and returned unchanged by its getter.
 */
package SolbeRix;

/** A stored procedure, as sys_procedures lists it. */
public class ProcedureInfo {
	private final String catalog, schema, name, type, description;

	/**
	 * No argument is checked, so null values pass straight through to the getters.
	 */
	public ProcedureInfo(String catalog, String schema, String name, String type, String description) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
		this.description = description;
	}

	public String getCatalog() { return catalog; }
	public String getSchema() { return schema; }
	public String getName() { return name; }
	public String getType() { return type; }
	public String getDescription() { return description; }
}
