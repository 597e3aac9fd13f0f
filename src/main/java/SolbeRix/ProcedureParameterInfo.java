/*
 * Holds one stored procedure parameter in final fields set once by the constructor: its owning
 * catalog, schema and procedure, its name and position, direction, type code and name, size
 * figures, flags and description, plus an optional map of further attributes looked up by key.
 * Every getter returns the stored value unchanged, and nothing is checked or converted on the way
 * in.
 */
package SolbeRix;

import java.util.Map;

/** A stored procedure parameter, as sys_procedureparameters lists it. */
public class ProcedureParameterInfo {
	private final String catalog, schema, procedure, name, typeName, description;
	/**
	 * These integer codes are kept as passed; their meaning and ranges are not checked here.
	 */
	private final int ordinal, direction, dataType, length, precision, scale;
	private final boolean nullable, required;
	/**
	 * May be null, in which case getAttribute answers null for every key instead of failing.
	 */
	private final Map<String, String> attributes;

	/**
	 * The attributes map is stored by reference, so later changes the caller makes to that same
	 * map show through getAttribute.
	 */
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

	public int getOrdinal() { return ordinal; }
	public String getAttribute(String attribute) { return attributes == null ? null : attributes.get(attribute); }
	public String getCatalog() { return catalog; }
	public String getSchema() { return schema; }
	public String getProcedureName() { return procedure; }
	public String getName() { return name; }
	public int getDirection() { return direction; }
	public int getDataType() { return dataType; }
	public int getLength() { return length; }
	public int getPrecision() { return precision; }
	public int getScale() { return scale; }
	public boolean isNullable() { return nullable; }
	public boolean isRequired() { return required; }
	public String getTypeName() { return typeName; }
	public String getDescription() { return description; }
}
