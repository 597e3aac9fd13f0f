package SolbeRix;

/** Options of a table lookup: a expand catalogs/schemas, b (unused here), c sort. */
public class TableOptions {
	public boolean expandCatalogSchemas;
	public boolean b;
	public boolean sortTables;
}
