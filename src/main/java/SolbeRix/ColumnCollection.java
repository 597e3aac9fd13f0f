package SolbeRix;

/**
 * Columns of a table or result. a() gives them as an array, b()/getCount() count, b(i)/getColumn(i)
 * get, b(c) adds, e(name, qualifier) finds by name ignoring case (-1 if absent), g(i) is a name.
 */
public class ColumnCollection extends InfoCollection<ColumnInfo> {
	public ColumnCollection() {
	}

	public ColumnCollection(ColumnInfo[] columns) {
		if (columns != null)
			for (ColumnInfo c : columns)
				items.add(c);
	}

	public ColumnInfo[] a() {
		return items.toArray(new ColumnInfo[items.size()]);
	}

	public int getCount() {
		return b();
	}

	public ColumnInfo b(int index) {
		return a(index);
	}

	public ColumnInfo getColumn(int index) {
		return a(index);
	}

	public void b(ColumnInfo column) {
		add(column);
	}

	/** The index of the named column (qualifier, a table name, when not null), or -1. */
	public int e(String name, String qualifier) {
		for (int i = 0; i < items.size(); i++) {
			ColumnInfo c = items.get(i);
			if (c.h().equalsIgnoreCase(name) && (qualifier == null || qualifier.equalsIgnoreCase(c.g())))
				return i;
		}
		return -1;
	}

	public String g(int index) {
		return items.get(index).h();
	}

	@Override
	protected String field(ColumnInfo item, String name) {
		if (name.equalsIgnoreCase("SchemaName"))
			return item.f();
		if (name.equalsIgnoreCase("TableName"))
			return item.g();
		if (name.equalsIgnoreCase("ColumnName"))
			return item.h();
		return item.a(name);
	}
}
