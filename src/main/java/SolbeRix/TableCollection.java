package SolbeRix;

/** Tables and views; c() sorts them by catalog, schema and name, ignoring case. */
public class TableCollection extends InfoCollection<TableInfo> {
	@Override
	protected String field(TableInfo item, String name) {
		if (name.equalsIgnoreCase("SchemaName"))
			return item.b();
		if (name.equalsIgnoreCase("TableName"))
			return item.d();
		if (name.equalsIgnoreCase("CatalogName"))
			return item.a();
		return item.a(name);
	}

	public void c() {
		items.sort((x, y) -> {
			int c = String.CASE_INSENSITIVE_ORDER.compare(StringUtils.L(x.a()), StringUtils.L(y.a()));
			if (c == 0)
				c = String.CASE_INSENSITIVE_ORDER.compare(StringUtils.L(x.b()), StringUtils.L(y.b()));
			return c != 0 ? c : String.CASE_INSENSITIVE_ORDER.compare(StringUtils.L(x.d()), StringUtils.L(y.d()));
		});
	}
}
