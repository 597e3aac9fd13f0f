package SolbeRix;

/** Options of a table lookup: expandCatalogSchemas expand catalogs/schemas, b (unused here), sortTables sort. */
public class TableOptions {
	public boolean expandCatalogSchemas;
	public boolean b;
	public boolean sortTables;
}
