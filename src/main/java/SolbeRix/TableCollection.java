/*
 * Gives a name filter access to table fields by column name and orders tables by catalog, then
 * schema, then name.
 */
package SolbeRix;

/** Tables and views; sort() sorts them by catalog, schema and name, ignoring case. */
public class TableCollection extends InfoCollection<TableInfo> {
	@Override
	protected String field(TableInfo item, String name) {
		// Known column names map to getters, and any other name is looked up as an attribute.
		if (name.equalsIgnoreCase("SchemaName"))
			return item.getSchema();
		if (name.equalsIgnoreCase("TableName"))
			return item.getName();
		if (name.equalsIgnoreCase("CatalogName"))
			return item.getCatalog();
		return item.getAttribute(name);
	}

	public void sort() {
		// A null part compares as an empty string; the schema and then the name decide only on a
		// tie.
		items.sort((x, y) -> {
			int c = String.CASE_INSENSITIVE_ORDER.compare(StringUtils.nullToEmpty(x.getCatalog()), StringUtils.nullToEmpty(y.getCatalog()));
			if (c == 0)
				c = String.CASE_INSENSITIVE_ORDER.compare(StringUtils.nullToEmpty(x.getSchema()), StringUtils.nullToEmpty(y.getSchema()));
			return c != 0 ? c : String.CASE_INSENSITIVE_ORDER.compare(StringUtils.nullToEmpty(x.getName()), StringUtils.nullToEmpty(y.getName()));
		});
	}
}
