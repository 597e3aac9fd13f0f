package SolbeRix;

/** Index columns. */
public class IndexCollection extends InfoCollection<IndexInfo> {
	@Override
	protected String field(IndexInfo item, String name) {
		if (name.equalsIgnoreCase("SchemaName"))
			return item.b();
		if (name.equalsIgnoreCase("TableName"))
			return item.d();
		return name.equalsIgnoreCase("ColumnName") ? item.f() : null;
	}
}
