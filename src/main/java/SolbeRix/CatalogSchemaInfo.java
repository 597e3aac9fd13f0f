package SolbeRix;

/** A schema: getCatalog() its catalog, getSchema() its name. */
public class CatalogSchemaInfo {
	private final String catalog;
	private final String schema;

	public CatalogSchemaInfo(String catalog, String schema) {
		this.catalog = catalog;
		this.schema = schema;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}
}
