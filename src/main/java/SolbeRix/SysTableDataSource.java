package SolbeRix;

import java.util.Hashtable;

/** The sys_* table a SELECT reads: where it is and its column layout. */
class SysTableDataSource {
	private final SsasConnection connection;
	private final SysTableBinder binder;
	private final String catalog;
	private final String schema;
	private final String table;
	private final Hashtable<String, ColumnCollection> layouts;

	SysTableDataSource(SsasConnection connection, SysTableBinder binder, String catalog, String schema, String table,
			Hashtable<String, ColumnCollection> layouts) {
		this.connection = connection;
		this.binder = binder;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.layouts = layouts;
	}

	String getTable() {
		return table;
	}

	/** The layout of the table, or null when none was registered. */
	ColumnCollection getColumns() {
		return table == null ? null : layouts.get(table.toLowerCase());
	}
}
