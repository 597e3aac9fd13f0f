package SolbeRix;

import java.util.Map;

/**
 * A table or view: getCatalog() catalog, getSchema() schema, getName() name, getType() type
 * (TABLE or VIEW), getDescription() description, getAttribute(attr) any other attribute (e.g.
 * IsUpdateable).
 */
public class TableInfo {
	private final String catalog;
	private final String schema;
	private final String name;
	private final String type;
	private final String description;
	private final Map<String, String> attributes;

	public TableInfo(String catalog, String schema, String name, String type, String description,
			String owner, boolean system, Map<String, String> attributes) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
		this.description = description;
		this.attributes = attributes;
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

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getAttribute(String attribute) {
		return attributes == null ? null : attributes.get(attribute);
	}
}
