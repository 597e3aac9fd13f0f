/*
 * Holds a table name with an optional catalog and schema, and joins the parts that are set with
 * dots.
 */
package SolbeRix;

/** A table name with optional catalog and schema. */
public class TableName {
	protected String catalog;
	protected String schema;
	protected String name;

	public TableName(String name) {
		this(null, null, name);
	}

	public TableName(String catalog, String schema, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	/** catalog.schema.name, leaving out the parts not set. */
	public String getQualifiedName() {
		// Each part that is set is followed by a dot, so catalog null, schema "dbo" and name "t"
		// give "dbo.t", and all three set give "c.dbo.t".
		StringBuilder sb = new StringBuilder();
		if (catalog != null)
			sb.append(catalog).append('.');
		if (schema != null)
			sb.append(schema).append('.');
		return sb.append(name).toString();
	}

	@Override
	public String toString() {
		return getQualifiedName();
	}
}
