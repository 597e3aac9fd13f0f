package SolbeRix;

/**
 * Columns of a table or result. toArray() gives them as an array, size()/getCount() count,
 * getColumn(i) gets, add(c) adds, indexOf(name, qualifier) finds by name ignoring case (-1 if
 * absent), getColumnName(i) is a name.
 */
public class ColumnCollection extends InfoCollection<ColumnInfo> {
	public ColumnCollection() {
	}

	public ColumnCollection(ColumnInfo[] columns) {
		if (columns != null)
			for (ColumnInfo c : columns)
				items.add(c);
	}

	public ColumnInfo[] toArray() {
		return items.toArray(new ColumnInfo[items.size()]);
	}

	public int getCount() {
		return size();
	}

	public ColumnInfo getColumn(int index) {
		return get(index);
	}

	/** The index of the named column (qualifier, a table name, when not null), or -1. */
	public int indexOf(String name, String qualifier) {
		for (int i = 0; i < items.size(); i++) {
			ColumnInfo c = items.get(i);
			if (c.getName().equalsIgnoreCase(name) && (qualifier == null || qualifier.equalsIgnoreCase(c.getTableName())))
				return i;
		}
		return -1;
	}

	public String getColumnName(int index) {
		return items.get(index).getName();
	}

	@Override
	protected String field(ColumnInfo item, String name) {
		if (name.equalsIgnoreCase("SchemaName"))
			return item.getSchemaName();
		if (name.equalsIgnoreCase("TableName"))
			return item.getTableName();
		if (name.equalsIgnoreCase("ColumnName"))
			return item.getName();
		return item.getAttribute(name);
	}
}
