package SolbeRix;

import java.util.Map;

/** A stored procedure parameter, as sys_procedureparameters lists it. */
public class ProcedureParameterInfo {
	private final String catalog, schema, procedure, name, typeName, description;
	private final int ordinal, direction, dataType, length, precision, scale;
	private final boolean nullable, required;
	private final Map<String, String> attributes;

	public ProcedureParameterInfo(String catalog, String schema, String procedure, String name, int ordinal,
			int direction, int dataType, String typeName, int length, int precision, int scale,
			boolean nullable, boolean required, String description, Map<String, String> attributes) {
		this.catalog = catalog;
		this.schema = schema;
		this.procedure = procedure;
		this.name = name;
		this.ordinal = ordinal;
		this.direction = direction;
		this.dataType = dataType;
		this.typeName = typeName;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
		this.required = required;
		this.description = description;
		this.attributes = attributes;
	}

	public int a() { return ordinal; }
	public String a(String attribute) { return attributes == null ? null : attributes.get(attribute); }
	public String d() { return catalog; }
	public String e() { return schema; }
	public String f() { return procedure; }
	public String g() { return name; }
	public int h() { return direction; }
	public int i() { return dataType; }
	public int j() { return length; }
	public int k() { return precision; }
	public int l() { return scale; }
	public boolean m() { return nullable; }
	public boolean n() { return required; }
	public String o() { return typeName; }
	public String p() { return description; }
}
