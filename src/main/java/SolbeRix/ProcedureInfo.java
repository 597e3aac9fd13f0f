package SolbeRix;

/** A stored procedure, as sys_procedures lists it. */
public class ProcedureInfo {
	private final String catalog, schema, name, type, description;

	public ProcedureInfo(String catalog, String schema, String name, String type, String description) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
		this.description = description;
	}

	public String a() { return catalog; }
	public String b() { return schema; }
	public String d() { return name; }
	public String e() { return type; }
	public String g() { return description; }
}
