/*
 * Resolves the field names SchemaName, TableName and ColumnName, ignoring case, to an IndexInfo's
 * values for InfoCollection's LIKE filter.
 */
package SolbeRix;

/** Index columns. */
public class IndexCollection extends InfoCollection<IndexInfo> {
	@Override
	protected String field(IndexInfo item, String name) {
		if (name.equalsIgnoreCase("SchemaName"))
			return item.getSchema();
		if (name.equalsIgnoreCase("TableName"))
			return item.getTable();
		// Any other name gives null, and filter drops every entry whose field is null.
		return name.equalsIgnoreCase("ColumnName") ? item.getColumnName() : null;
	}
}
